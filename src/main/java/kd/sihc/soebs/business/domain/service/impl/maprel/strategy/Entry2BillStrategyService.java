/*
 * Turns source entries into new target bills, one for each entry that passes a type-specific
 * filter. The srcentry value of the mapping target names the entry collection. Each kept entry
 * gets a freshly generated target form, filled by samePropertyHandle, commonPropertyHandle and the
 * FLD_TYPE_MAP handlers. Targets already in the request are not used, and the result follows the
 * source entry order.
 */
package kd.sihc.soebs.business.domain.service.impl.maprel.strategy;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.business.domain.service.maprel.strategy.IMapRelHandleStrategyService;
import kd.sihc.soebs.common.constants.dto.request.MapRelHandleReqDTO;

/**
 * Entry to Bill mapping relationship handle solver strategy
 */
public class Entry2BillStrategyService extends IMapRelHandleStrategyService {

    /**
     * 拷贝单据数据到目标单据，分录至单据 (分录可根据条件过滤生成多张单据)
     */
    @Override
    public List<DynamicObject> handleSolver(MapRelHandleReqDTO dto) {
        DynamicObjectCollection srcEntryList = dto.getSrcFormObj().getDynamicObjectCollection(dto.getMapRelTgtObj().getString("srcentry"));
        return srcEntryList.stream().filter(Entry2BillStrategyService::isRemJob)
                .map(srcEntry -> setValueHandle(dto.getMapRelFldList(), dto.getMapRelTgtObj(), srcEntry))
                .collect(Collectors.toList());
    }

    /**
     * rentryentity 按 isremjob 过滤；aentryentity 存在 aempposorgrelid 时按 isappjob 过滤；其余分录均保留
     */
    private static Boolean isRemJob(DynamicObject srcEntry) {
        // Example: three rentryentity rows with isremjob 1, 0 and 1 yield two bills, while a row
        // of any other entity type is always kept.
        String entryEntityName = srcEntry.getDynamicObjectType().getName();
        if("rentryentity".equals(entryEntityName)){
            return "1".equals(srcEntry.getString("isremjob"));
        }else if("aentryentity".equals(entryEntityName) && !HRObjectUtils.isEmpty(srcEntry.getLong("aempposorgrelid"))){
            return "1".equals(srcEntry.getString("isappjob"));
        }else{
            return Boolean.TRUE;
        }
    }

    @SuppressWarnings("unchecked")
    private DynamicObject setValueHandle(List<DynamicObject> mapRelFldList, DynamicObject mapRelTgtObj, DynamicObject srcEntry) {
        String tgtForm = mapRelTgtObj.getString("tgtform");
        // 获取目标单据结构
        DynamicObject tgtFormObj = mapRelQueryDomainService.generateTgtFormDynamicObject(tgtForm);
        List<DynamicObject> filterMapRelFldList = mapRelHandleDomainService.samePropertyHandle(srcEntry, tgtFormObj, mapRelFldList);
        mapRelHandleDomainService.commonPropertyHandle(tgtFormObj);
        // Each fldmaptype value must have a handler in FLD_TYPE_MAP, which receives the mapping
        // row, the entry and the new bill.
        filterMapRelFldList.forEach(mapRelFld -> FLD_TYPE_MAP.get(mapRelFld.getString("fldmaptype"))
                .accept(mapRelFld, srcEntry, tgtFormObj));
        return tgtFormObj;
    }
}
