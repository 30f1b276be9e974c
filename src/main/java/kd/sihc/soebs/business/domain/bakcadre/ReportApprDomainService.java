/*
 * Supports the report approval bill ("soebs_reportappr") and its researcher entry "rserentity".
 * When bills go through, it updates researcher statuses, builds pending pool records and transfers
 * attachments into them. When the move-pool parameter is off, it also creates reserve cadres and
 * marks the records effective at once. On the form side it fills fields when opened from a survey
 * task or as a new bill, labels attachment counts per row and opens the researcher and
 * recommendation forms. changedReportOrg and callBackClearResrEntity share two page cache keys, so
 * the callback must follow the confirm that changedReportOrg raises.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.business.application.service.bakcadre.BakCadreApplicationService;
import kd.sihc.soebs.business.application.service.bakcadre.ReportAppr2ResearcherStatusApplicationService;
import kd.sihc.soebs.business.application.service.bakcadre.TobeIntoPoolFileApplicationService;
import kd.sihc.soebs.business.common.utils.AttachmentTransferUtils;
import kd.sihc.soebs.business.domain.attachment.AttachmentService;
import kd.sihc.soebs.business.domain.config.BakParamConfigService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.bakcadre.ResourceType;
import kd.sihc.soebs.common.enums.ReportAppr2ResearcherStatusEnum;
import kd.sihc.soebs.common.util.ExcludeGeneratedReport;

import org.apache.commons.lang.StringUtils;

/**
 * 描述：调研工作服务
 */
public class ReportApprDomainService {

    /**
     * Static researcher service, resolved once and used for researcher queries, recommendation
     * text and deleting temporary researchers.
     */
    private static final ResearcherDomainService RESEARCHER_DOMAINSERVICE = ServiceFactory.getService(
        ResearcherDomainService.class);
    /**
     * Bound to "soebs_reportappr"; used by updateReportAppr, queryResearcherAppr and
     * checkValidReportBill.
     */
    private static final HRBaseServiceHelper REPORTAPPRHELPER = HRBaseServiceHelper.create("soebs_reportappr");
    private static final AttachmentService ATTACHMENT_SERVICE = ServiceFactory.getService(
        AttachmentService.class);
    private static final TobeIntoPoolFileDomainService tobeIntoPoolFileDomainService =
        ServiceFactory.getService(TobeIntoPoolFileDomainService.class);

    private static final Log LOG = LogFactory.getLog(ReportApprDomainService.class);

    /**
     * Callback id of the confirm raised in changedReportOrg; a dialog closed with this id is meant
     * to reach callBackClearResrEntity.
     */
    public static final String CHANGE_REPORT_ORG_CALL_BACK = "CHANGE_REPORT_ORG_CALL_BACK";

    /**
     * Flag set on Cancel just before the old org is restored, so that the resulting property
     * change skips the confirm once.
     */
    private static final String ROLLBACK_REPORT_ORG_CACHE = "ROLLBACK_REPORT_ORG_CACHE";

    /**
     * Report org id before the change, stored as a string ("0" when there was none) and read back
     * on Cancel.
     */
    private static final String REPORT_ORG_OLD_VALUE_CACHE = "REPORT_ORG_OLD_VALUE_CACHE";


    /**
     * 根据呈报单单查询调研人员
     */
    public DynamicObject[] getResearcherByReportApprBill(DynamicObject reportApprBill) {
        // Entry rows reference researchers; their ids are gathered in row order with duplicates
        // kept, then loaded in one query. An empty entry gives an empty id list.
        DynamicObjectCollection rsrentity = reportApprBill.getDynamicObjectCollection("rserentity");
        List<Long> ids = rsrentity.stream()
            .map(dy -> dy.getLong("researcher.id")).collect(Collectors.toList());
        return RESEARCHER_DOMAINSERVICE.queryResearchers(ids);
    }

