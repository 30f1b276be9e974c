/*
 * Queries candidates in soebs_researchernew by plan, task or id, either as full records or as a
 * few selected columns. queryNoResearchresult reads each candidate of a task with its conclusion,
 * three check flags and their text fields. It keeps the candidates whose required results are
 * filled, using hasResult for each flag and text pair.
 */
package kd.sihc.soebs.business.queryservice;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.apache.commons.lang.StringUtils;

/**
 * 考察对象查询外部服务接口
 */
public class ResearcherQueryService {

    private static final HRBaseServiceHelper RESEARCHER = HRBaseServiceHelper.create("soebs_researchernew");

    /**
     * 根据考察计划ID查询本次考察中所有拟考察人
     */
    public DynamicObject[] queryResearchersByPlanId(Long planId) {
        QFilter filter = new QFilter("researchplan", QCP.equals, planId);
        return RESEARCHER.loadDynamicObjectArray(filter.toArray());
    }

    /**
     * 根据ID集合批量查询拟考察人
     */
    public DynamicObject[] queryResearchers(List<Long> ids) {
        // Loads full records by primary keys, whereas queryResearchersById selects only id and
        // survey status.
        return RESEARCHER.loadDynamicObjectArray(ids.toArray());
    }

    /**
     * 根据ID批量查询拟考察人
     */
    public DynamicObject[] queryResearchersById(List<Long> ids) {
        QFilter filter = new QFilter("id", QCP.in, ids);
        return RESEARCHER.query("id,surverystatus", filter.toArray());
    }

    /**
     * 根据考察表ID查询本次考察中所有拟考察人(不含取消考察)
     */
    public DynamicObject[] queryResearchersByTask(Long taskId) {
        QFilter filter = new QFilter("researchtask", QCP.equals, taskId);
        // Rows with no survey status are left out, as are rows whose status is "F".
        filter.and(new QFilter("surverystatus", QCP.is_notnull, null));
        filter.and(new QFilter("surverystatus", QCP.not_equals, "F"));
        return RESEARCHER.loadDynamicObjectArray(filter.toArray());
    }

    /**
     * 根据考察表ID查询本次考察中所有附件拟考察人
     */
    public DynamicObject[] queryResearchersByTask4Attachments(Long taskId) {
        QFilter filter = new QFilter("researchtask", QCP.equals, taskId);
        // Same query as queryAllResearchersByTask: it has no status condition, so every candidate
        // of the task is returned.
        return RESEARCHER.loadDynamicObjectArray(filter.toArray());
    }

    /**
     * 根据考察表ID查询本次考察中所有拟考察人
     */
    public DynamicObject[] queryAllResearchersByTask(Long taskId) {
        QFilter filter = new QFilter("researchtask", QCP.equals, taskId);
        return RESEARCHER.loadDynamicObjectArray(filter.toArray());
    }

    /**
     * @param taskId 考察表ID
     * @return 该考察表下考察结论及各项已勾选结果均已填写的拟考察人id列表
     */
    public List<Long> queryNoResearchresult(Long taskId) {
        DynamicObject[] query = RESEARCHER.query("id,researchmeet,researchresult,researchtalk,remeetconclusion,personfilereview,talkopinion,reviewopinion,researchconclusion",
                new QFilter("researchtask.id", QCP.equals, taskId).toArray());
        // A task with no candidates gives an empty list.
        if (query == null || query.length == 0) {
            return Lists.newArrayListWithCapacity(0);
        }
        List<Long> ids = Lists.newArrayListWithCapacity(query.length);
        for (DynamicObject dynamicObject : query) {
            // A candidate qualifies when the conclusion is non-empty and each of the three checks
            // is either off or has its text filled. For example, researchtalk set with an empty
            // talkopinion excludes the row.
            if (StringUtils.isNotEmpty(dynamicObject.getString("researchconclusion"))
                    && hasResult(dynamicObject, "researchmeet", "remeetconclusion")
                    && hasResult(dynamicObject, "researchtalk", "talkopinion")
                    && hasResult(dynamicObject, "personfilereview", "reviewopinion")) {
                ids.add(dynamicObject.getLong("id"));
            }
        }
        return ids;
    }

    /**
     * 根据考察表和考察结论等信息获取员工
     */
    public DynamicObject[] queryResearchersSurveryStatusByTask(List<Long> taskIds) {
        // Only candidates with ifresearch "1" and researchconclusion "1" across all listed tasks
        // are returned, with their task and survey status.
        QFilter filter = new QFilter("researchtask", QCP.in, taskIds).and("ifresearch", QCP.equals, "1").and("researchconclusion", QCP.equals, "1");

        return RESEARCHER.query("id,researchtask,surverystatus", filter.toArray());
    }

    /**
     * Returns true when the flag at key is unset, so an unchecked item never blocks. When the flag
     * is set, the text at value must be non-empty.
     */
    private Boolean hasResult(DynamicObject dynamicObject, String key, String value) {
        if (dynamicObject.getBoolean(key)) {
            return StringUtils.isNotEmpty(dynamicObject.getString(value));
        }
        return Boolean.TRUE;
    }
}
