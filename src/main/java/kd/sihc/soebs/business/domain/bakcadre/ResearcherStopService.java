/*
 * Stops research subjects and pushes the stop upward. Each subject gets survey status "F". A task
 * whose subjects all fall inside the stopped id list gets the REJECT status. Its plan is then
 * closed once no task is still open and no candidate file is pending. The collaborating services
 * are static fields fetched from ServiceFactory when the class loads, so both methods are static
 * and share only those services.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.business.queryservice.ResearchTaskQueryService;
import kd.sihc.soebs.business.queryservice.ResearcherQueryService;
import kd.sihc.soebs.business.queryservice.TobeIntoPoolFileQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.enums.ReportAppr2ResearcherStatusEnum;

/**
 * @description:调研对象服务
 */
public class ResearcherStopService {

  /**
   * These services are resolved once, at class initialization, and shared by every call.
   */
  private static ResearcherQueryService researcherQueryService =
          ServiceFactory.getService(ResearcherQueryService.class);
  private static ResearcherDomainService researcherDomainService =
          ServiceFactory.getService(ResearcherDomainService.class);

  private static ResearchTaskDomainService researchTaskDomainService =
          ServiceFactory.getService(ResearchTaskDomainService.class);
  private static ResearchPlanDomainService researchPlanDomainService =
          ServiceFactory.getService(ResearchPlanDomainService.class);
  private static ResearchTaskQueryService researchTaskQueryService =
          ServiceFactory.getService(ResearchTaskQueryService.class);
  private static TobeIntoPoolFileQueryService tobeIntoPoolFileQueryService =
          ServiceFactory.getService(TobeIntoPoolFileQueryService.class);

  /**
   * 根据调研对象id批量终止任务
   *
   * @param ids
   */
  public static void batchStopResearcher(List<Long> ids) {
    DynamicObject[] researchers = researcherQueryService.queryResearchers(ids);
    // Subjects already at "F" are not set again, but the whole array, changed or not, is passed to
    // the update.
    Arrays.stream(researchers)
            .filter(res -> !"F".equals(res.get("surverystatus")))
            .forEach(res -> res.set("surverystatus", "F"));
    researcherDomainService.updateResearchers(Arrays.asList(researchers));

    // 调研任务下的调研对象都终止任务，则调研任务状态更新为已终止
    for (DynamicObject researcher : researchers) {
      // A subject with no linked task stops only itself; no task or plan check follows.
      DynamicObject researchTask = researcher.getDynamicObject("researchtask");
      if (!HRObjectUtils.isEmpty(researchTask)) {
        Long taskId = researchTask.getLong("id");
        DynamicObject[] notStopResearcher =
                researcherQueryService.queryResearchersByTask(taskId);
        // This keeps the task's subjects that are not in this call's id list. For example, if a
        // task has subjects 1, 2 and 3, stopping [1, 2] leaves 3, so the task is untouched;
        // stopping [1, 2, 3] leaves nothing, so the task is rejected. Several stopped subjects on
        // the same task each repeat this check and the task update.
        List<DynamicObject> collect =
                Arrays.stream(notStopResearcher)
                        .filter(researcherId -> !ids.contains(researcherId.getLong("id")))
                        .collect(Collectors.toList());
        if (collect.isEmpty()) {
          // The task is loaded only so its plan id can be read later, so this query must return at
          // least one row for task[0].
          DynamicObject[] task = researchTaskQueryService.queryResearchTasks(
                  Collections.singletonList(taskId));

          researchTaskDomainService.updateTaskStatus(
                  Collections.singletonList(taskId), ReportAppr2ResearcherStatusEnum.REJECT);

          updatePlanWhenAllTaskStop(task[0]);
        }
      }
    }
  }

  /**
   * 当所有调研任务都终止时，反写所属调研计划，判断当前调研任务是否为最后一个已完成的调研任务
   *
   * @param task 目标调研任务
   */
  public static void updatePlanWhenAllTaskStop(DynamicObject task) {
    // The plan id is read through the dotted path of the task's plan reference.
    Long planId = Long.valueOf(task.getString("researchplan.id"));
    DynamicObject[] allTask = researchTaskQueryService.queryTaskByPlanId(planId);
    // completedCount counts tasks with status "3", and taskCount counts tasks that are neither "3"
    // nor "4". For example, statuses [3, 4, 4] give 1 and 0, while [3, 1] give 1 and 1. A task
    // with a null status throws NullPointerException in these filters.
    long completedCount =
            Arrays.stream(allTask).filter(taskItem -> taskItem.get("taskstatus").equals("3")).count();
    long taskCount =
            Arrays.stream(allTask)
                    .filter(
                            taskItem ->
                                    !taskItem.get("taskstatus").equals("3")
                                            && !taskItem.get("taskstatus").equals("4"))
                    .count();

    DynamicObject[] files = tobeIntoPoolFileQueryService.queryTobePoolFilesByPlanId(planId);
    // Files whose status is neither "1" nor "3" count as not yet finished.
    long notStopTobe =
            Arrays.stream(files)
                    .filter(file -> !"1".equals(file.get("filestatus")) && !"3".equals(file.get("filestatus")))
                    .count();

    // The plan closes only if at least one task reached "3", no task is outside "3" and "4", and
    // no file is unfinished, so a plan whose tasks are all "4" stays open.
    if (completedCount > 0 && taskCount == 0 && notStopTobe == 0) {

      DynamicObject[] planDetails = researchPlanDomainService
              .queryResearchPlanDetail(Collections.singletonList(planId));
      Arrays.stream(planDetails)
              .forEach(
                      plan -> {
                        // Each plan detail gets file status "2" and today's actual end date, then
                        // all are written in one batch.
                        plan.set("filestatus", "2");
                        plan.set("actualenddate", new Date());
                      });
      researchPlanDomainService.updatePlans(Arrays.asList(planDetails));
    }
  }
}
