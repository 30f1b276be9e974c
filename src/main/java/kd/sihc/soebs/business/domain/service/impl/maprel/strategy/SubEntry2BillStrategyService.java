/*
 * Builds one new target bill for every sub-entry under every entry of the source bill's srcentry
 * collection, taking values from the sub-entry itself. Each bill is a fresh object from
 * generateTgtFormDynamicObject. It is filled by samePropertyHandle, commonPropertyHandle and the
 * FLD_TYPE_MAP handlers, in that order. Targets already in the request are ignored.
 */
package kd.sihc.soebs.business.domain.service.impl.maprel.strategy;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.domain.service.maprel.strategy.IMapRelHandleStrategyService;
import kd.sihc.soebs.common.constants.dto.request.MapRelHandleReqDTO;

/**
 * SubEntry to Bill mapping relationship handle solver strategy
 */
public class SubEntry2BillStrategyService extends IMapRelHandleStrategyService {

    /**
     * 拷贝单据数据到目标单据，子分录至单据 (每条子分录生成一张单据)
     */
    @Override
    public List<DynamicObject> handleSolver(MapRelHandleReqDTO dto) {
        // Example: entries with three and zero sub-entries give three bills, ordered by entry and
        // then by sub-entry, with no filtering.
        return dto.getSrcFormObj().getDynamicObjectCollection(dto.getMapRelTgtObj().getString("srcentry")).stream()
                .flatMap(srcEntry -> (srcEntry.getDynamicObjectCollection(dto.getMapRelTgtObj()
                        .getString("srcsubentry"))).stream())
                .map(srcSubEntry -> setValueHandle(dto.getMapRelFldList(), dto.getMapRelTgtObj(), srcSubEntry))
                .collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    private DynamicObject setValueHandle(List<DynamicObject> mapRelFldList, DynamicObject mapRelTgtObj, DynamicObject srcSubEntry) {
        String tgtForm = mapRelTgtObj.getString("tgtform");
        // 获取目标单据结构
        DynamicObject tgtFormObj = mapRelQueryDomainService.generateTgtFormDynamicObject(tgtForm);
        List<DynamicObject> filterMapRelFldList = mapRelHandleDomainService.samePropertyHandle(srcSubEntry, tgtFormObj, mapRelFldList);
        mapRelHandleDomainService.commonPropertyHandle(tgtFormObj);
        // fldmaptype selects the handler, which receives the mapping row, the sub-entry and the
        // new bill.
        filterMapRelFldList.forEach(mapRelFld -> FLD_TYPE_MAP.get(mapRelFld.getString("fldmaptype"))
                .accept(mapRelFld, srcSubEntry, tgtFormObj));
        return tgtFormObj;
    }
}
