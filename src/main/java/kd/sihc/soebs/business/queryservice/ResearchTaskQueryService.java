/*
 * Queries investigation task records of soebs_researchtask by id, by one plan or by a list of
 * plans. queryTasksByPlanIdList runs one IN query and then groups the tasks under each requested
 * plan id in memory.
 */
package kd.sihc.soebs.business.queryservice;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ResearchTaskQueryService {

    private static final HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soebs_researchtask");

    public DynamicObject[] queryResearchTasks(List<Long> taskIds) {
        // Loads full records by their primary keys.
        return hrBaseServiceHelper.loadDynamicObjectArray(taskIds.toArray());
    }

    public DynamicObject queryResearchTask(Long taskId) {
        return hrBaseServiceHelper.loadDynamicObject(new QFilter("id", QCP.equals, taskId));
    }

    /**
     * 根据方案ID查询所有考察表
     */
    public DynamicObject[] queryTaskByPlanId(Long planId) {
        QFilter filter = new QFilter("researchplan", QCP.equals, planId);
        return hrBaseServiceHelper.loadDynamicObjectArray(filter.toArray());
    }

    /**
     * 根据多个计划ID查询出所有的考察表，结果为 考察计划 -》 考察表列表的map
     */
    public Map<Long, List<DynamicObject>> queryTasksByPlanIdList(List<Long> planIdList) {
        QFilter filter = new QFilter("researchplan", QCP.in, planIdList);
        DynamicObject[] tasks = hrBaseServiceHelper.loadDynamicObjectArray(filter.toArray());

        Map<Long, List<DynamicObject>> planIDAndTaskMap = new HashMap<>(16);
        // Every requested plan id gets a key even when it has no tasks; for example plans [1, 2]
        // with tasks only for plan 1 give {1: [tasks], 2: []}. Duplicate plan ids collapse to one
        // key, and the task array is scanned once per plan.
        for (Long aLong : planIdList) {
            planIDAndTaskMap.put(aLong, Arrays.stream(tasks).filter(dynamicObject -> aLong == dynamicObject.getLong("researchplan.id")).collect(Collectors.toList()));
        }
        return planIDAndTaskMap;
    }

    /**
     * 根据考察方案ID查询所有考察表属性
     */
    public DynamicObject[] queryPropertiesTaskByPlanId(Long planId) {
        QFilter qFilter = new QFilter("researchplan", QCP.equals, planId);
        // Only task status, admin org and recipient ids are read; recipient.fbasedataid selects
        // the referenced recipient ids.
        return hrBaseServiceHelper.query("id,taskstatus,adminorg,recipient.fbasedataid", qFilter.toArray());
    }
}
