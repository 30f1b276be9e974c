/*
 * Turns selected research plans into research tasks and researcher records, updates researcher
 * survey status for given tasks, and looks up user ids for person ids through a remote HR service.
 * startResearchPlan builds one task for each scope row of each plan and, for that task, one
 * researcher for each listed employee whose position data can be resolved. It saves all tasks
 * first, then all researchers, and finally marks the plans as issued. The domain and query
 * services are fetched once per instance from ServiceFactory and shared by all methods.
 */
package kd.sihc.soebs.business.application.service.bakcadre;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.id.ID;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.business.application.external.SihcEmpPosOrgRelService;
import kd.sihc.soebs.business.domain.appointeditor.AppointExternalService;
import kd.sihc.soebs.business.domain.bakcadre.ResearchPlanDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearchTaskDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.queryservice.ResearcherQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

import org.apache.commons.lang3.ObjectUtils;

/**
 * @Description 研究计划、发起事务性业务的应用服务类
 */
public class ResearchApplicationService {

    /**
     * Each persistence and query step in this class goes through these four service instances,
     * obtained when the application service is constructed.
     */
    private final ResearchPlanDomainService researchPlanDomainService = ServiceFactory.getService(ResearchPlanDomainService.class);
    private final ResearchTaskDomainService researchTaskDomainService = ServiceFactory.getService(ResearchTaskDomainService.class);
    private final ResearcherDomainService researcherDomainService = ServiceFactory.getService(ResearcherDomainService.class);
    private final ResearcherQueryService researcherQueryService = ServiceFactory.getService(ResearcherQueryService.class);

