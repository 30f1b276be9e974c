package kd.sihc.soebs.business.domain.service.maprel;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * MapRelQueryDomainService
 **/
public interface IMapRelQueryDomainService {

    /**
     * 根据对象关系编码查询对象关系
     * @param mapRelNumber 对象关系编码
     * @return DynamicObject 对象关系对象
     */
    DynamicObject queryRelMapByNumber(String mapRelNumber);

    /**
     * 根据对象关系ID查询对象关系-目标对象
     * @param mapRelId 对象关系ID
     * @return List<DynamicObject> 对象关系-目标对象集合
     */
    List<DynamicObject> queryRelMapTgtByMapRelId(Long mapRelId);

    /**
     * 生成目标单实体
     * @param tgtFormId 目标单标识
     * @return DynamicObject 返回目标单实体准备填充
     */
    DynamicObject generateTgtFormDynamicObject(String tgtFormId);

    /**
     * 根据对象关系-目标单集合查询对象关系-字段对象集合
     * @param mapRelTgtList 对象关系-目标单集合
     * @return List<DynamicObject> 对象关系-字段对象
     */
    List<DynamicObject> queryRelMapFldByMapRelTgtIdList(List<DynamicObject> mapRelTgtList);

    /**
     *  根据来源单据ID查询来源单据实体对象
     * @param srcBillId 来源单据ID
     * @param srcFormId 来源单据标识
     * @return DynamicObject 来源单实体对象
     */
    DynamicObject querySrcObjBySrcBillIdAndForm(Long srcBillId, String srcFormId);

    /**
     * 根据来源单据编号查询来源单据实体对象
     * 常用于直接根据字段加载数据，需要注意字段类型的不一致
     * eg: 身份证号，如果数据库中的类型为double，而实际编码为字符串
     * 可能存在被过滤掉的情况
     * @param srcBillNo 来源单据编号
     * @param srcFormId 来源单据标识
     * @return DynamicObject 来源单实体对象
     */
    DynamicObject querySrcObjBySrcBillNoAndForm(String srcBillNo, String srcFormId);

    /**
     * 根据目标单标识进行分组
     * @param mapRelTgtList 对象关系-目标单对象集合
     * @return Map<String,List<DynamicObject>> 目标单标识对应目标单对象集合
     */
    Map<String,List<DynamicObject>> groupByTgtFormId(List<DynamicObject> mapRelTgtList);
}
