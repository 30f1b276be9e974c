/*
 * Reads investigation plans and flattens their nested entries. Each queryResearcherDetail loads
 * one plan, walks its replanentry rows and collects every replanentity sub-row into one flat list.
 * The two-argument form keeps only entry rows whose admin org id matches.
 */
package kd.sihc.soebs.business.queryservice;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 考察方案查询 服务
 *
 */
public class ResearchPalnQueryService{

    private static final HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soebs_researchplan");

    public List<DynamicObject> queryResearcherDetail(Long planId) {
        DynamicObject planObject = hrBaseServiceHelper.loadDynamicObject(new QFilter("id", QCP.equals, planId));
        // Order follows the entries: all sub-rows of the first entry, then those of the second,
        // and so on.
        DynamicObjectCollection orgEntry = planObject.getDynamicObjectCollection("replanentry");
        return orgEntry.stream().flatMap(dynamicObject ->
                dynamicObject.getDynamicObjectCollection("replanentity").stream())
                .collect(Collectors.toList());
    }

    public List<DynamicObject> queryResearcherDetail(Long planId, Long orgId) {
        DynamicObject planObject = hrBaseServiceHelper.loadDynamicObject(new QFilter("id", QCP.equals, planId));
        DynamicObjectCollection orgEntry = planObject.getDynamicObjectCollection("replanentry");
        // If no entry has this admin org, the result is an empty list.
        List<DynamicObject> orgs = orgEntry.stream().filter(dy -> orgId == dy.getLong("adminorg.id")).collect(Collectors.toList());
        return orgs.stream().flatMap(dynamicObject ->
                dynamicObject.getDynamicObjectCollection("replanentity").stream())
                .collect(Collectors.toList());
    }

    public DynamicObject[] queryResearchPlanById(List<Long> planIds) {
        // Only header fields plus entry id and admin org are selected, so the entity sub-rows are
        // not part of this result.
        return hrBaseServiceHelper.query("id,filestatus,operatetime,operator,actualenddate,replanentry.id,replanentry.adminorg", new QFilter("id",QCP.in, planIds).toArray());
    }

}