    /**
     * 调研人员状态和暂存信息
     */
    public void updateResearcherStatusAndCreateTobePoolFileWhithOutNoTask(DynamicObject[] dataEntities,
                                                                          ReportAppr2ResearcherStatusEnum researcherStatusEnum) {
        List<Long> reportApprIds = new ArrayList<>(10);
        // The cast assumes each bill's primary key is a Long.
        Arrays.stream(dataEntities).forEach(entity -> reportApprIds.add((Long) entity.getPkValue()));
        //更新暂存表的状态，和调研人员的状态
        ResearcherDomainService researcherDomainService = ServiceFactory.getService(
            ResearcherDomainService.class);
        // Bulk status update for all bills runs first, before any per-bill pool records are built.
        researcherDomainService.updateSurveryAndApproveStatusByReportapprIds(reportApprIds, researcherStatusEnum);
        //创建暂存信息
        boolean movePoolStatus = ServiceFactory.getService(BakParamConfigService.class).getMovePoolStatus();

        // Per bill: build pool records, transfer attachments, then, when the parameter is off,
        // create cadres, mark records effective, stamp generation time and overwrite the
        // researcher status with SUBMITANDEFFECT in place of the status passed in.
        Arrays.stream(dataEntities).forEach(entity -> {
            // The returned records carry "id" and "researcherid", which key both attachment
            // transfers below.
            DynamicObject[] tobeIntoPoolInfos = TobeIntoPoolFileApplicationService.getInstance()
                    .setTobeIntoPoolInfo(entity);
            //将附件复制到入后备人员表单据生成的暂存信息里
            for (DynamicObject tobeIntoPoolInfo : tobeIntoPoolInfos) {
                // Runs synchronously on the caller's thread. Each record gets a transfer keyed by
                // its researcher and another from the bill's "attachmentpanel" to
                // "formattachment".
                AttachmentTransferUtils.attachmentTransfer4ToInPool(tobeIntoPoolInfo.getLong("researcherid"), tobeIntoPoolInfo.getLong("id"),
                        "soebs_intopoolperson");
                AttachmentTransferUtils.attachmentTransfer("soebs_reportappr", "soebs_intopoolperson", entity.getLong("id"),
                        tobeIntoPoolInfo.getLong("id"), "attachmentpanel", "formattachment");
            }

            //若本单据不开启任命流程，则保存后备干部，更新暂存信息
            if (!movePoolStatus) {
                //创建后备干部信息
                BakCadreApplicationService.getInstance().batchCreateBakCadreByReport(entity);
                //更新暂存生效状态
                TobeIntoPoolFileApplicationService.getInstance().updateFilestatus(Arrays.asList(tobeIntoPoolInfos));
                //更新暂存备案文件生成时间
                tobeIntoPoolFileDomainService.updateFileGenerationTime(Arrays.asList(tobeIntoPoolInfos));
                //调研人员状态为“提交并生效”
                researcherDomainService.updateSurveryAndApproveStatusByReportapprId(
                        (Long) entity.getPkValue(), ReportAppr2ResearcherStatusEnum.SUBMITANDEFFECT);
            }
        });
    }

