/*
 * Queries approval reports of soebs_reportappr by id, plan or task through one shared helper.
 * getResearchTaskIds maps a list of report ids to the ids of their linked tasks; the other methods
 * load full records.
 */
package kd.sihc.soebs.business.queryservice;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;

public class ReportApprQueryService {

    private static final HRBaseServiceHelper REPORTAPPRHELPER = HRBaseServiceHelper.create("soebs_reportappr");

    public List<Long> getResearchTaskIds(List<Long> reportApprIds) {
        // An empty list returns an empty result without touching the database.
        if (reportApprIds.isEmpty()) {
            return Lists.newArrayListWithCapacity(0);
        }

        DynamicObject[] query = REPORTAPPRHELPER.query("id,researchtask", new QFilter("id", QCP.in, reportApprIds).toArray());

        // Reports with no linked task are skipped, and the rest yield one id each. Reports sharing
        // a task therefore give duplicate ids, and unknown report ids produce nothing.
        return Arrays.stream(query)
                .filter(dynamicObject -> !HRObjectUtils.isEmpty(dynamicObject.getDynamicObject("researchtask")))
                .map(dynamicObject -> dynamicObject.getDynamicObject("researchtask").getLong("id"))
                .collect(Collectors.toCollection(() -> Lists.newArrayListWithCapacity(10)));
    }

    /**
     * 根据方案Id获取报批信息
     */
    public DynamicObject[] getReportApprByPlanId(Long planId) {
        QFilter filter = new QFilter("researchplan", QCP.equals, planId);
        return REPORTAPPRHELPER.loadDynamicObjectArray(filter.toArray());
    }

    /**
     * 根据考察表ID获取所有报批信息
     */
    public DynamicObject[] getReportApprByTaskId(Long taskId) {
        QFilter filter = new QFilter("researchtask", QCP.equals, taskId);
        return REPORTAPPRHELPER.loadDynamicObjectArray(filter.toArray());
    }

    public DynamicObject getReportApprById(Long id) {
        QFilter filter = new QFilter("id", QCP.equals, id);
        return REPORTAPPRHELPER.loadDynamicObject(filter);
    }
}
