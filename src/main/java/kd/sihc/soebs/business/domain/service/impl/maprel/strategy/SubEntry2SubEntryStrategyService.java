/*
 * Copies the nested sub-entries of each source entry into the nested collection of the matching
 * entry on the first target bill. Entries are matched by equal id, so the first target's tgtentry
 * rows must already carry the source entries' ids. Matched rows gain new sub-entry rows, and their
 * existing sub-entries are kept.
 */
package kd.sihc.soebs.business.domain.service.impl.maprel.strategy;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.sihc.soebs.business.domain.service.maprel.strategy.IMapRelHandleStrategyService;
import kd.sihc.soebs.common.constants.dto.request.MapRelHandleReqDTO;

/**
 * SubEntry to SubEntry mapping relationship handle solver strategy
 */
public class SubEntry2SubEntryStrategyService extends IMapRelHandleStrategyService {

    /**
     * 拷贝单据数据到目标单据，分录嵌套分录至分录嵌套分录(按分录ID匹配目标分录)
     */
    @Override
    public List<DynamicObject> handleSolver(MapRelHandleReqDTO dto) {
        DynamicObject mapRelTgtObj = dto.getMapRelTgtObj();
        // Only the first target bill is used, so the target list must not be empty.
        DynamicObjectCollection tgtEntryList = dto.getTgtFormObjList().get(0).getDynamicObjectCollection(mapRelTgtObj.getString("tgtentry"));
        dto.getSrcFormObj().getDynamicObjectCollection(mapRelTgtObj.getString("srcentry"))
                .forEach(srcEntry -> setValueHandle(dto, tgtEntryList, srcEntry));
        return dto.getTgtFormObjList();
    }

    private void setValueHandle(MapRelHandleReqDTO dto, DynamicObjectCollection tgtEntryList, DynamicObject srcEntry) {
        DynamicObject mapRelTgtObj = dto.getMapRelTgtObj();
        List<DynamicObject> mapRelFldList = dto.getMapRelFldList();
        DynamicObject solverTgtEntry = tgtEntryList.stream()
                .filter(tgtEntry -> srcEntry.getLong("id") == tgtEntry.getLong("id")).findFirst().orElse(null);
        // Every source entry needs a target entry with the same id, and the assert checks this
        // only when assertions are enabled.
        assert solverTgtEntry != null;
        DynamicObjectCollection tgtSubEntryList = solverTgtEntry.getDynamicObjectCollection(mapRelTgtObj.getString("tgtsubentry"));
        DynamicObjectCollection srcSubEntryList = srcEntry.getDynamicObjectCollection(mapRelTgtObj.getString("srcsubentry"));
        srcSubEntryList.forEach(srcSubEntry -> {
            DynamicObject tgtSubEntry = new DynamicObject(tgtSubEntryList.getDynamicObjectType());
            List<DynamicObject> filterMapRelFldList = mapRelHandleDomainService.samePropertyHandle(srcSubEntry, tgtSubEntry, mapRelFldList);
            filterMapRelFldList.forEach(mapRelFld -> FLD_TYPE_MAP.get(mapRelFld.getString("fldmaptype"))
                    .accept(mapRelFld, srcSubEntry, tgtSubEntry));
            // Rows are appended without clearing the collection, and new sub-entries get no
            // generated id here, unlike entry rows in the entry-to-bill case.
            tgtSubEntryList.add(tgtSubEntry);
        });
    }
}