    /**
     * 调研人员状态和暂存信息
     */
    public void updateResearcherStatusAndCreateTobePoolFile(DynamicObject[] dataEntities,
                                                            ReportAppr2ResearcherStatusEnum researcherStatusEnum) {
        List<Long> reportApprIds = new ArrayList<>(10);
        Arrays.stream(dataEntities).forEach(entity -> reportApprIds.add((Long) entity.getPkValue()));
        //更新暂存表的状态，和调研人员的状态
        ReportAppr2ResearcherStatusApplicationService reportAppr2ResearcherStatusApplicationService = new ReportAppr2ResearcherStatusApplicationService();
        // Bulk update goes through ReportAppr2ResearcherStatusApplicationService here rather than
        // the researcher domain service.
        reportAppr2ResearcherStatusApplicationService.updateStatusByReportApprIdsWithStatusEnum(reportApprIds, researcherStatusEnum);
        //创建暂存信息
        boolean movePoolStatus = ServiceFactory.getService(BakParamConfigService.class).getMovePoolStatus();

        for (DynamicObject entity : dataEntities) {
            DynamicObject[] tobeIntoPoolInfos = TobeIntoPoolFileApplicationService.getInstance()
                    .setTobeIntoPoolInfo(entity);
            //将附件复制到入后备人员表单据生成的暂存信息里
            ThreadPools.executeOnce("attachmentTransfer4ToInPool", () -> Arrays.stream(tobeIntoPoolInfos).forEach(tobeIntoPoolInfo -> {
                // This body runs in a task handed to ThreadPools.executeOnce, so the transfers may
                // finish after the status and cadre updates below and after this method returns.
                // The lambda captures this iteration's bill and records.
                AttachmentTransferUtils.attachmentTransfer4ToInPool(tobeIntoPoolInfo.getLong("researcherid"), tobeIntoPoolInfo.getLong("id"),
                        "soebs_intopoolperson");
                AttachmentTransferUtils.attachmentTransfer("soebs_reportappr", "soebs_intopoolperson", entity.getLong("id"),
                        tobeIntoPoolInfo.getLong("id"), "attachmentpanel", "formattachment");
            }));
            //更新调研人员状态
            ResearcherDomainService researcherDomainService = ServiceFactory.getService(
                    ResearcherDomainService.class);
            // Per-bill update with the passed status, on top of the bulk update; when the
            // parameter is off it is replaced by SUBMITANDEFFECT below.
            researcherDomainService.updateSurveryAndApproveStatusByReportapprId(
                    (Long) entity.getPkValue(), researcherStatusEnum);
            //若本单据不开启任命流程，则保存后备干部，更新暂存信息
            if (!movePoolStatus) {
                //创建后备干部信息
                BakCadreApplicationService.getInstance().batchCreateBakCadreByReport(entity);
                //更新暂存生效状态
                TobeIntoPoolFileApplicationService.getInstance().updateFilestatus(Arrays.asList(tobeIntoPoolInfos));
                //更新暂存备案文件生成时间
                tobeIntoPoolFileDomainService.updateFileGenerationTime(Arrays.asList(tobeIntoPoolInfos));
                //更新调研人员和调研人员异动记录
                researcherDomainService.updateSurveryAndApproveStatusByReportapprId(
                        (Long) entity.getPkValue(), ReportAppr2ResearcherStatusEnum.SUBMITANDEFFECT);

            }
        }
    }

    public void updateReportAppr(List<DynamicObject> reports) {
        // An empty list returns without a save call; a null list would throw here.
        if (reports.isEmpty()) {
            return;
        }
        REPORTAPPRHELPER.update(reports.toArray(new DynamicObject[0]));
    }

    public DynamicObject queryResearcherAppr(Long apprId) {
        // Loads a report approval bill by primary key.
        return REPORTAPPRHELPER.loadSingle(apprId);
    }

    /**
     * 初始化调研信息
     */
    public void initSceneInfo(IFormView view) {
        FormShowParameter formShowParameter = view.getFormShowParameter();
        Object sourceType = formShowParameter.getCustomParam("resourceType");
        // The "resourceType" custom param becomes an enum; a missing param passes null to
        // getResource.
        ResourceType resourceType = ResourceType.getResource((sourceType != null ? sourceType.toString() : null));
        // An unknown or missing type leaves the form untouched.
        if (resourceType == null) {
            return;
        }
        // Only SURVEY_TASK and REPORT_APPR_ADD initialise anything; other types such as
        // RECOMMENDATION fall through.
        if (ResourceType.SURVEY_TASK.key.equals(resourceType.key)) {
            //从调研任务打开呈报单
            initSurveyTask(view, formShowParameter);
        } else if (ResourceType.REPORT_APPR_ADD.key.equals(resourceType.key)) {
            //呈报单新增
            initReportAppAdd(view, formShowParameter);
        }
    }