    /**
     * 下发任务，发起事务
     * @param planIds 下发任务的计划id集合
     * @param recipients 计划的指定接收人
     */
    public void startResearchPlan(List<Long> planIds, Map<Long,List<Long>> recipients){
        // 根据目标id查询下发的研究计划
        DynamicObject[] planDetails = researchPlanDomainService.queryResearchPlanDetail(planIds);

        // 生成研究任务集合，研究员集合
        List<DynamicObject> researchTaskList = new ArrayList<>(2);
        // Both lists collect results across every plan and every scope row, so each kind of entity
        // is saved in a single batch call after the loops.
        List<DynamicObject> researcherList = new ArrayList<>(2);

        for (DynamicObject planDetail : planDetails) {
            // 获取研究计划详情，包含了多个研究范围，生成几个研究任务
            DynamicObjectCollection replanentry = planDetail.getDynamicObjectCollection("replanentry");

            // Each row of replanentry yields exactly one task. A plan with no rows produces no
            // task or researcher but is still marked as issued below.
            for (DynamicObject adminOrgEntry : replanentry) {
                // 获取行政组织
                DynamicObject adminOrg = adminOrgEntry.getDynamicObject("adminorg");
                // 生成研究任务的实体
                DynamicObject emptyTask = researchTaskDomainService.generateEmptyResearchTaskDynamicObject();
                // 研究范围赋值
                emptyTask.set("adminorg", adminOrg);
                // 拷贝字段
                HRDynamicObjectUtils.copy(planDetail, emptyTask);
                // 关联到研究计划单据
                emptyTask.set("researchplan", planDetail.getLong("id"));
                // The id is assigned here, after the field copy. Each researcher built below reads
                // it back to link itself to this task.
                emptyTask.set("id", ID.genLongId());
                // 单据编号，可使用信息库编码规则
                emptyTask.set("number", CodeRuleServiceHelper.getNumber("soebs_researchtask", emptyTask, null));
                // 任务状态
                emptyTask.set("taskstatus", "0");

                // 初始化研究任务表单格式
                boolean researchmeet = planDetail.getBoolean("researchmeet");
                boolean researchtalk = planDetail.getBoolean("researchtalk");
                boolean personfilereview = planDetail.getBoolean("personfilereview");
                // Builds a comma-delimited code list with leading and trailing commas. For
                // example, meeting and file review enabled give ",0,2,", and none enabled gives
                // ",".
                StringBuilder formatId = new StringBuilder();
                formatId.append(",");
                // The comparison against Boolean.TRUE.booleanValue() is a plain primitive boolean
                // test, so the code is appended only when the flag is true.
                if (Boolean.TRUE.booleanValue() == researchmeet) {
                    formatId.append("0,");
                }
                if (Boolean.TRUE.booleanValue() == researchtalk) {
                    formatId.append("1,");
                }
                if (Boolean.TRUE.booleanValue() == personfilereview) {
                    formatId.append("2,");
                }
                emptyTask.set("researchformatid", formatId.toString());

                // 初始化研究任务报告内容
                boolean baktraininfo = planDetail.getBoolean("baktraininfo");
                boolean bakrecominfo = planDetail.getBoolean("bakrecominfo");
                boolean bakapply = planDetail.getBoolean("bakapply");
                boolean baksurvey = planDetail.getBoolean("baksurvey");
                // Same delimited format as the research format. For example, training info and
                // survey enabled give ",0,3,".
                StringBuilder reportContent = new StringBuilder();
                reportContent.append(",");
                if (Boolean.TRUE.booleanValue() == baktraininfo) {
                    reportContent.append("0,");
                }
                if (Boolean.TRUE.booleanValue() == bakrecominfo) {
                    reportContent.append("1,");
                }
                if (Boolean.TRUE.booleanValue() == bakapply) {
                    reportContent.append("2,");
                }
                if (Boolean.TRUE.booleanValue() == baksurvey) {
                    reportContent.append("3,");
                }
                emptyTask.set("reportcontent", reportContent.toString());

                // Operator and time record the current request user and the moment of issuing,
                // stamped separately on each task.
                emptyTask.set("operator", RequestContext.get().getCurrUserId());
                emptyTask.set("operatetime", new Date());

                // 其实就是研究计划中“研究人员”卡片的数据
                DynamicObjectCollection replanentity = adminOrgEntry.getDynamicObjectCollection("replanentity");

                // 设置研究人员信息，跟随研究计划制定的
                DynamicObjectCollection emptyTaskResearchers = emptyTask.getDynamicObjectCollection("researcher");
                // Adds one researcher row per employee row in the scope, storing the employee
                // object itself as the base data value.
                replanentity.forEach(obj -> {
                    DynamicObject dynamicObject = emptyTaskResearchers.addNew();
                    dynamicObject.set("fbasedataid", obj.getDynamicObject("employee"));
                });

                // 指定接收人员，需要判断属于哪个行政组织
                DynamicObjectCollection recipient = emptyTask.getDynamicObjectCollection("recipient");
                // The whole recipients map is scanned for every scope row, and the unboxed key is
                // compared by value with the org id. Only the matching org's ids are added, so
                // orgs absent from the map get no recipients.
                for (Map.Entry<Long, List<Long>> entry : recipients.entrySet()) {
                    if (adminOrg.getLong("id") == entry.getKey()) {
                        List<Long> value = entry.getValue();
                        for (Long baseDataId : value) {
                            DynamicObject dynamicObject = recipient.addNew();
                            dynamicObject.set("fbasedataid_id", baseDataId);
                        }
                    }
                }

                // The task is queued before its researchers are built, so it is saved even if none
                // of its employees yield a researcher.
                researchTaskList.add(emptyTask);
                /* 下面为生成研究员数据，每个研究范围下生成研究员数据 */
                // 获取【研究范围】下【研究人员】的员工id
                List<Long> needAddPersonEmpIds = replanentity.stream()
                        .map(dynamicObject -> dynamicObject.getLong("employee_id")).collect(Collectors.toList());

                // 获取员工基本信息
                DynamicObject[] needAddPersonMainPos = SihcEmpPosOrgRelService.getInstance().queryMainPosByEmployee(Lists.newArrayList(needAddPersonEmpIds));
                // Keyed by employee id; if the query returns several positions for one employee,
                // the first is kept.
                Map<Long, DynamicObject> needAddEmpPosMap = Arrays.stream(needAddPersonMainPos).collect(Collectors.toMap(o -> o.getLong("employee_id"), o -> o, (k1, k2) -> k1));

                // 获取待添加研究员人员的领导干部服务经历
                List<Long> needAddPersonIds = Arrays.stream(needAddPersonMainPos).map(o -> o.getLong("person_id")).collect(Collectors.toList());
                // Service-length rows are looked up by the person ids from the main positions and
                // keyed by person id, again keeping the first duplicate.
                DynamicObject[] needAddPersonservicelength = AppointExternalService.queryPersonServiceLength(needAddPersonIds);
                Map<Long, DynamicObject> needAddPersonLengthMap = Arrays.stream(needAddPersonservicelength).collect(Collectors.toMap(pel -> pel.getLong("person_id"), pel -> pel, (k1, k2) -> k1));

                for (DynamicObject employeeDynamicObject : replanentity) {
                    DynamicObject mainPos = needAddEmpPosMap.get(employeeDynamicObject.getLong("employee_id"));
                    // When an employee has no main position, both arguments may be null, and the
                    // creation call decides what to return.
                    DynamicObject serviceLength = mainPos == null ? null : needAddPersonLengthMap.get(mainPos.getLong("person_id"));

                    DynamicObject researcher = researcherDomainService.createResearcherObjectByEmployeeId(mainPos, serviceLength);

                    // Employees for whom no researcher object comes back are skipped silently, so
                    // a task can have fewer researchers than listed employees.
                    if(!ObjectUtils.isEmpty(researcher)){
                        // 补充其他数据的赋值
                        researcher.set("id",ID.genLongId() );
                        // 报告内容
                        researcher.set("baktraininfo", baktraininfo);
                        researcher.set("bakrecominfo", bakrecominfo);
                        researcher.set("bakapply", bakapply);
                        researcher.set("baksurvey", baksurvey);
                        // 研究形式
                        researcher.set("researchmeet", researchmeet);
                        researcher.set("researchtalk", researchtalk);
                        researcher.set("personfilereview", personfilereview);

                        // Links the researcher to both the plan and the task id assigned above,
                        // and copies the plan's group leader.
                        researcher.set("researchplan", planDetail.getLong("id"));
                        researcher.set("researchtask", emptyTask.getLong("id"));
                        researcher.set("groupleader", planDetail.get("groupleader"));

                        DynamicObjectCollection groupmember = researcher.getDynamicObjectCollection("groupmember");
                        DynamicObjectCollection planGroupMember = planDetail.getDynamicObjectCollection("groupmember");
                        // Every plan group member is copied into each researcher's own group
                        // member collection, so members are duplicated per researcher rather than
                        // shared.
                        planGroupMember.forEach((dym) -> {
                            DynamicObject newMember = groupmember.addNew();
                            newMember.set("fbasedataid", dym.getDynamicObject("fbasedataid"));
                        });

                        // Researchers created by issuing a plan always get source "0" and the
                        // research flag "1".
                        researcher.set("personsource", "0");
                        researcher.set("ifresearch", "1");
                        researcherList.add(researcher);
                    }
                }
            }

        }
        // 保存研究任务单据
        researchTaskDomainService.saveResearchTasks(researchTaskList);
        // 保存研究员
        researcherDomainService.saveResearchers(researcherList);

        // 修改研究计划的下发状态
        for (DynamicObject planDetail : planDetails) {
            // Plans are marked issued only after both batch saves have been called, with
            // filestatus "1" and a fresh operator and time.
            planDetail.set("filestatus", "1");
            planDetail.set("operatetime", new Date());
            planDetail.set("operator",RequestContext.get().getCurrUserId());
        }
        // The cloned array is a shallow copy: the list holds the same plan objects modified above.
        researchPlanDomainService.updatePlans(Arrays.asList(planDetails.clone()));

    }

