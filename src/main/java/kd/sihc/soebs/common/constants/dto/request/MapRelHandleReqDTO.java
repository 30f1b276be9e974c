/*
 * Immutable request for one bill-mapping step: the target definition, its field mappings, the
 * source bill, any bills built by the previous step, and whether an entry-to-bill mapping exists.
 * The references are fixed, but the lists are not copied, so their contents can still change.
 */
package kd.sihc.soebs.common.constants.dto.request;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 单据映射一步的请求参数
 */
public class MapRelHandleReqDTO {

    /** 映射目标(soebs_mapreltgt) */
    private final DynamicObject mapRelTgtObj;

    /** 该目标的字段映射(soebs_maprelfld) */
    private final List<DynamicObject> mapRelFldList;

    /** 源单据 */
    private final DynamicObject srcFormObj;

    /** 上一步生成的目标单据,首个生成单据的步骤为 null */
    private final List<DynamicObject> tgtFormObjList;

    /** 是否存在单据体生成单据的映射 */
    private final Boolean entry2BillExists;

    public MapRelHandleReqDTO(DynamicObject mapRelTgtObj, List<DynamicObject> mapRelFldList, DynamicObject srcFormObj,
            List<DynamicObject> tgtFormObjList, Boolean entry2BillExists) {
        this.mapRelTgtObj = mapRelTgtObj;
        this.mapRelFldList = mapRelFldList;
        this.srcFormObj = srcFormObj;
        this.tgtFormObjList = tgtFormObjList;
        this.entry2BillExists = entry2BillExists;
    }

    public DynamicObject getMapRelTgtObj() {
        return mapRelTgtObj;
    }

    public List<DynamicObject> getMapRelFldList() {
        return mapRelFldList;
    }

    public DynamicObject getSrcFormObj() {
        return srcFormObj;
    }

    /**
     * Null for the first step that generates bills, so handlers must check it before iterating.
     */
    public List<DynamicObject> getTgtFormObjList() {
        return tgtFormObjList;
    }

    /**
     * A boxed Boolean that may be null, so unboxing it in a condition can throw
     * NullPointerException; Boolean.TRUE.equals handles the null case.
     */
    public Boolean getEntry2BillExists() {
        return entry2BillExists;
    }
}