    /**
     * 调研任务
     */
    @ExcludeGeneratedReport
    private void initSurveyTask(IFormView view, FormShowParameter formShowParameter) {
        Object researchTaskId = formShowParameter.getCustomParam("researchTask");
        // Loads the task named by the "researchTask" custom param.
        DynamicObject researchTask = new HRBaseServiceHelper("soebs_researchtask").queryOne(researchTaskId);
        //页面缓存中无当前调研任务时，按权限带出组织
        if (StringUtils.isEmpty(view.getPageCache().get("currentResearchTaskId"))) {

            // Org is set only on the first call per page: the cache key written below makes later
            // calls skip this block, so a later org change by the user is not overwritten.
            HasPermOrgResult result = PermissionServiceHelper.getUserHasPermOrgs(RequestContext.get().getCurrUserId(), true);
            LOG.info("ReportApprDomainService.initSurveyTask result: {}, researchTaskId : ", result.hasAllOrgPerm(), researchTaskId);
            if (!result.hasAllOrgPerm()) {
                //如果调研任务中管理字段在权限范围内则回复组织
                Map<Long, Long> orgIdMap = result.getHasPermOrgs().stream().collect(Collectors.toMap(id -> id, id -> id, (V1, V2) -> V1));
                // The task's org is copied only when the user may access it; otherwise org stays
                // as it was.
                if (orgIdMap.get(researchTask.getLong("org.id")) != null) {
                    view.getModel().setValue("org", researchTask.get("org"));
                }

            } else {
                //当有全部权限则直接赋值
                view.getModel().setValue("org", researchTask.get("org"));
            }
            view.getPageCache().put("currentResearchTaskId", researchTaskId.toString());
        }
        // manageorg, researchtask and reportorg are copied and locked; researchplan and
        // idensubject are filled but stay editable.
        view.getModel().setValue("manageorg", researchTask.get("manageorg"));
        view.setEnable(Boolean.FALSE, "manageorg");
        view.getModel().setValue("researchtask", researchTask);
        view.getModel().setValue("researchplan", researchTask.get("researchplan"));
        view.setEnable(Boolean.FALSE, "researchtask");
        view.getModel().setValue("idensubject", researchTask.getString("name"));
        // The report org comes from the task's "adminorg", not its "org".
        view.getModel().setValue("reportorg", researchTask.get("adminorg"));
        view.setEnable(Boolean.FALSE, "reportorg");
        //加载当前任务下已在调研人员表里添加的新增调研人员，并回传到当前调研任务呈报单据维护的调研人员分录里
        HRBaseServiceHelper researcherNewHelper = new HRBaseServiceHelper("soebs_researchernew");
        // New researchers of this task whose researchresult is "0".
        QFilter qFilter = new QFilter("researchtask", "=", researchTaskId);
        qFilter.and(new QFilter("researchresult", "=", "0"));
        DynamicObject[] researcherNews = researcherNewHelper.loadDynamicObjectArray(qFilter.toArray());
        if (researcherNews.length > 0) {
            // Creates one blank row per researcher; initReseEntity then fills rows 0 to n-1 by
            // array index.
            view.getModel().batchCreateNewEntryRow("rserentity", researcherNews.length);
            //批量赋值
            initReseEntity(view, researcherNews);
        }
    }

    @ExcludeGeneratedReport
    private void initReseEntity(IFormView view, DynamicObject[] researcherNews) {
        // Ids go to the attachment service as strings, while the maps it returns are keyed by Long
        // and read via getLong("id").
        List<String> researcherIdList = Arrays.stream(researcherNews)
            .map(dy -> dy.getString("id"))
            .collect(Collectors.toList());
        if (researcherIdList.isEmpty()) {
            return;
        }
        // Attachment count per researcher id, used for each row's label.
        Map<Long, Long> attNumberMap = ATTACHMENT_SERVICE.getAttNumberMap(
            researcherIdList, "3");
        Map<Long, Long> appAttachmentMap = ATTACHMENT_SERVICE.getAppAttachment(
            researcherIdList);

        for (int index = 0; index < researcherNews.length; index++) {
            view.getModel().setValue("researcher", researcherNews[index].getPkValue(), index);
            // A researcher absent from the map counts as zero, giving the label "附件0".
            Long attachmentNum = Optional.ofNullable(attNumberMap.get(researcherNews[index].getLong("id"))).orElse(0L);
            String attName = ResManager.loadKDString(
                "附件%s", "ResearcherDomainService_4",
                "sihc-soebs-business", attachmentNum);
            view.getModel().setValue("attachment", attName, index);
            //后备申请
            Long appAttachmentNum = appAttachmentMap.get(researcherNews[index].getLong("id"));
            String bakRecommendInfo = RESEARCHER_DOMAINSERVICE
                .getRecommendResultNoBakApply(researcherNews[index], appAttachmentNum);
            view.getModel().setValue("bakrecominfo", bakRecommendInfo, index);
        }
    }