    /**
     * 根据研究任务的id，修改研究员的任务状态
     * @param taskIds 研究任务id的集合
     * @param surveryStatus 任务状态
     */
    public void updateResearcherTaskStatusByTaskIds(List<Long> taskIds, String surveryStatus){
        // An empty id list returns without querying or updating anything; a null list is not
        // checked.
        if(taskIds.isEmpty()){
            return;
        }
        DynamicObject [] researchersSurveryStatusByTask =  researcherQueryService.queryResearchersSurveryStatusByTask(taskIds);
        // Every researcher returned for the tasks gets the same status value, and all of them are
        // written back in one update call.
        if(!HRObjectUtils.isEmpty(researchersSurveryStatusByTask)){
            List<DynamicObject> objects = Lists.newArrayListWithExpectedSize(researchersSurveryStatusByTask.length);
            Arrays.stream(researchersSurveryStatusByTask).forEach(dynamicObject -> {
                dynamicObject.set("surverystatus",surveryStatus);
                objects.add(dynamicObject);
            });
            researcherDomainService.updateResearchers(objects);
        }

    }

    /**
     * 根据人员的id，查询对应人员在user体系的用户id
     * @param personIdSet 人员id的集合
     * @return Map<Long, Long> key-值为 person_id 表的id；value-值为 user_id 表的data主键
     */
    public Map<Long, Long> getPerSysIdMap(Set<Long> personIdSet) {
        // A null input yields null rather than an empty map, so callers must handle both.
        if (personIdSet != null) {
            Map<Long, Long> perSysMap = new HashMap<>(personIdSet.size());
            List<Long> pIds = new ArrayList(personIdSet);
            Map<String, List<Long>> idMaps = new HashMap<>();
            idMaps.put("person", pIds);
            // The remote call receives a map whose only key, "person", holds the person ids. Its
            // result is expected to carry a "data" entry mapping each person id to a map with a
            // "user" key.
            Map<String, Map<Long, Map<String, Long>>> userMap = (Map)HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", "getUserIdByPersonInfo", new Object[]{idMaps});
            Map<Long, Map<String, Long>> userInfoMap = (Map)userMap.get("data");
            for (Long pId : pIds) {
                // If the service returns no data, an empty map is returned. Persons missing from
                // the data are left out, and a person whose entry lacks "user" maps to null.
                if (userInfoMap != null) {
                    Map<String, Long> personInfoMap = (Map)userInfoMap.get(pId);
                    if (personInfoMap != null) {
                        Long userId = personInfoMap.get("user");
                        perSysMap.put(pId, userId);
                    }
                }
            }
            return perSysMap;
        }
        return null;
    }
}
