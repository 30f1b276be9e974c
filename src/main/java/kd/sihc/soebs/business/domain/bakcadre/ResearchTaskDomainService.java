/*
 * Persists research task records of the "soebs_researchtask" entity through one static
 * HRBaseServiceHelper shared by every instance and method. It can create empty records, save or
 * update whole batches, and change selected fields. The field-level updates follow one pattern:
 * query only the needed fields by task id or plan id, set new values on the loaded objects in
 * memory, then write the whole array back in a single update call. The status update also stamps
 * an end date when the new status code is "3" and the task has none yet.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.common.enums.ReportAppr2ResearcherStatusEnum;

import org.apache.commons.lang3.ObjectUtils;

/**
 * @description:调研任务服务
 */
public class ResearchTaskDomainService {

  /**
   * Every method reads and writes through this one helper, so all of them work on the same entity.
   */
  private static final HRBaseServiceHelper hrBaseServiceHelper =
      new HRBaseServiceHelper("soebs_researchtask");

  /**
   * 生成empty task
   *
   * @return
   */
  public DynamicObject generateEmptyResearchTaskDynamicObject() {
    return hrBaseServiceHelper.generateEmptyDynamicObject();
  }

  /**
   * 批量修改任务
   *
   * @param tasks
   */
  public void updateTasks(List<DynamicObject> tasks) {
    // An empty list returns before any write, so update is never called with an empty array; a
    // null list throws NullPointerException here.
    if (tasks.isEmpty()) {
      return;
    }

    hrBaseServiceHelper.update(tasks.toArray(new DynamicObject[0]));
  }

  /**
   * 修改任务状态
   *
   * @param taskIds
   * @param statusEnum
   */
  public void updateTaskStatus(List<Long> taskIds, ReportAppr2ResearcherStatusEnum statusEnum) {
    if (taskIds.isEmpty()) {
      return;
    }

    // Only id, end date and status are loaded, and ids that match no task are absent from the
    // result, so nothing is written for them.
    DynamicObject[] query =
        hrBaseServiceHelper.query(
            "id,taskenddate,taskstatus", new QFilter("id", "in", taskIds).toArray());
    for (DynamicObject obj : query) {
      obj.set("taskstatus", statusEnum.getTaskStatus());
      // The end date is only filled for status code "3" when none is stored, so an earlier end
      // date is kept; any other status leaves the date as it is.
      if ("3".equals(statusEnum.getTaskStatus()) && ObjectUtils.isEmpty(obj.getDate("taskenddate"))) {
        obj.set("taskenddate", new Date());
      }
    }

    hrBaseServiceHelper.update(query);
  }

  /**
   * 调研任务插入
   *
   * @param researchTasks
   */
  public void saveResearchTasks(List<DynamicObject> researchTasks) {
    hrBaseServiceHelper.save(researchTasks.toArray(new DynamicObject[0]));
  }

  /**
   * 修改调研任务申请表单
   *
   * @param researchTaskId
   * @param number
   */
  @Deprecated
  public void updateAppForm(Long researchTaskId, String number) {
    // The task must exist, because the queried object is used without a null check before setting
    // the form number.
    DynamicObject dynamicObject =
        hrBaseServiceHelper.queryOne("id,appform", new QFilter("id", "=", researchTaskId));
    dynamicObject.set("appform", number);
    hrBaseServiceHelper.updateOne(dynamicObject);
  }
  /**
   * 单条保存、提交时更新任务关联信息，如上报审批单号、上报审批单id
   *
   * @param reportApprBillNo 上报审批单据编号
   * @param reportApprId 上报审批单id
   * @param taskId 任务id
   */
  public void updateReportapprWhenSaveOrSubmit(
      String reportApprBillNo, Long reportApprId, Long taskId) {
    // A task that is not found is skipped without a write, unlike the batch variant, which just
    // updates whatever rows the "in" filter returns.
    DynamicObject one =
        hrBaseServiceHelper.queryOne("id,reportapprbillno,reportapprid", taskId);
    if (!HRObjectUtils.isEmpty(one)) {
      one.set("reportapprbillno", reportApprBillNo);
      one.set("reportapprid", reportApprId);
      hrBaseServiceHelper.updateOne(one);
    }
  }

  /**
   * 批量保存、提交时更新任务关联信息，如上报审批单号、上报审批单id
   *
   * @param reportApprBillNo 上报审批单据编号
   * @param reportApprId 上报审批单id
   * @param taskIdList 任务id
   */
  public void batchUpdateReportapprWhenSaveOrSubmit(
      String reportApprBillNo, Long reportApprId, List<Long> taskIdList) {
    // There is no empty-list guard here, so the id list goes straight into the "in" filter.
    DynamicObject[] taskObjList =
        hrBaseServiceHelper.query(
            "id,reportapprbillno,reportapprid",
            new QFilter("id", "in", taskIdList).toArray());
    for (DynamicObject dynamicObject : taskObjList) {
      dynamicObject.set("reportapprbillno", reportApprBillNo);
      dynamicObject.set("reportapprid", reportApprId);
    }
    hrBaseServiceHelper.update(taskObjList);
  }

  /**
   * 根据计划id更新任务开始时间
   *
   * @param planId
   * @param restartDate
   */
  public void updateTasksStartDateByPlanId(long planId, String restartDate) {
    // Every task of the plan gets the same restart date string; a plan with no tasks leads to an
    // update call with an empty array.
    DynamicObject[] tasks = hrBaseServiceHelper.query("id,researchplan,restartdate",
        new QFilter("researchplan", "=", Long.valueOf(planId)).toArray());
    for (DynamicObject dynamicObject : tasks) {
      dynamicObject.set("restartdate", restartDate);
    }
    hrBaseServiceHelper.update(tasks);
  }

  /**
   * 单条查询
   *
   * @param pkId
   * @return
   */
  public DynamicObject queryOne(Long pkId) {
    return hrBaseServiceHelper.queryOne(pkId);
  }
}