    /**
     * 呈报单新增初始化
     */
    private void initReportAppAdd(IFormView view, FormShowParameter formShowParameter) {
        IDataModel model = view.getModel();
        // A new bill starts with surverystatus "B" and the org passed in by the opener's "org"
        // custom param.
        model.setValue("surverystatus", "B");
        model.setValue("org", formShowParameter.getCustomParam("org"));
    }


    /**
     * 推荐意见操作校验：须选择且仅选择一行
     */
    @ExcludeGeneratedReport
    public void checkRecommendData(IFormView view, BeforeDoOperationEventArgs args) {
        EntryGrid entryGrid = view.getControl("rserentity");
        // The operation is cancelled unless exactly one row is selected: none shows "请选择要执行的数据。",
        // three shows "仅支持一条数据操作。". showRecommendInfo reads the first selection and depends on
        // this check.
        int[] selectRows = entryGrid.getSelectRows();
        if (selectRows.length == 0) {
            view.showTipNotification(ResManager.loadKDString("请选择要执行的数据。",
                "ResearcherDomainService_2", "sihc-soebs-business"));
            args.setCancel(true);
        } else if (selectRows.length > 1) {
            view.showTipNotification(ResManager.loadKDString("仅支持一条数据操作。",
                "ResearcherDomainService_3", "sihc-soebs-business"));
            args.setCancel(true);
        }
    }


    /**
     * 新增调调研人员
     */
    public void showResearcher(AfterDoOperationEventArgs eventArgs, IFormView view, IFormPlugin iFormPlugin) {
        //直接新开页面，进行调研信息的填写
        BaseShowParameter formShowParameter = new BaseShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setStatus(OperationStatus.EDIT);
        formShowParameter.setFormId("soebs_researchernew");
        formShowParameter.setCaption(ResManager.loadKDString("新增呈报人员", "ReportApprDomainService_0",
            "sihc-soebs-business"));
        // Closing the new form calls back the given plugin with key "customadd".
        formShowParameter.setCloseCallBack(new CloseCallBack(iFormPlugin, "customadd"));
        formShowParameter.setCustomParam("resourceType", ResourceType.REPORT_APPR_ADD.key);
        // The caller's page id and entity id travel with the new form as custom params.
        formShowParameter.setCustomParam("pageId", view.getPageId());
        formShowParameter.setCustomParam("formKey", view.getEntityId());
        // Set from "reportorg.id" first, then replaced below with the same id when the field
        // exists and holds a value.
        formShowParameter.setCustomParam("reportorg", view.getModel().getDataEntity().getLong("reportorg.id"));
        formShowParameter.setCustomParam("org", view.getModel().getDataEntity().getLong("org.id"));
        //呈报单位授权
        if (view.getModel().getDataEntity().containsProperty("reportorg")
            && !HRObjectUtils.isEmpty(view.getModel().getDataEntity().getDynamicObject("reportorg"))) {
            Long reportOrg = view.getModel().getDataEntity().getDynamicObject("reportorg").getLong("id");
            formShowParameter.setCustomParam("reportorg", reportOrg);
        }
        view.showForm(formShowParameter);
    }


