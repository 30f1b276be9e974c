package kd.sihc.soebs.business.domain.service.maprel;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.common.constants.dto.response.MapRelHandleResVal;

/**
 * MapRelHandleDomainService
 **/
public interface IMapRelHandleDomainService {

    /**
     *
     * @param mapRelObj 对象关系
     * @param srcObjs 来源单据实体列表
     * @param tgtFormObjMap 目标单关系集合
     * @return 处理结果集
     */
    MapRelHandleResVal mapRelHandle(DynamicObject mapRelObj, List<DynamicObject> srcObjs, Map<String, List<DynamicObject>> tgtFormObjMap);

    /**
     *
     * @param mapRelObj 对象关系
     * @param srcObjs 来源单据实体列表
     * @param tgtFormObjMap 目标单关系集合
     * @return 处理结果集
     */
    MapRelHandleResVal preMotionMapRelHandle(DynamicObject mapRelObj, List<DynamicObject> srcObjs, Map<String, List<DynamicObject>> tgtFormObjMap);
    /**
     *
     * @param mapRelObj 对象关系
     * @param srcObjs 来源单据实体列表
     * @param tgtFormObjMap 目标单关系集合
     * @return 处理结果集
     */
    MapRelHandleResVal batchAppRemMapRelHandle(DynamicObject mapRelObj, List<DynamicObject> srcObjs, Map<String, List<DynamicObject>> tgtFormObjMap);

    /**
     * 生成前数据处理
     * @param srcObj 源数据
     * @param tgtObj 目标数据
     * @param mapRelFldList 关系字段映射
     */
    List<DynamicObject> samePropertyHandle(DynamicObject srcObj,DynamicObject tgtObj,List<DynamicObject> mapRelFldList);

    /**
     * 生成后数据处理
     * @param tgtObj 目标数据
     */
    void commonPropertyHandle(DynamicObject tgtObj);

}
