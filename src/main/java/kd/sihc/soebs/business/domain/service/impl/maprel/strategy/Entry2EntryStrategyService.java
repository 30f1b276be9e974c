/*
 * Copies source entries into an entry collection of the target bills, in one of three ways. When
 * an entry-to-bill mapping exists, each target bill is found by an id equal to the source entry's
 * id. If srcsubentry is also set, the bill is found by a sub-entry's id instead, and the parent
 * entry is the value source. Otherwise all source entries go into the first target bill's
 * tgtentry, which is cleared first. setValueHandle builds each row from the collection's type and
 * applies the mapping fields.
 */
package kd.sihc.soebs.business.domain.service.impl.maprel.strategy;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.id.ID;
import kd.sihc.soebs.business.domain.service.maprel.strategy.IMapRelHandleStrategyService;
import kd.sihc.soebs.common.constants.dto.request.MapRelHandleReqDTO;

import org.apache.commons.lang3.StringUtils;

/**
 * Entry to Entry mapping relationship handle solver strategy
 */
public class Entry2EntryStrategyService extends IMapRelHandleStrategyService {

    /**
     * 拷贝单据数据到目标单据，分录至分录(分录嵌套分录)
     */
    @Override
    public List<DynamicObject> handleSolver(MapRelHandleReqDTO dto) {
        DynamicObject mapRelTgtObj = dto.getMapRelTgtObj();
        DynamicObjectCollection srcEntryList = dto.getSrcFormObj().getDynamicObjectCollection(mapRelTgtObj.getString("srcentry"));
        // 是否存在分录至单据的映射关系
        if(dto.getEntry2BillExists()){
            if(StringUtils.isEmpty(mapRelTgtObj.getString("srcsubentry"))){
                srcEntryList.forEach(srcEntry -> {
                    // 按源分录ID找到对应生成的目标单据
                    DynamicObject tgtForm = dto.getTgtFormObjList().stream().filter(tgtFormObj -> tgtFormObj.getLong("id") == srcEntry.getLong("id")).findFirst().orElse(null);
                    // Source entries with no target bill of the same id are skipped and add no
                    // row.
                    if (tgtForm == null) return;
                    DynamicObjectCollection tgtEntryList = tgtForm.getDynamicObjectCollection(mapRelTgtObj.getString("tgtentry"));
                    setValueHandle(dto, tgtEntryList, srcEntry);
                });
            } else {
                // 源单存在子分录，按子分录ID找到目标单据，以其父分录取值
                srcEntryList.stream().flatMap(srcEntry -> (srcEntry.getDynamicObjectCollection(mapRelTgtObj
                        .getString("srcsubentry"))).stream()).forEach(srcSubEntry -> {
                    DynamicObject tgtForm = dto.getTgtFormObjList().stream().filter(tgtFormObj -> tgtFormObj.getLong("id") == srcSubEntry.getLong("id")).findFirst().orElse(null);
                    DynamicObjectCollection tgtEntryList = tgtForm.getDynamicObjectCollection(mapRelTgtObj.getString("tgtentry"));
                    // Each sub-entry adds one row built from its parent, so a parent with two
                    // sub-entries adds a row to each of the two bills matching their ids.
                    setValueHandle(dto, tgtEntryList, (DynamicObject) srcSubEntry.getParent());
                });
            }
        }else {
            // 源分录写入第一张目标单据的分录，写入前先清空
            DynamicObjectCollection tgtEntryList = dto.getTgtFormObjList().get(0).getDynamicObjectCollection(mapRelTgtObj.getString("tgtentry"));
            // Clearing first stops rows from an earlier fill staying beside the new ones, and the
            // target list must hold at least one bill.
            tgtEntryList.clear();
            srcEntryList.forEach(srcEntryObj -> setValueHandle(dto, tgtEntryList, srcEntryObj));
        }
        return dto.getTgtFormObjList();
    }

    private void setValueHandle(MapRelHandleReqDTO dto, DynamicObjectCollection tgtEntryList, DynamicObject srcEntry) {
        DynamicObject tgtEntry = new DynamicObject(tgtEntryList.getDynamicObjectType());
        List<DynamicObject> filterMapRelFldList = mapRelHandleDomainService.samePropertyHandle(srcEntry, tgtEntry, dto.getMapRelFldList());
        filterMapRelFldList.forEach(mapRelFld -> FLD_TYPE_MAP.get(mapRelFld.getString("fldmaptype")).accept(mapRelFld, srcEntry, tgtEntry));
        // Rows get new ids only in the entry-to-bill case, and otherwise keep whatever the mapping
        // wrote.
        if(dto.getEntry2BillExists()){
            tgtEntry.set("id", ID.genLongId());
        }
        // 权限分录未设置授权组织时不添加
        if("authorityentry".equals(tgtEntry.getDynamicObjectType().getName()) && 0L == tgtEntry.getLong("authorg")) {
            return;
        }
        tgtEntryList.add(tgtEntry);
    }
}