    /**
     * 显示推荐信息
     */
    @ExcludeGeneratedReport
    public void showRecommendInfo(AfterDoOperationEventArgs eventArgs, IFormView view, IFormPlugin formPlugin) {
        EntryGrid entryGrid = view.getControl("rserentity");
        // Throws if nothing is selected, which checkRecommendData prevents when it runs before the
        // operation.
        int selectRow = entryGrid.getSelectRows()[0];
        long dataId = entryGrid.getEntryData().getDataEntitys()[selectRow].getLong("researcher.id");

        BaseShowParameter formShowParameter = new BaseShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("soebs_researchernewenter");
        // Opens the selected row's researcher record modally, passing the row index and reportorg;
        // closing calls back "CLOSE_VIEW".
        formShowParameter.setPkId(dataId);
        formShowParameter.setCustomParam("resourceType", ResourceType.RECOMMENDATION.key);
        formShowParameter.setCustomParam("selectRow", selectRow);
        //呈报单位授权
        if (view.getModel().getDataEntity().containsProperty("reportorg")
            && !HRObjectUtils.isEmpty(view.getModel().getDataEntity().getDynamicObject("reportorg"))) {
            Long reportOrg = view.getModel().getDataEntity().getDynamicObject("reportorg").getLong("id");
            formShowParameter.setCustomParam("reportorg", reportOrg);
        }
        formShowParameter.setCloseCallBack(new CloseCallBack(formPlugin, "CLOSE_VIEW"));
        view.showForm(formShowParameter);

    }

    /**
     * 查看调研任务下的呈报单
     */
    @ExcludeGeneratedReport
    public void showReportApp(IFormView formView, Object researchTaskId) {
        BillShowParameter billShowParameter = new BaseShowParameter();
        billShowParameter.setFormId("soebs_reportappr");
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        billShowParameter.setCustomParam("resourceType", ResourceType.SURVEY_TASK.key);
        billShowParameter.setCustomParam("researchTask", researchTaskId);
        // Page id is the caller's page id with the task id appended, so each task gets its own
        // page id per calling page.
        billShowParameter.setPageId(formView.getPageId() + researchTaskId);
        formView.showForm(billShowParameter);
    }


    /**
     * 查询同一调研任务下状态不为F的其他呈报单
     */
    public DynamicObject checkValidReportBill(long billId, long taskId) {
        // Finds another bill of the same task whose billstatus is not "F".
        QFilter qFilter = new QFilter("researchtask", "=", taskId);
        qFilter.and(new QFilter("billstatus", "!=", "F"));
        // A billId of 0 (an unsaved bill) adds no self-exclusion, so any non-"F" bill of the task
        // matches.
        if (billId != 0) {
            qFilter.and(new QFilter("id", "!=", billId));
        }
        // Returns one match with only id and billstatus, or nothing when none exist.
        return REPORTAPPRHELPER.queryOne("id,billstatus", qFilter.toArray());
    }

    public void initAttachmentTotal(IFormView view) {
        // Skipped for new bills; otherwise each row's attachment label is refreshed from current
        // counts.
        if (OperationStatus.ADDNEW.getValue() != view.getFormShowParameter().getStatus().getValue()) {
            DynamicObjectCollection rseEntity = view.getModel().getEntryEntity("rserentity");
            List<String> researcherIdList = rseEntity.stream()
                    .map(dy -> dy.getString("researcher.id"))
                    .collect(Collectors.toList());
            if (researcherIdList.isEmpty()) {
                return;
            }
            Map<Long, Long> attNumberMap = ATTACHMENT_SERVICE.getAttNumberMap(
                    researcherIdList, "3");
            rseEntity.forEach(entity -> {
                        Long attachmentNum = Optional.ofNullable(attNumberMap.get(entity.getLong("researcher.id")))
                                .orElse(0L);
                        String attName = ResManager.loadKDString(
                                "附件%s", "ReportApprDomainService_1",
                                "sihc-soebs-business", attachmentNum);
                        // Labels are written straight into the row objects.
                        entity.set("attachment", attName);
                    }
            );
            if (rseEntity.size() > 0) {
                // Resets the changed flag so the computed labels alone do not mark the form
                // modified.
                view.getModel().setDataChanged(false);
            }
        }
    }

