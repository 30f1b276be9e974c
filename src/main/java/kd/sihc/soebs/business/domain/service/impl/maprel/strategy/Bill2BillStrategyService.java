/*
 * Fills each target bill already in the request from the single source bill. For each target,
 * samePropertyHandle first screens the mapping fields and commonPropertyHandle is applied. A fresh
 * id is then assigned, and the remaining mapping fields are dispatched through FLD_TYPE_MAP by
 * their fldmaptype.
 */
package kd.sihc.soebs.business.domain.service.impl.maprel.strategy;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.sihc.soebs.business.domain.service.maprel.strategy.IMapRelHandleStrategyService;
import kd.sihc.soebs.common.constants.dto.request.MapRelHandleReqDTO;

/**
 * Bill to Bill mapping relationship handle solver strategy
 */
public class Bill2BillStrategyService extends IMapRelHandleStrategyService {

    /**
     * 拷贝单据数据到目标单据，单据至单据
     */
    @Override
    public List<DynamicObject> handleSolver(MapRelHandleReqDTO dto) {
        List<DynamicObject> tgtFormObjList = dto.getTgtFormObjList();
        tgtFormObjList.forEach(tgtFormObj -> {
            List<DynamicObject> filterMapRelFldList = mapRelHandleDomainService.samePropertyHandle(dto.getSrcFormObj(), tgtFormObj, dto.getMapRelFldList());
            mapRelHandleDomainService.commonPropertyHandle(tgtFormObj);
            // The new id is set after samePropertyHandle and commonPropertyHandle, so it overrides
            // any id those two calls wrote to the target.
            tgtFormObj.set("id", ID.genLongId());
            filterMapRelFldList.forEach(mapRelFldObj -> setValueHandle(dto.getSrcFormObj(), tgtFormObj, mapRelFldObj));
        });
        // Targets are changed in place, and the returned list is the request's own list, empty if
        // it held none.
        return dto.getTgtFormObjList();
    }

    private void setValueHandle(DynamicObject srcFormObj, DynamicObject tgtFormObj, DynamicObject mapRelFld) {
        FLD_TYPE_MAP.get(mapRelFld.getString("fldmaptype"))
                .accept(mapRelFld, srcFormObj, tgtFormObj);
    }
}
