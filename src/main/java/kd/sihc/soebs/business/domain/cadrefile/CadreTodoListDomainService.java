package kd.sihc.soebs.business.domain.cadrefile;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.common.constants.cadrefile.CadreTodoListConstants;

/**
 * 待办栏domain
 *
 *
 */
public interface CadreTodoListDomainService extends CadreTodoListConstants {

    /**
     * 保存待办栏
     *
     * @param todoDataList 待办信息
     */
    void create(List<Map<String, Object>> todoDataList);

    /**
     * 创建干部档案待办
     * @param cadreFiles 干部档案
     */
    void createCadreFile(DynamicObject[] cadreFiles);

    /**
     * 传送普通干部档案待办，无管理主体档案变更成功
     *
     * @param cadreFiles 干部档案对象
     * @param orgMap 无管理主体的组织id和管理主体
     */
    void transmitCadreFile(DynamicObject[] cadreFiles, Map<Long, Long> orgMap);

    /**
     * 获取正在处理待办
     * @return 组织id集合
     */
    List<Long> getUsedManageOrgIdList();

    /**
     * 结束传送待办
     *
     * @param orgIds 组织id
     */
    void finishTransmitTodo(Map<Long, Long> orgIds);

    /**
     * 忽视任务
     *
     * @param cadreFiles 待忽略待办
     * @param transmitTodoIgnoreReason 转送待办忽略原因
     */
    void ignoreTodo(DynamicObject[] cadreFiles, Object transmitTodoIgnoreReason);

    /**
     * 通过原始人员id更新待办状态为无效
     *
     * @param originalPersonIdList 原始人员id集合
     */
    void invalidTodo(List<Long> originalPersonIdList);

    /**
     * 离退休人员变更
     *
     * @param originalPersonIdList 原始人员id集合
     */
    void finishQuitTodo(List<Long> originalPersonIdList);

    /**
     * 将待办对象 失效
     *
     * @param methodParam 待办对象集合
     */
    void invalidTodo(DynamicObject[] methodParam);
}