    /**
     * 是否控制字段隐藏
     */
    public void setFieldVisible(long researchTaskId, IFormView view) {
        // With no task (id 0) only the "bakrecominfo" field is hidden.
        if (researchTaskId == 0) {
            view.setVisible(Boolean.FALSE, "bakrecominfo");
        } else {
            DynamicObject researchTask = new HRBaseServiceHelper("soebs_researchtask").queryOne(researchTaskId);
            DynamicObject researchPlanObj = researchTask.getDynamicObject("researchplan");
            // Both the button and the field are hidden only when all three plan flags are false;
            // for example baktraininfo false, bakrecominfo false, bakapply true keeps them
            // visible.
            if (!(researchPlanObj.getBoolean("baktraininfo") | researchPlanObj.getBoolean("bakrecominfo")
                | researchPlanObj.getBoolean("bakapply"))) {
                view.setVisible(Boolean.FALSE, "btnbakrecominfo", "bakrecominfo");
            }
        }
    }

    /**
     * 批量删除附件
     */
    public void batchRemoveAttach(String formKey,List<Object> taskResearcherIds){
        // Passes the form key and ids straight to AttachmentServiceHelper.batchRemove.
        AttachmentServiceHelper.batchRemove(formKey,taskResearcherIds);
    }

    /**
     * 校验呈报单位字段改变的有效性
     */
    public void changedReportOrg(IFormView view, PropertyChangedArgs args) {
        // Only the first change set entry is read, and its old value is treated as a
        // DynamicObject.
        Object oldValue = args.getChangeSet()[0].getOldValue();
        DynamicObjectCollection rseEntity = view.getModel().getEntryEntity("rserentity");
        //情况1：避免回滚操作回触此方法
        String rollbackAdminOrg = view.getPageCache().get(ROLLBACK_REPORT_ORG_CACHE);
        // The confirm appears only when rows exist and no rollback is in progress; changing the
        // org on an empty entry needs no confirmation.
        if (!rseEntity.isEmpty() && rollbackAdminOrg == null) {
            String orgId = oldValue != null ? ((DynamicObject) oldValue).getString("id") : "0";
            //情况2：记录原值，取消时回滚
            view.getPageCache().put(REPORT_ORG_OLD_VALUE_CACHE, orgId);
            view.showConfirm(ResManager
                            .loadKDString("切换“呈报单位”将清除已添加的呈报人员信息，是否继续操作？", "ResearcherDomainService_5",
                                    "sihc-soebs-business"),
                    MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CHANGE_REPORT_ORG_CALL_BACK));
        }

        // The flag from a Cancel is consumed here, so the next real change is checked again.
        if (rollbackAdminOrg != null) {
            view.getPageCache().remove(ROLLBACK_REPORT_ORG_CACHE);
        }
    }

    /**
     * 清除调研人员分录数据
     */
    @ExcludeGeneratedReport
    public void callBackClearResrEntity(IFormView view, MessageBoxClosedEvent messageBoxClosedEvent) {
        // On "Yes", rows whose researcher has reportapprid 0 were never tied to a bill and are
        // deleted as temporary researchers; then every row is removed. Example: reportapprid 0, 0,
        // 123 deletes two researchers and clears all three rows.
        if ("Yes".equals(messageBoxClosedEvent.getResultValue())) {
            DynamicObjectCollection rserEntity = view.getModel().getEntryEntity("rserentity");
            List<Long> noAssociationIds = rserEntity.stream().filter(dy -> dy.getLong("researcher.reportapprid") == 0)
                    .map(dy -> dy.getLong("researcher.id"))
                    .collect(Collectors.toList());
            if (!noAssociationIds.isEmpty()) {
                //清除没有关联过呈报关联字段的调研人员
                RESEARCHER_DOMAINSERVICE.deleteTempResearchers(noAssociationIds);
            }
            view.getModel().deleteEntryData("rserentity");
        } else if ("Cancel".equals(messageBoxClosedEvent.getResultValue())) {
            // The flag must be cached before setValue, because restoring reportorg fires the
            // property change again and would otherwise raise a second confirm.
            view.getPageCache().put(ROLLBACK_REPORT_ORG_CACHE, "rollBack");
            view.getModel().setValue("reportorg", view.getPageCache().get(REPORT_ORG_OLD_VALUE_CACHE));
        }
    }
}
