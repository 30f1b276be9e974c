package kd.sihc.soebs.business.domain.probation;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 干部转岗试用单服务接口
 **/
public interface ICadreProbationBillService {

    /**
     * 根据id集合查询出相关数据
     *
     * @param pkIds 数据id集合
     * @Return: kd.bos.dataentity.entity.DynamicObject[]
     **/
    DynamicObject[] queryByCondition(List<Object> pkIds);

    /**
     * 保存干部转岗试用单信息
     * @param dys 转岗试用单对象数组
     * @Return: java.lang.Object[]
     * */
    Object[] save(DynamicObject[] dys);

    /**
     * 人才引进生成干部转岗试用单
     *
     * @param cadreProbationParam 人才引进，拼装生成人才引进干部转岗试用单的数据
     * @Return: java.util.Map<java.lang.String, java.lang.Object>
     **/
    Map<String, Object> createCadreProbation(Map<String, Object> cadreProbationParam);
}
