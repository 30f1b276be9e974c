/*
 * Carries a report approval's state changes over to researchers, research tasks and research
 * plans. Each method updates researchers by approval ids through ResearcherDomainService. Most
 * then map the approvals to their task ids with ReportApprQueryService and update those tasks with
 * the same status enum. updateStatusWithOtherService also creates to-be-pool files, and closes
 * each affected plan once all its tasks are in status 3 or 4 and it has no to-be-pool files still
 * without a result. The services are static and fetched once from ServiceFactory.
 */
package kd.sihc.soebs.business.application.service.bakcadre;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.sihc.soebs.business.domain.bakcadre.ReportApprDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearchPlanDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearchTaskDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.queryservice.ReportApprQueryService;
import kd.sihc.soebs.business.queryservice.ResearchTaskQueryService;
import kd.sihc.soebs.business.queryservice.TobeIntoPoolFileQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.enums.ReportAppr2ResearcherStatusEnum;

public class ReportAppr2ResearcherStatusApplicationService {

    private static final ResearcherDomainService researcherDomainService = ServiceFactory.getService(ResearcherDomainService.class);
    private static final ResearchTaskDomainService researchTaskDomainService = ServiceFactory.getService(ResearchTaskDomainService.class);
    private static final ReportApprQueryService reportApprQueryService = ServiceFactory.getService((ReportApprQueryService.class));
    private static final ResearchTaskQueryService researchTaskQueryService = ServiceFactory.getService(ResearchTaskQueryService.class);
    private static final ResearchPlanDomainService researchPlanDomainService = ServiceFactory.getService(ResearchPlanDomainService.class);
    private static final TobeIntoPoolFileQueryService tobeIntoPoolFileQueryService = ServiceFactory.getService(TobeIntoPoolFileQueryService.class);


    /***
     * 汇报审批保存时人才状态更新
     * @param reportApprIds
     */
    public void updateStatusWhenSave(List<Long> reportApprIds) {
        researcherDomainService.updateSurveryAndApproveStatusByReportapprIds(reportApprIds, ReportAppr2ResearcherStatusEnum.SAVE);
        // Looks up the research tasks linked to the given approvals, then updates their status
        // with SAVE.
        List<Long> researchTaskIds = reportApprQueryService.getResearchTaskIds(reportApprIds);
        if (!reportApprIds.isEmpty()) {
            researchTaskDomainService.updateTaskStatus(researchTaskIds, ReportAppr2ResearcherStatusEnum.SAVE);
        }
    }


    /***
     * 按状态更新人才与任务状态，计划下任务均已结束且无未出结果的待入库档案时结束计划
     *
     * @param dataEntities
     */
    public void updateStatusWithOtherService(DynamicObject[] dataEntities, ReportAppr2ResearcherStatusEnum statusEnum) {
        // Instantiated directly rather than obtained through ServiceFactory.
        ReportApprDomainService reportApprDomainService = new ReportApprDomainService();
        // Researcher status and to-be-pool files are handled first, so they are updated even when
        // no tasks follow.
        reportApprDomainService.updateResearcherStatusAndCreateTobePoolFile(dataEntities, statusEnum);
        // Each entity's primary key is cast to Long.
        List<Long> reportApprIds = Arrays.stream(dataEntities).map(entity -> (Long) entity.getPkValue()).collect(Collectors.toCollection(() -> new ArrayList<>(10)));
        List<Long> researchTaskIds = reportApprQueryService.getResearchTaskIds(reportApprIds);
        // Without linked tasks, task and plan updates are skipped.
        if (researchTaskIds.isEmpty()) {
            return;
        }

        researchTaskDomainService.updateTaskStatus(researchTaskIds, statusEnum);
        //更新计划的信息
        DynamicObject[] researchTasks = researchTaskQueryService.queryResearchTasks(researchTaskIds);
        // One entry per task, so a plan shared by two tasks appears twice in this list.
        List<Long> researchplanIds = Arrays.stream(researchTasks).map(task -> task.getDynamicObject("researchplan").getLong("id")).collect(Collectors.toList());
        researchplanIds.forEach(researchplanId -> {
            DynamicObject[] tasksByplan = researchTaskQueryService.queryTaskByPlanId(researchplanId);
            // True when any task of the plan has a status other than "3" or "4". For example,
            // statuses 3, 4 and 2 give true and leave the plan open.
            boolean taskstatus = Arrays.stream(tasksByplan).anyMatch(task -> !"3".equals(task.getString("taskstatus")) && !"4".equals(task.getString("taskstatus")));
            DynamicObject[] noResult = tobeIntoPoolFileQueryService.queryAlreadNoResultTobePoolFilesByPlanId(researchplanId);

            if (taskstatus || !ArrayUtils.isEmpty(noResult)) {
                // Returning inside the lambda only skips this plan; the remaining plans are still
                // checked.
                return;
            }

            // Every task here belongs to researchplanId, so this list holds that id once per task.
            List<Long> collect = Arrays.stream(tasksByplan).map(task -> task.getLong("researchplan.id")).collect(Collectors.toList());
            DynamicObject[] plans = researchPlanDomainService.queryResearchPlanDetail(collect);
            for (DynamicObject updatePlan : plans) {
                // Marks the plan with file status "2" and stamps the current time as its actual
                // end date; both are saved together below.
                updatePlan.set("filestatus", "2");
                updatePlan.set("actualenddate", new Date());
            }
            researchPlanDomainService.updatePlans(plans);
        });

    }

    /**
     * Same flow as updateStatusWhenSave but with a caller-chosen status, and tasks are updated
     * only when some are found.
     */
    public void updateStatusByReportApprIdsWithStatusEnum(List<Long> reportApprIds, ReportAppr2ResearcherStatusEnum statusEnum) {
        researcherDomainService.updateSurveryAndApproveStatusByReportapprIds(reportApprIds, statusEnum);
        List<Long> researchTaskIds = reportApprQueryService.getResearchTaskIds(reportApprIds);
        if (!researchTaskIds.isEmpty()) {
            researchTaskDomainService.updateTaskStatus(researchTaskIds, statusEnum);
        }
    }


    public void discardReportApprIds(List<Long> reportApprIds, ReportAppr2ResearcherStatusEnum statusEnum) {
        // Only researcher records are changed; tasks and plans are left as they are.
        researcherDomainService.discardSurveryAndApproveStatusByReportapprIds(reportApprIds, statusEnum);
    }
}
