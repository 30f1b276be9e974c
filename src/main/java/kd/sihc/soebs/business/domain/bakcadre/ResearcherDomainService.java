/*
 * Creates, fills, queries and updates records of the "soebs_researchernew" entity, and supports
 * the forms that edit them. Every read and write goes through the shared static RESEARCHER helper.
 * On import, createResearcherByEmployeeId builds a record from the employee's main position,
 * person base info and service length. initOtherInfo then walks the imported JSON rows, and its
 * init helpers fill only fields still empty, so for a single-value field the first row that
 * supplies it wins. saveResearchResult merges a research result form into the records of a task,
 * creating, updating and deleting them in that order. The remaining public methods stamp report
 * links and status pairs in batches, or validate and refresh parent form views.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.SaveAndNew;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.id.ID;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.business.application.external.SihcEmpPosOrgRelService;
import kd.sihc.soebs.business.application.external.SihcIHSPMService;
import kd.sihc.soebs.business.application.service.bakcadre.BakEmployeeApplicationService;
import kd.sihc.soebs.business.domain.appointeditor.AppointExternalService;
import kd.sihc.soebs.business.domain.attachment.AttachmentService;
import kd.sihc.soebs.business.queryservice.ResearchTaskQueryService;
import kd.sihc.soebs.business.queryservice.TobeIntoPoolFileQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.bakcadre.ResourceType;
import kd.sihc.soebs.common.enums.ReportAppr2ResearcherStatusEnum;
import kd.sihc.soebs.common.enums.bakcadre.ProcessResult;
import kd.sihc.soebs.common.enums.bakcadre.RecommendOrgType;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 调查对象服务层
 */
public class ResearcherDomainService {

    /**
     * One static helper bound to the entity key, shared by every instance; all query, save, update
     * and delete calls in this class go through it.
     */
    private static final HRBaseServiceHelper RESEARCHER = HRBaseServiceHelper.create("soebs_researchernew");

    /**
     * Used only by createResearcherObjectByEmployeeId, to read the person's primary file and take
     * its org as the researcher's managing org.
     */
    private final SihcIHSPMService sihcIHSPMService = ServiceFactory.getService(SihcIHSPMService.class);

    /**
     * Obtained from the service factory when each instance is built.
     */
    private final ResearchTaskQueryService researchTaskQueryService =
            ServiceFactory.getService(ResearchTaskQueryService.class);

    /**
     * Used only by saveResearchResult, to read the plan whose bak* flags are copied onto newly
     * added researchers.
     */
    private final ResearchPlanDomainService researchPlanDomainService =
            ServiceFactory.getService(ResearchPlanDomainService.class);

    private static final Log LOG = LogFactory.getLog(ResearcherDomainService.class);

    /**
     * Returns a new, unsaved and empty entity object; callers fill it and then save it themselves,
     * or hand it back to a caller that saves it.
     */
    public DynamicObject generateResearcher() {
        return RESEARCHER.generateEmptyDynamicObject();

    }

    /**
     * Returns the result of RESEARCHER.saveOne for the built record, or null when the employee has
     * no main position. formObject must expose "org.id", because that value, not the main
     * position, becomes the managing org. jsonObjectList must be non-null, since initOtherInfo
     * iterates it.
     */
    public Object createResearcherByEmployeeId(Long employeeId, List<JSONObject> jsonObjectList,
                                               DynamicObject formObject) {
        // 查询人员的主任职
        DynamicObject[] queryMainPosByEmployees = SihcEmpPosOrgRelService.getInstance()
                .queryMainPosByEmployee(Lists.newArrayList(employeeId));

        if (!ArrayUtils.isEmpty(queryMainPosByEmployees)) {
            // When the service returns several main positions, only the first is used.
            DynamicObject mainPos = queryMainPosByEmployees[0];

            DynamicObject researcher = generateResearcher();
            // The main position must carry a person reference; getLong on a missing one would
            // throw before anything is saved.
            long personId = mainPos.getDynamicObject("person").getLong("id");
            // 查询人员像档基础信息
            Map<String, Object> personMap =
                    (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService",
                            "getPersonBaseInfo", new Object[] {personId});

            // 性别
            researcher.set("gender", personMap.get("gender_id"));
            // 工作地点
            if (mainPos.containsProperty("workplace")
                    && !HRObjectUtils.isEmpty(mainPos.getDynamicObject("workplace"))) {
                // worklocation is only filled when the main position both has a workplace property
                // and that reference is non-empty; otherwise the field keeps its default.
                researcher.set("worklocation", mainPos.getDynamicObject("workplace").getString("name"));
            }

            // 累计从业年限、人员状态
            List<Long> longs = Collections.singletonList(personId);
            DynamicObject[] servicelength = AppointExternalService.queryPersonServiceLength(longs);
            // Service length is optional: with no row returned, both seniority and empstatus stay
            // at their defaults.
            if (ArrayUtils.isNotEmpty(servicelength)) {
                // The length string is parsed as a BigDecimal, so a null or non-numeric value
                // throws NumberFormatException at this point.
                BigDecimal decimal = new BigDecimal(servicelength[0].getString("servicelength"));

                // ROUND_DOWN truncates toward zero at one decimal, e.g. "12.78" becomes "12.7" and
                // "5" becomes "5.0". The value is stored as a string here, while
                // createResearcherObjectByEmployeeId stores the BigDecimal itself.
                researcher.set("seniority", decimal.setScale(1, BigDecimal.ROUND_DOWN).toString());
                researcher.set("empstatus", servicelength[0].getDynamicObject("laborreltype"));

            }

            // 姓名、人员编码
            researcher.set("fullname", mainPos.getString("person.name"));
            researcher.set("fullnumber", mainPos.getString("person.number"));
            // 任职经历信息相关
            researcher.set("company", mainPos.get("company"));
            researcher.set("employee", mainPos.get("employee"));// 人员
            researcher.set("depemp", mainPos.get("depemp"));// 部门人员
            // 调查对象的组织为填写信息时选择的组织
            researcher.set("org", formObject.get("org.id"));// 管理组织
            researcher.set("adminorg", mainPos.get("adminorg"));// 行政组织
            researcher.set("position", mainPos.get("position"));// 职位
            researcher.set("job", mainPos.get("job"));// 职务
            researcher.set("stposition", mainPos.get("stdposition"));// 标准岗位

            researcher.set("name", mainPos.getString("person.name"));
            // The coding rule receives the partly filled researcher, so this call has to stay
            // after the fields above are set.
            researcher.set("number", CodeRuleServiceHelper.getNumber("soebs_researchernew", researcher, null));
            // "B" is one of the four statuses (A, B, D, E) that the in-way checks below count as
            // in progress, so an imported researcher blocks its employee from being picked again.
            researcher.set("surverystatus", "B");// 已导入
            researcher.set("status", "A");// 初始化
            // Creator and modifier are written as id 0 rather than as the current user.
            researcher.set("creator", 0L);// 创建人默认为0
            researcher.set("modifier", 0L);// 修改人默认为0
            Date date = new Date();// 创建时间、修改时间默认执行时时间
            researcher.set("createtime", date);
            researcher.set("modifytime", date);
            // A researchresult of "3" is outside the "0"/"1" values that queryHasResultResOfTaskId
            // and getTaskResearcher4Appr select, so imported records are not returned by those
            // queries.
            researcher.set("researchresult", "3");// 历史
            researcher.set("enable", "1");// 设置有效
            // Preset to "1"; initBakSurvey can only set it to "1" again, so on this path it stays
            // "1" whatever the imported rows hold.
            researcher.set("baksurvey", "1");// 默认有结果

            // 基础数据加载完毕->筛选拓展字段

            // 培养教育信息,推荐信息,任用情况,考察结果，
            // 晋升分享（其他）信息,其他信息->来自于导入的excel数据
            initOtherInfo(researcher, jsonObjectList);
            // 保存 调查对象
            return RESEARCHER.saveOne(researcher);
        } else {
            // No main position means nothing is built or saved, and the caller gets null instead
            // of a save result.
            return null;
        }

    }

    /**
     * 初始化调查对象其他信息
     * 
     * @param researcher
     * @param jsonObjectList
     */
    private void initOtherInfo(DynamicObject researcher, List<JSONObject> jsonObjectList) {
        // 培养教育信息、推荐信息、其他
        DynamicObjectCollection trainInfoCollection = researcher.getDynamicObjectCollection("traininfo");// 培养教育信息
        // Both collections are read from the researcher itself, so rows the helpers add land
        // directly in the record that is saved afterwards. bakapply is reset to "0" before the
        // loop and turned to "1" by the first row carrying an appdate.
        DynamicObjectCollection recommendInfoEntity = researcher.getDynamicObjectCollection("recominfo");// 推荐信息

        // 准备初始化bakapply信息
        researcher.set("bakapply", "0");
        // 简历上的工作经历0-1
        // 任用情况0-1
        // 简历上的教育经历0-1
        // 自定义简历0
        for (int i = 0; i < jsonObjectList.size(); i++) {
            // 培养教育信息 0-N
            // traintarget traintargetdesc trainmeasure traindesc
            // 将excel上的信息作为一条初始化一条信息
            initTrainEntityInfo(jsonObjectList, i, trainInfoCollection, researcher);

            // 推荐意见 recomorgtype recomorgtext recomer recomerout recomeva
            // recomdate
            // 推荐意见 rated 0-N
            initRecommendEntityInfo(jsonObjectList, i, recommendInfoEntity, researcher);

            // 简历上的工作经历
            // 任用情况
            // appdate|appatch
            Date appDate = jsonObjectList.get(i).getDate("appdate");
            // Only the first non-null appdate is kept. For rows whose appdate values are null, D1
            // and D2, appdate becomes D1, and bakapply is set to "1" together with it.
            if (appDate != null && researcher.getDate("appdate") == null) {
                researcher.set("appdate", appDate);
                researcher.set("bakapply", "1");
            }

            // 考察结果
            // 调查预谈
            // 民主测评
            // 个人事项报告
            initBakSurvey(jsonObjectList, i, researcher);
            // 组织考察小组
            // 考察结论
            // 组织意见
            // 重新考察说明
            initBakReport(jsonObjectList, i, researcher);
        }

    }

    /**
     * 考察结果-考察小组
     * 
     * @param jsonObjectList
     * @param i
     * @param researcher
     */
    private void initBakReport(List<JSONObject> jsonObjectList, int i, DynamicObject researcher) {
        // 考察小组-考察小组组长
        JSONObject groupleader = jsonObjectList.get(i).getJSONObject("groupleader");
        // The leader is taken only while the researcher's leader id is still 0, so the first row
        // that names one wins and later rows are ignored.
        if (groupleader != null && groupleader.containsKey("id")
                && researcher.getLong("groupleader") == Long.valueOf(0)) {
            researcher.set("groupleader", groupleader.getLong("id"));
        }
        // 考察小组-考察小组成员
        JSONArray groupmember = jsonObjectList.get(i).getJSONArray("groupmember");
        // Members come only from the first row that lists any, and only while the researcher's
        // member collection is still empty. A later row with different members adds nothing.
        if (groupmember != null && groupmember.size() > 0 && researcher.getDynamicObjectCollection("groupmember")
                .isEmpty()) {
            DynamicObjectCollection groupMemberCollection = researcher.getDynamicObjectCollection("groupmember");
            for (Object groupObj : groupmember) {
                DynamicObject groupItem = groupMemberCollection.addNew();
                // Each array element must be a JSON object with an "id"; other element types fail
                // the cast.
                groupItem.set("fbasedataid", ((JSONObject) groupObj).getLong("id"));
            }
            researcher.set("groupmember", groupMemberCollection);
        }
        // 考察结论 考察结果 researchresult
        String researchresult = jsonObjectList.get(i).getString("researchresult");
        // The text is mapped through ProcessResult.getEnum and its code is stored, so the imported
        // value must be one that enum accepts. The result lands in researchconclusion, not in
        // researchresult, which keeps the "3" set earlier.
        if (StringUtils.isNotEmpty(researchresult) && StringUtils.isEmpty(researcher.getString("researchconclusion"))) {
            researcher.set("researchconclusion", ProcessResult.getEnum(researchresult).code);
        }
        // 组织意见
        String groupopinion = jsonObjectList.get(i).getString("groupopinion");
        // Like the other text fields, the group opinion is written only when the row has a value
        // and the researcher's field is still empty.
        if (StringUtils.isNotEmpty(groupopinion) && StringUtils.isEmpty(researcher.getString("groupopinion"))) {
            researcher.set("groupopinion", groupopinion);
        }

        // 重新考察说明
        String rereportdesc = jsonObjectList.get(i).getString("rereportdesc");
        if (StringUtils.isNotEmpty(rereportdesc) && StringUtils.isEmpty(researcher.getString("rereportdesc"))) {
            researcher.set("rereportdesc", rereportdesc);
        }
    }

    /**
     * 初始化 调查预谈 民主测评 党风廉签/个人事项报告
     * 
     * @param jsonObjectList
     * @param i
     * @param researcher
     */
    private void initBakSurvey(List<JSONObject> jsonObjectList, int i, DynamicObject researcher) {
        // hasData marks that this row filled any survey field. The other three flags mark which of
        // the three sections received data. They are local, so each call reflects only its own
        // row.
        boolean hasData = false;
        boolean hasresearchmeet = false;
        boolean hasResearchtalk = false;
        boolean hasPersonfilereview = false;

        // 调查预谈 调查预谈-商谈主题
        String remeetSubjcet = jsonObjectList.get(i).getString("remeetsubjcet");
        // First non-empty value wins. If row 0 has no subject and row 1 has "X", the subject
        // becomes "X" during row 1, and only that call raises hasresearchmeet.
        if (StringUtils.isNotEmpty(remeetSubjcet) && StringUtils.isEmpty(researcher.getString("remeetsubjcet"))) {
            researcher.set("remeetsubjcet", remeetSubjcet);
            hasData = true;
            hasresearchmeet = true;
        }
        // 调查预谈-预谈时间
        Date remeetTime = jsonObjectList.get(i).getDate("remeettime");
        // Dates follow the same rule, checked with null instead of empty: a date is taken only
        // while the researcher's date is still null.
        if (remeetTime != null && researcher.getDate("remeettime") == null) {
            researcher.set("remeettime", remeetTime);
            hasData = true;
            hasresearchmeet = true;
        }
        // 调查预谈-预谈地点
        String remeetLocation = jsonObjectList.get(i).getString("remeetlocation");
        if (StringUtils.isNotEmpty(remeetLocation) && StringUtils.isEmpty(researcher.getString("remeetlocation"))) {
            researcher.set("remeetlocation", remeetLocation);
            hasData = true;
            hasresearchmeet = true;
        }
        // 调查预谈-调查结论
        String remeetConclusion = jsonObjectList.get(i).getString("remeetconclusion");
        if (StringUtils.isNotEmpty(remeetConclusion) && StringUtils.isEmpty(researcher.getString("remeetconclusion"))) {
            // Conclusion text is converted to a ProcessResult code before storing, the same way as
            // talkopinion and reviewopinion below.
            researcher.set("remeetconclusion", ProcessResult.getEnum(remeetConclusion).code);
            hasData = true;
            hasresearchmeet = true;
        }
        // 调查预谈-结论说明
        String remeetilluStrate = jsonObjectList.get(i).getString("remeetillustrate");
        if (StringUtils.isNotEmpty(remeetilluStrate) && StringUtils.isEmpty(researcher.getString("remeetillustrate"))) {
            researcher.set("remeetillustrate", remeetilluStrate);
            hasData = true;
            hasresearchmeet = true;
        }
        // 民主测评 民主测评-测评日期
        Date talkdate = jsonObjectList.get(i).getDate("talkdate");
        // The talk date counts toward the talk section flag, like the location, opinion and
        // illustration that follow.
        if (talkdate != null && researcher.getDate("talkdate") == null) {
            researcher.set("talkdate", talkdate);
            hasData = true;
            hasResearchtalk = true;
        }
        // 民主测评-测评地点
        String talkLocation = jsonObjectList.get(i).getString("talklocation");
        if (StringUtils.isNotEmpty(talkLocation) && StringUtils.isEmpty(researcher.getString("talkLocation"))) {
            researcher.set("talklocation", talkLocation);
            hasData = true;
            hasResearchtalk = true;
        }
        // 民主测评-参考意见
        String talkopinion = jsonObjectList.get(i).getString("talkopinion");
        if (StringUtils.isNotEmpty(talkopinion) && StringUtils.isEmpty(researcher.getString("talkopinion"))) {
            // The talk opinion is stored as a ProcessResult code, like the other opinions.
            researcher.set("talkopinion", ProcessResult.getEnum(talkopinion).code);
            hasData = true;
            hasResearchtalk = true;
        }
        // 民主测评-参考意见说明
        String talkillustrate = jsonObjectList.get(i).getString("talkillustrate");
        if (StringUtils.isNotEmpty(talkillustrate) && StringUtils.isEmpty(researcher.getString("talkillustrate"))) {
            researcher.set("talkillustrate", talkillustrate);
            hasData = true;
            hasResearchtalk = true;
        }
        // 党风廉签 个人事项报告-查阅日期
        Date reviewdate = jsonObjectList.get(i).getDate("reviewdate");
        if (reviewdate != null && researcher.getDate("reviewdate") == null) {
            researcher.set("reviewdate", reviewdate);
            hasData = true;
            hasPersonfilereview = true;
        }
        // 个人事项报告-查阅人
        JSONObject reviwer = jsonObjectList.get(i).getJSONObject("reviwer");
        // The reviewer is taken from the first row whose object carries an "id", and only while
        // the researcher's reviewer id is 0.
        if (reviwer != null && reviwer.containsKey("id") && researcher.getLong("reviwer") == 0) {
            researcher.set("reviwer", reviwer.getLong("id"));
            hasData = true;
            hasPersonfilereview = true;
        }
        // 个人事项报告-参考意见
        String reviewopinion = jsonObjectList.get(i).getString("reviewopinion");
        if (StringUtils.isNotEmpty(reviewopinion) && StringUtils.isEmpty(researcher.getString("reviewopinion"))) {
            // The stored review opinion is the ProcessResult code for the row's text.
            researcher.set("reviewopinion", ProcessResult.getEnum(reviewopinion).code);
            hasData = true;
            hasPersonfilereview = true;
        }
        // 个人事项报告-参考意见说明
        String reviewillustrate = jsonObjectList.get(i).getString("reviewillustrate");
        if (StringUtils.isNotEmpty(reviewillustrate) && StringUtils.isEmpty(researcher.getString("reviewillustrate"))) {
            researcher.set("reviewillustrate", reviewillustrate);
            hasData = true;
            hasPersonfilereview = true;
        }

        // These flags are only ever raised here, never cleared, so a row with no survey data
        // leaves values set by earlier rows, or by the caller, untouched.
        if (hasData) {
            researcher.set("baksurvey", "1");
        }
        if (hasresearchmeet) {
            researcher.set("researchmeet", "1");
        }
        if (hasResearchtalk) {
            researcher.set("researchtalk", "1");
        }
        if (hasPersonfilereview) {
            researcher.set("personfilereview", "1");
        }
    }

    /**
     * 初始调查对象-推荐信息
     * 
     * @param jsonObjectList
     * @param i
     * @param recommendInfoEntity
     */
    private void initRecommendEntityInfo(List<JSONObject> jsonObjectList, int i,
                                         DynamicObjectCollection recommendInfoEntity, DynamicObject researcher) {
        // Set when any recommendation field of this row has a value; it decides whether a new
        // entry is added.
        boolean hasData = false;

        // 推荐单位类型
        String recommendOrgType = (String)Optional.ofNullable(jsonObjectList.get(i).getString("recomorgtype")).orElse("");
        // A missing type is read as "", so the deduplication and the stored value below both go
        // through RecommendOrgType.getEnum with an empty string in that case.
        if (StringUtils.isNotEmpty(recommendOrgType)) {
            hasData = true;
        }
        // 推荐单位
        JSONObject recommendOrgJson = jsonObjectList.get(i).getJSONObject("recomorg");
        long recommendOrgId = 0;
        String recommendOrgName = "";
        // A referenced org takes priority over free text. With {"id":9,"name":"N"} the entry
        // stores recomorg 9 and recomorgtext "N". Without an id it stores recomorg 0 and the
        // "recomorgtext" string.
        if (recommendOrgJson != null && recommendOrgJson.containsKey("id")) {
            recommendOrgId = recommendOrgJson.getLong("id");
            recommendOrgName = recommendOrgJson.getString("name");
            hasData = true;
        } else {
            recommendOrgName =
                    (String)Optional.ofNullable(jsonObjectList.get(i).getString("recomorgtext")).orElse("");
            if (StringUtils.isNotEmpty(recommendOrgName)) {
                hasData = true;
            }
        }
        // 推荐人
        JSONObject recommends = jsonObjectList.get(i).getJSONObject("recomer");
        long recommendId = 0;
        String recommendName = "";
        // The recommender follows the same rule: with an id, recomer holds it and recomerout holds
        // the name; without one, recomer is 0 and recomerout holds the "recomerout" text.
        if (recommends != null && recommends.containsKey("id")) {
            recommendId = recommends.getLong("id");
            recommendName = recommends.getString("name");
            hasData = true;
        } else {
            recommendName = (String)Optional.ofNullable(jsonObjectList.get(i).getString("recomerout")).orElse("");
            if (StringUtils.isNotEmpty(recommendName)) {
                hasData = true;
            }
        }
        // 推荐评语
        String recommendReason = (String)Optional.ofNullable(jsonObjectList.get(i).getString("recomeva")).orElse("");
        // An evaluation text alone is enough to make the row count as data.
        if (StringUtils.isNotEmpty(recommendReason)) {
            hasData = true;
        }
        // 推荐日期
        Date recommendDate = jsonObjectList.get(i).getDate("recomdate");
        // The date alone can also make the row count as data.
        if (recommendDate != null) {
            hasData = true;
        }

        // 根据推荐信息去重
        long finalRecommendOrgId = recommendOrgId;
        // The values are copied into effectively final locals so the lambdas in the stream below
        // can read them.
        long finalRecommendId = recommendId;
        String finalRecommendOrgName = recommendOrgName;
        String finalRecommendName = recommendName;
        // A row is treated as a duplicate only when an existing entry equals it in all seven
        // fields. For example, an identical row imported twice yields one entry, while the same
        // row with a different date yields two.
        Optional<DynamicObject> matchData = recommendInfoEntity.stream()
                .filter(dy -> Objects.equals(dy.getString("recomorgtype"), RecommendOrgType.getEnum(recommendOrgType).code))
                .filter(dy -> dy.getLong("recomorg") == finalRecommendOrgId)
                .filter(dy -> Objects.equals(dy.getString("recomorgtext"), finalRecommendOrgName))
                .filter(dy -> dy.getLong("recomer") == finalRecommendId)
                .filter(dy -> Objects.equals(dy.getString("recomerout"), finalRecommendName))
                .filter(dy -> Objects.equals(dy.getString("recomeva"), recommendReason))
                .filter(dy -> Objects.equals(dy.getDate("recomDate"), recommendDate))
                .findFirst();
        // On a duplicate the method returns before touching bakrecominfo, so the flag keeps
        // whatever an earlier row set.
        if (matchData.isPresent()) {
            return;
        }
        // A new entry always sets bakrecominfo to "1". A row without data sets "0" only while the
        // collection is still empty, so an empty later row cannot clear a "1".
        if (hasData) {
            DynamicObject recommendObj = recommendInfoEntity.addNew();
            recommendObj.set("recomorgtype", RecommendOrgType.getEnum(recommendOrgType).code);
            recommendObj.set("recomorg", recommendOrgId);// 推荐单位
            recommendObj.set("recomorgtext", recommendOrgName);// 推荐单位
            recommendObj.set("recomer", recommendId);// 推荐人
            recommendObj.set("recomerout", recommendName);// 外部推荐人
            recommendObj.set("recomeva", recommendReason);// 推荐评语
            recommendObj.set("recomDate", recommendDate);// 推荐日期
            researcher.set("bakrecominfo", "1");
        } else if (recommendInfoEntity.isEmpty()) {
            researcher.set("bakrecominfo", "0");
        }

    }

    /**
     * 初始调查对象-培养教育信息分录
     * 
     * @param jsonObjectList
     * @param i
     * @param trainInfoCollection
     */
    private void initTrainEntityInfo(List<JSONObject> jsonObjectList, int i,
                                     DynamicObjectCollection trainInfoCollection, DynamicObject researcher) {
        // 拟培养目标
        JSONObject trainTargets = jsonObjectList.get(i).getJSONObject("traintarget");
        // Set when the row has a target id, a measure id or a description; without any of these no
        // entry is added.
        boolean hasData = false;
        // soebs_bacetrainpurpose
        long trainTarget = 0;
        // Target and measure are stored by id and default to 0 when the row has no object with an
        // "id".
        if (trainTargets != null && trainTargets.containsKey("id")) {
            trainTarget = trainTargets.getLong("id");
            hasData = true;
        }
        // 培养方式
        JSONObject trainMeasures = jsonObjectList.get(i).getJSONObject("trainmeasure");
        long trainMeasure = 0;
        if (trainMeasures != null && trainMeasures.containsKey("id")) {
            trainMeasure = trainMeasures.getLong("id");
            hasData = true;
        }
        // traindesc 培养预期目标描述
        String trainDesc = (String)Optional.ofNullable(jsonObjectList.get(i).getString("traindesc")).orElse("");
        // A null description becomes "", so it compares equal to entries stored with an empty
        // description.
        if (StringUtils.isNotEmpty(trainDesc)) {
            hasData = true;
        }
        // 根据培养教育信息去重
        long finalTrainMeasure = trainMeasure;
        // Copied into effectively final locals for use inside the filter lambdas.
        long finalTrainTarget = trainTarget;
        // Target id, measure id and description must all match an existing entry for the row to be
        // skipped. Two rows with target 5, measure 7 and description "A" give one entry.
        Optional<DynamicObject> matchData = trainInfoCollection.stream()
                .filter(dy -> dy.getLong("traintarget") == finalTrainTarget)
                .filter(dy -> dy.getLong("trainmeasure") == finalTrainMeasure)
                .filter(dy -> Objects.equals(dy.getString("traindesc"), trainDesc)).findFirst();
        // Returning on a match also leaves baktraininfo unchanged.
        if (matchData.isPresent()) {
            return;
        }
        // An added entry sets baktraininfo to "1"; a row with no data sets "0" only while no entry
        // exists yet.
        if (hasData) {
            DynamicObject trainInfo = trainInfoCollection.addNew();
            trainInfo.set("traintarget", trainTarget);
            trainInfo.set("trainmeasure", trainMeasure);
            trainInfo.set("traindesc", trainDesc);
            researcher.set("baktraininfo", "1");
        } else if (trainInfoCollection.isEmpty()) {
            researcher.set("baktraininfo", "0");
        }
    }
    /**
     * 创建调查对象
     *
     * @param mainPos
     * @return
     */
    public DynamicObject createResearcherObjectByEmployeeId(DynamicObject mainPos,
                                                            DynamicObject serviceLength) {
        // Builds but does not save: the caller receives the unsaved object, or null when mainPos
        // is empty, and must handle persistence and id assignment, as saveResearchResult does.
        // serviceLength may be empty, in which case seniority and empstatus stay at their
        // defaults.
        if (!HRObjectUtils.isEmpty(mainPos)) {
            DynamicObject researcher = generateResearcher();
            long personId = mainPos.getDynamicObject("person").getLong("id");
            // 查询人员像档基础信息
            Map<String, Object> personMap =
                    (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService",
                            "getPersonBaseInfo", new Object[] {personId});
            // 性别
            researcher.set("gender", personMap.get("gender_id"));

            // 工作地点
            if (mainPos.containsProperty("workplace")
                    && !HRObjectUtils.isEmpty(mainPos.getDynamicObject("workplace"))) {
                researcher.set("worklocation", mainPos.getDynamicObject("workplace").getString("name"));
            }
            // 累计从业年限、人员状态
            if (!HRObjectUtils.isEmpty(serviceLength)) {
                // A non-empty serviceLength must hold a numeric "servicelength" string, or the
                // BigDecimal constructor throws.
                BigDecimal decimal = new BigDecimal(serviceLength.getString("servicelength"));

                // Truncated to one decimal, e.g. 7.96 becomes 7.9, and stored as a BigDecimal
                // rather than a string.
                researcher.set("seniority", decimal.setScale(1, BigDecimal.ROUND_DOWN));
                researcher.set("empstatus", serviceLength.getDynamicObject("laborreltype"));
            }
            // 姓名、人员编码
            researcher.set("fullname", mainPos.getString("person.name"));
            researcher.set("fullnumber", mainPos.getString("person.number"));
            // 任职经历信息相关
            researcher.set("company", mainPos.get("company"));
            // The employee is passed as the referenced object read with getDynamicObject.
            researcher.set("employee", mainPos.getDynamicObject("employee"));// 人员
            researcher.set("depemp", mainPos.get("depemp"));// 部门人员

            // 调查对象的所属组织为档案主职任职所属组织
            DynamicObject ermanfFile = sihcIHSPMService.getPrimaryErmanfFile(personId);
            // The org is filled only when the primary file exists and exposes an org property;
            // otherwise it stays empty.
            if (!HRObjectUtils.isEmpty(ermanfFile) && ermanfFile.containsProperty("org")) {
                researcher.set("org", ermanfFile.getLong("org.id"));// 管理组织
            }

            researcher.set("adminorg", mainPos.get("adminorg"));// 行政组织
            researcher.set("position", mainPos.get("position"));// 职位
            researcher.set("job", mainPos.get("job"));// 职务
            researcher.set("stposition", mainPos.get("stdposition"));// 标准岗位

            researcher.set("name", mainPos.getString("person.name"));
            // As in createResearcherByEmployeeId, the number is requested only after the fields it
            // may depend on are filled.
            researcher.set("number", CodeRuleServiceHelper.getNumber("soebs_researchernew", researcher, null));
            // New researchers built here start at "A", which the in-way checks count as in
            // progress, and getExistingEmployee lists such records while they are unlinked.
            researcher.set("surverystatus", "A");// 初始化
            researcher.set("status", "A");
            researcher.set("creator", 0L);
            researcher.set("modifier", 0L);
            Date date = new Date();
            researcher.set("createtime", date);
            researcher.set("modifytime", date);
            researcher.set("enable", "1");// 设置有效
            // baksurvey is not set here; saveResearchResult copies it and the other bak* flags
            // from the plan.
            researcher.set("researchresult", "3");// 考察结论历史
            return researcher;
        }
        return null;
    }

    /**
     * 根据单据编号查找所有此审批表关联的调查对象 依次设置关联的报告审批表id
     * 
     * @param reportApprBillno
     */
    @Deprecated
    public void updateResearcherByReportApprBillno(String reportApprBillno, Long reportApprId) {
        // Loads only the three fields needed, sets the report id on each match, and writes them
        // back in one batch update. Nothing is written when no researcher carries the bill number.
        DynamicObject[] query = RESEARCHER.query("id,reportapprid,reportapprbillno",
            new QFilter("reportapprbillno", QCP.equals, reportApprBillno).toArray());
        if (!ArrayUtils.isEmpty(query)) {
            for (DynamicObject object : query) {
                object.set("reportapprid", reportApprId);
            }
            RESEARCHER.update(query);
        }
    }

    /**
     * Stamps both report fields onto the given objects and updates them in one call; the objects
     * must carry an id for the update to find them.
     */
    public void updateResearcherByRserentityResearcherId(DynamicObject[] researcherDyn, String reportApprBillno,
        Long reportApprId) {
        if (!ArrayUtils.isEmpty(researcherDyn)) {
            for (DynamicObject object : researcherDyn) {
                object.set("reportapprbillno", reportApprBillno);
                object.set("reportapprid", reportApprId);
            }
            RESEARCHER.update(researcherDyn);
        }
    }

    /**
     * 批量更新调查对象
     * @param researchers
     */
    public void updateResearchers(List<DynamicObject> researchers){

        // An empty list returns at once; researchers must not be null.
        if (researchers.isEmpty()) {
            return;
        }

        RESEARCHER.update(researchers.toArray(new DynamicObject[0]));
    }

    /**
     * 根据ids查询调查对象
     * @param researcherIds
     * @return
     */
    public DynamicObject[] queryResearchers(List<Long> researcherIds){
        // An empty id list returns an empty array without touching the store.
        if (researcherIds.isEmpty()) {
            return new DynamicObject[0];
        }

        return RESEARCHER.loadDynamicObjectArray(researcherIds.toArray());

    }

    /**
     * 根据id查询调查对象
     * @param researcherId
     * @return
     */
    public DynamicObject queryResearcher(Long researcherId) {
        // Loads the full record by primary key, entry collections included.
        return RESEARCHER.loadSingle(researcherId);
    }

    /**
     * 根据id查询调查对象
     *
     * @param researcherId      调查对象id
     * @return 调查对象对象
     */
    public DynamicObject queryResearchers(Object researcherId) {
        // Only the two status fields are loaded. A Long argument resolves to this overload,
        // because the other one accepts only a List.
        return RESEARCHER.queryOne("surverystatus,approvestatus",
            researcherId);
    }

    /**
     * 获取调查对象分录中存在的人员
     * 
     * @return employeeIds
     */
    public List<Long> getExistingEmployee() {
        // Lists employees of researchers still at status "A" and not yet linked to any report
        // (reportapprid 0). An employee with several such records appears once per record.
        DynamicObject[] query = RESEARCHER.query("employee.id",
            new QFilter("reportapprid", QCP.equals, 0L).and("surverystatus", QCP.equals, "A").toArray());
        return Arrays.stream(query).map(q -> q.getLong("employee.id")).collect(Collectors.toList());

    }

    /**
     * 提交后修改调查对象 设置调查对象关联的审批报告id（和编号）
     * 
     * @param researcherIds
     * @param reportApprId
     */
    public void updateReportapprWhenSubmit(List<Long> researcherIds, Long reportApprId, String reportApprBillno) {

        // Loads the listed researchers and stamps the report id and bill number on each; ids that
        // do not exist are skipped.
        DynamicObject[] query = RESEARCHER.query(
            "id,reportapprid,reportapprbillno", new QFilter("id", QCP.in, researcherIds).toArray());
        if (!ArrayUtils.isEmpty(query)) {
            for (DynamicObject newObj : query) {
                newObj.set("reportapprid", reportApprId);
                newObj.set("reportapprbillno", reportApprBillno);
            }
            RESEARCHER.update(query);
        }
    }

    /**
     * 报告审批单据提交/审批/驳回/撤销的时候修改调查对象
     * 
     * @param researcherIds
     * @param statusEnum
     */
    public void updateSurveryAndApproveStatusByReportappr(List<Long> researcherIds,
        ReportAppr2ResearcherStatusEnum statusEnum) {

        // Both statuses come from the same enum constant, so the pair written here always moves
        // together.
        DynamicObject[] query = RESEARCHER.query("id,surverystatus,approvestatus",
            new QFilter("id", QCP.in, researcherIds).toArray());

        if (!ArrayUtils.isEmpty(query)) {
            for (DynamicObject newObj : query) {
                // Survey status comes from getSurveryStatus, and the approve status on the next
                // line from getApproveStatus.
                newObj.set("surverystatus", statusEnum.getSurveryStatus());
                newObj.set("approvestatus", statusEnum.getApproveStatus());
            }
            RESEARCHER.update(query);
        }

    }

    /**
     * 报告审批单据提交修改调查对象
     * 
     * @param reportApprId
     * @param statusEnum
     */
    public void updateSurveryAndApproveStatusByReportapprId(Long reportApprId,
        ReportAppr2ResearcherStatusEnum statusEnum) {

        // The same status pair is written to every researcher linked to this report id.
        DynamicObject[] query = RESEARCHER.query("id,surverystatus,approvestatus",
            new QFilter("reportapprid", QCP.equals, reportApprId).toArray());

        if (!ArrayUtils.isEmpty(query)) {
            for (DynamicObject newObj : query) {
                // Each linked researcher receives both statuses of the enum constant.
                newObj.set("surverystatus", statusEnum.getSurveryStatus());
                newObj.set("approvestatus", statusEnum.getApproveStatus());

            }
            RESEARCHER.update(query);
        }
    }

    /**
     * 通过多个审批报告单id修改其下调查对象状态
     * 
     * @param reportApprIds
     * @param statusEnum
     */
    public void updateSurveryAndApproveStatusByReportapprIds(List<Long> reportApprIds,
        ReportAppr2ResearcherStatusEnum statusEnum) {

        // The same update as the method above, extended to several report ids.
        DynamicObject[] query = RESEARCHER.query("id,surverystatus,approvestatus",
            new QFilter("reportapprid", QCP.in, reportApprIds).toArray());

        if (!ArrayUtils.isEmpty(query)) {
            for (DynamicObject newObj : query) {
                // Each researcher linked to any of the report ids receives both statuses.
                newObj.set("surverystatus", statusEnum.getSurveryStatus());
                newObj.set("approvestatus", statusEnum.getApproveStatus());

            }
            RESEARCHER.update(query);
        }
    }

    /**
     * （撤销/驳回时）将调查对象中审批报告单id和报告单编号置空 并将调查状态进行修改
     * 
     * @param reportApprIds
     * @param statusEnum
     */
    public void discardSurveryAndApproveStatusByReportapprIds(List<Long> reportApprIds,
        ReportAppr2ResearcherStatusEnum statusEnum) {

        // Also loads the two report fields, because they are cleared in the same pass.
        DynamicObject[] query = RESEARCHER.query("id,surverystatus,approvestatus,reportapprid,reportapprbillno",
            new QFilter("reportapprid", QCP.in, reportApprIds).toArray());

        if (!ArrayUtils.isEmpty(query)) {
            for (DynamicObject newObj : query) {
                newObj.set("surverystatus", statusEnum.getSurveryStatus());
                newObj.set("approvestatus", statusEnum.getApproveStatus());
                // Unlinking sets the id to 0 and the bill number to "", the values the queries
                // elsewhere use for "not linked".
                newObj.set("reportapprid", 0L);
                newObj.set("reportapprbillno", "");

            }
            RESEARCHER.update(query);
        }

    }

    /**
     * 校验人员状态
     * 
     * @param employeeId 人员
     *
     * @return boolean
     */
    public Boolean validateInWay(Long employeeId) {
        // Only the newest record of the employee, by createtime, decides. If an older record is
        // "A" and the newest is "C", the result is false.
        DynamicObject one = RESEARCHER.queryOne("id,approvestatus,surverystatus",
            new QFilter("employee", QCP.equals, employeeId).toArray(), "createtime desc");
        // No record, or a record without the status property, counts as not in progress.
        if (!Objects.isNull(one) && one.containsProperty("surverystatus")) {
            String surveryStatus = one.getString("surverystatus");
            // A, B, D and E are the in-progress statuses; the same four are used by
            // validateEmployeesInWay, batchValidateInWayByResearchers and getAllInWayEmployees.
            return "A".equals(surveryStatus) || "B".equals(surveryStatus)
                || "E".equals(surveryStatus) || "D".equals(surveryStatus);
        } else {
            return Boolean.FALSE;
        }
    }

    /**
     * 批量校验人员状态
     *
     * @param employeeIds 人员
     * @return 正在发起动议或考察，不允许操作的人员。
     */
    public DynamicObject[] validateEmployeesInWay(List<Long> employeeIds) {
        // The four status conditions are OR-ed together here and then AND-ed with the employee
        // filter below.
        QFilter qFilter = new QFilter("surverystatus", QCP.equals, "A");
        qFilter.or("surverystatus", QCP.equals, "B");
        qFilter.or("surverystatus", QCP.equals, "E");
        qFilter.or("surverystatus", QCP.equals, "D");

        // Returns every matching record, newest first, so one employee can appear several times;
        // unlike validateInWay, older records are not ignored.
        DynamicObject[] employees = RESEARCHER.query("id,fullname,approvestatus,surverystatus,employee",
                new QFilter("employee", QCP.in, employeeIds).and(qFilter).toArray(),
                "createtime desc");

        // Callers receive the raw records and must collect the employee ids themselves.
        return employees;
    }


    /**
     * 批量判断人员是否处于发起过动议、考察动议，是否正在考察
     * @param employeeIds
     * @param currentReportId 当前id
     * @return
     */
    public Map<Long, String> batchValidateInWayByResearchers(List<Long> employeeIds, Long currentReportId) {
        // Maps employee id to person name for employees who have an in-progress researcher linked
        // to some other report.
        Map<Long, String> employeeInWays = Maps.newHashMapWithExpectedSize(16);
        // Records linked to the current report, or to no report (0), are left out, so an employee
        // is reported only for researchers tied to another report.
        DynamicObject[] objects = RESEARCHER.query("id,employee,approvestatus,surverystatus",
                new QFilter("employee.id", QCP.in, employeeIds)
                        .and(new QFilter("reportapprid", QCP.not_equals, currentReportId)
                                .and("reportapprid", QCP.not_equals, 0))
                        .toArray());
        // Several matching records for the same employee overwrite one map key, so each employee
        // appears once.
        for (DynamicObject one : objects) {
            // 动议|考察 正在进行中。动议表驳回时，调查对象的surverystatus修改为E。其它为A\B
            if (!Objects.isNull(one) && one.containsProperty("surverystatus")) {
                String surveryStatus = one.getString("surverystatus");
                if ("A".equals(surveryStatus) || "B".equals(surveryStatus)
                        || "E".equals(surveryStatus) || "D".equals(surveryStatus)) {
                    // The employee reference must be present on each matching record; its id
                    // becomes the key and its person name the value.
                    employeeInWays.put(one.getDynamicObject("employee").getLong("id"),
                            one.getDynamicObject("employee").getString("person.name"));
                }
            }
        }
        return employeeInWays;
    }

    /**
     * 获取所有的考察对象（预期）
     *
     * @return employeeIds
     */
    public Set<Long> getAllInWayEmployees() {
        // The query spans the whole entity with no employee filter, so its cost grows with the
        // table.
        DynamicObject[] query = RESEARCHER.query("id,employee,approvestatus,surverystatus", new QFilter("surverystatus", QCP.equals, "A")
                .or(new QFilter("surverystatus", QCP.equals, "B"))
                .or(new QFilter("surverystatus", QCP.equals, "E"))
                .or(new QFilter("surverystatus", QCP.equals, "D"))
                .toArray());
        Set<Long> collect = Sets.newHashSetWithExpectedSize(10);

        // Records without an employee reference are skipped before the ids are taken.
        List<Long> rEmployees = Arrays.stream(query)
                .filter(dynamicObject -> !HRObjectUtils.isEmpty(dynamicObject.getDynamicObject("employee")))
                .map(q -> q.getDynamicObject("employee").getLong("id"))
                .collect(Collectors.toList());
        // The result is a set, so an employee with several in-progress records is listed once.
        if (!rEmployees.isEmpty()) {
            collect.addAll(rEmployees);
        }

        return collect;
    }

    /**
     * 批量删除调查对象
     * @param researchers
     */
    public void deleteTempResearchers(List<Long> researchers) {
        // An empty list returns without a delete call.
        if (researchers.isEmpty()) {
            return;
        }

        // Deletes the records with these primary keys in one call.
        RESEARCHER.delete(researchers.toArray());
    }

    /**
     * 校验人员状态
     *
     * @param reportApprId 审批id
     * @return 人员id
     */
    @Deprecated
    public List<Long> validateInWayByAppFormId(Long reportApprId) {
        // Returns the employee ids of researchers linked to the report whose approvestatus is "D".
        DynamicObject[] employeeIds = RESEARCHER.query("id,employee,surverystatus",
            new QFilter("reportapprid", QCP.equals, reportApprId).and("approvestatus", QCP.equals, "D").toArray());
        // No match returns an empty list rather than null.
        if (!ArrayUtils.isEmpty(employeeIds)) {
            return Arrays.stream(employeeIds).map(employee -> employee.getDynamicObject("employee").getLong("id"))
                    .collect(Collectors.toList());
        }
        return Lists.newArrayListWithCapacity(0);
    }

    /**
     * 校验人员状态
     *
     * @param orgId orgId
     * @return 人员id
     */
    @Deprecated
    public List<Long> validateInWayByOrgId(Long orgId) {
        // The same lookup as above, keyed by managing org instead of report id.
        DynamicObject[] employeeIds = RESEARCHER.query("id,employee,surverystatus",
            new QFilter("org.id", QCP.equals, orgId).and("approvestatus", QCP.equals, "D").toArray());
        if (!ArrayUtils.isEmpty(employeeIds)) {
            // Each matching record must carry an employee reference for its id to be read.
            return Arrays.stream(employeeIds).map(employee -> employee.getDynamicObject("employee").getLong("id"))
                    .collect(Collectors.toList());
        }
        return Lists.newArrayListWithCapacity(0);
    }

    /**
     * 查询已存在的分录人员
     *
     * @return List
     */
    public List<Long> queryAlreadyExistInEntryEmployees(String billNo) {
        // An empty bill number returns an empty list without querying.
        if (StringUtils.isEmpty(billNo)) {
            return Lists.newArrayListWithCapacity(0);
        }
        // Every researcher carrying the bill number is listed, whatever its status.
        DynamicObject[] query = RESEARCHER.query(
                "id,employee", new QFilter("reportapprbillno", QCP.equals, billNo).toArray());
        // Each record must carry an employee reference for its id to be read.
        return Arrays.stream(query).map(employee -> employee.getDynamicObject("employee").getLong("id"))
                .collect(Collectors.toList());
    }

    /**
     * 批量校验人员状态
     *
     * @param employeeIds 人员
     * @return 处于流程中的人员id
     */
    @Deprecated
    public List<Long> batchValidateInWay(List<Long> employeeIds) {
        // Collects employee ids into a List without checks, so one id can be added more than once.
        List<Long> employeeInWays = Lists.newArrayListWithCapacity(10);
        DynamicObject[] objects = RESEARCHER.query("id,employee,approvestatus,surverystatus",
                new QFilter("employee", QCP.in, employeeIds).toArray());
        // Employee ids of all loaded researchers are collected to look up their pool files in one
        // call.
        List<Long> collect = Arrays.stream(objects)
                .map(one1 -> one1.getDynamicObject("employee").getLong("id")).collect(Collectors.toList());
        // The pool-file query runs once, before the loop, for all collected employees.
        DynamicObject[] toBeInPoolObjs =
                ServiceFactory.getService(TobeIntoPoolFileQueryService.class).queryFileStatusByEmployeeIds(collect);
        // An employee is added for each researcher whose approvestatus is "D". In addition, for
        // each researcher whose approvestatus is "C", every pool file with filestatus "0" adds its
        // own employee id.
        for (DynamicObject one : objects) {
            // 动议 正在进行中
            if (!Objects.isNull(one) && one.containsProperty("approvestatus")) {
                String approveStatus = one.getString("approvestatus");
                // A "D" approvestatus adds the researcher's own employee.
                if ("D".equals(approveStatus)) {
                    employeeInWays.add(one.getDynamicObject("employee").getLong("id"));
                }
                // 拟入库人员重复考察
                for (DynamicObject toBeInPoolObj : toBeInPoolObjs) {
                    // The file's employee id is added, not the researcher's, when the
                    // approvestatus is "C" and the file status is "0".
                    if (!Objects.isNull(toBeInPoolObj) && toBeInPoolObj.containsProperty("employee")) {
                        String fileStatus = toBeInPoolObj.getString("filestatus");
                        if ("C".equals(approveStatus) && "0".equals(fileStatus)) {
                            employeeInWays.add(toBeInPoolObj.getDynamicObject("employee").getLong("id"));
                        }
                    }
                }
            }
        }
        return employeeInWays;
    }


    /**
     * 数据流
     * 	第一步：根据考察任务的人员进行一一判断
     * 	1.先获取参加考察，是否参加考察状态（未考察、已考察）
     * 	2.如果未参加考察，直接将调查对象中的考察结论设置为“未参加”
     * 	3.如果考察参加，将考察成果中的信息合并设置给调查对象
     * 	4.全部还有结果则将调查对象中的考察结论设置为“有结论”
     * 	5.非任务中的人员不处理
     * 	6.临时加入的人员新增调查对象
     * 	第二步，根据分录中主键未保存人员id为0来判断是否属于任务中的人员，分别新增调查对象，根据已有的调查对象
     * @param researchResultInfo
     */
    public void saveResearchResult(DynamicObject researchResultInfo){
        // researchtask must be set on the result form; its id and researchplan_id drive every
        // lookup below.
        DynamicObject researchtaskInfo = researchResultInfo.getDynamicObject("researchtask");
        // The plan supplies the four bak* flags that are copied onto each newly added researcher.
        DynamicObject planInfo = researchPlanDomainService
                .queryResearchPlan(researchtaskInfo.getLong("researchplan_id"));
        // 考察任务下所有临时新增的调查对象
        DynamicObject[] allAddPerson = RESEARCHER.loadDynamicObjectArray(
                new QFilter("researchtask", QCP.equals, researchtaskInfo.getLong("id"))
                        .and("personsource", QCP.equals, "1").and("surverystatus", QCP.equals, "A").toArray());
        // 需要删除的人员
        List<Long> deletedPerson = new ArrayList<>(2);
        // 需要回写的人员
        List<DynamicObject> updatePersonList = new ArrayList<>(2);
        // 报送单位分录和参加考察分录
        DynamicObjectCollection inPlanEntity = researchResultInfo.getDynamicObjectCollection("inplanentity");
        // addpersonentity holds both kinds of rows. Rows with a researcher id already have a
        // record, and rows whose addresearcher_id is 0 stand for people added during the task.
        DynamicObjectCollection addPersonEntity = researchResultInfo.getDynamicObjectCollection("addpersonentity");
        // Groups in-plan researcher ids by inplanifresearch. The rows (101,"1"), (102,"0") and
        // (103,"1") give {"1":[101,103], "0":[102]}.
        Map<String, List<Long>> inPlanPersonMap = inPlanEntity.stream().collect(
                Collectors.groupingBy(dynamicObject -> dynamicObject.getString("inplanifresearch"),
                        Collectors.mapping(dynamicObject -> dynamicObject.getLong("inplanresearcher_id"), Collectors.toList())));
        // 参加考察人员 + 临时新增参与考察人员
        List<Long> addResearcher = addPersonEntity.stream()
                .filter(dynamicObject -> !HRObjectUtils.isEmpty(dynamicObject.get("addresearcher_id")))
                .map(obj -> obj.getLong("addresearcher_id"))
                .collect(Collectors.toCollection(() -> Lists.newArrayListWithCapacity(0)));

        // In-plan participants are merged with the existing added researchers, so all of them are
        // reloaded and later overwritten from the result form.
        if (!HRObjectUtils.isEmpty(inPlanPersonMap.get("1"))) {
            addResearcher.addAll(inPlanPersonMap.get("1"));
        }

        // 临时新增的分录
        List<DynamicObject> needAddPerson = addPersonEntity.stream()
                .filter(dynamicObject -> 0 == dynamicObject.getLong("addresearcher_id"))
                .collect(Collectors.toCollection(() -> Lists.newArrayListWithCapacity(0)));
        // 已存在的调查对象
        DynamicObject[] researchers = RESEARCHER.loadDynamicObjectArray(new QFilter("id", QCP.in, addResearcher).toArray());
        // Arrays.asList gives a fixed-size view; it is only iterated and copied into
        // updatePersonList, never resized.
        List<DynamicObject> researcherList = Arrays.asList(researchers);

        // 临时新增调查对象
        List<DynamicObject> needAddPersonList = new ArrayList<>(2);
        // 先获取拟新增参与考察人员人员信息
        List<Long> needAddPersonEmpIds = needAddPerson.stream().map(dynamicObject -> dynamicObject.getLong("addemployee_id"))
                .collect(Collectors.toList());
        // Main positions for all new employees are fetched in one call.
        DynamicObject[] needAddPersonMainPos = SihcEmpPosOrgRelService.getInstance()
                .queryMainPosByEmployee(Lists.newArrayList(needAddPersonEmpIds));
        // 需要新增调查对象的人员Map
        Map<Long, DynamicObject> needAddEmpPosMap = Arrays.stream(needAddPersonMainPos).collect(
                Collectors.toMap(dynamicObject -> dynamicObject.getLong("employee_id"), dynamicObject -> dynamicObject,
                        (k1, k2) -> k1));
        // 获取需要获取累计从业年限的人员信息
        List<Long> needAddPersonIds = Arrays.stream(needAddPersonMainPos)
                .map(dynamicObject -> dynamicObject.getLong("person_id")).collect(Collectors.toList());
        // 查询累计从业年限
        DynamicObject[] needAddPersonservicelength = AppointExternalService.queryPersonServiceLength(needAddPersonIds);
        // 需要新增调查对象人员信息
        Map<Long, DynamicObject> needAddPersonLengthMap = Arrays.stream(needAddPersonservicelength).collect(
                Collectors.toMap(dynamicObject -> dynamicObject.getLong("person_id"), dynamicObject -> dynamicObject,
                        (k1, k2) -> k1));
        // Each new employee must have a main position; a missing one makes the lookup on the next
        // line return null, and the getLong call on it fails.
        for (DynamicObject person : needAddPerson) {
            DynamicObject mainPos = needAddEmpPosMap.get(person.getLong("addemployee_id"));
            DynamicObject serviceLength =
                    needAddPersonLengthMap.get(needAddEmpPosMap.get(person.getLong("addemployee_id")).getLong("person_id"));
            // Returns an unsaved object, which is completed below with task, plan, id and source
            // before saving.
            DynamicObject addPerson = createResearcherObjectByEmployeeId(mainPos, serviceLength);
            addPerson.set("researchplan", researchtaskInfo.getLong("researchplan_id"));
            addPerson.set("researchtask", researchtaskInfo.getLong("id"));
            // The id is generated here so the record has a fixed key before it is saved.
            addPerson.set("id", ID.genLongId());
            addPerson.set("ifresearch", "1");
            // personsource "1" marks the record as added during the task; the deletion query at
            // the start of this method selects exactly these records.
            addPerson.set("personsource", "1");
            // The bak* flags come from the plan; assignResearchInfo ignores these four names, so
            // the copy that follows keeps the plan values.
            addPerson.set("baktraininfo", planInfo.getString("baktraininfo"));
            addPerson.set("bakrecominfo", planInfo.getString("bakrecominfo"));
            addPerson.set("bakapply", planInfo.getString("bakapply"));
            addPerson.set("baksurvey", planInfo.getString("baksurvey"));
            // The default creation time from createResearcherObjectByEmployeeId is replaced with
            // the time the entry was added on the form.
            addPerson.set("createtime", person.getDate("addcreatetime"));
            needAddPersonList.add(addPerson);
        }

        // 回写信息
        assignResearchInfo(needAddPersonList, researchResultInfo);
        // The result data is copied onto both lists before anything is saved, so the save and
        // update below write the merged values.
        assignResearchInfo(researcherList, researchResultInfo);

        // 不参加考察的人员
        List<Long> noResearchPersonIds =
                 HRObjectUtils.isEmpty(inPlanPersonMap.get("0")) ? new ArrayList<>(0) : inPlanPersonMap.get("0");
        // Researchers marked "0" are loaded in full, so their reason and description can be set.
        DynamicObject[] noResearchPerson =
                RESEARCHER.loadDynamicObjectArray(new QFilter("id", QCP.in, noResearchPersonIds).toArray());
        List<DynamicObject> noResearchPersonList = Arrays.asList(noResearchPerson);
        // Each non-participant takes ifresearch, reason type and description from its in-plan row,
        // and researchresult "2". The inner scan is linear, giving rows times entries comparisons.
        for (DynamicObject person : noResearchPersonList) {
            for (DynamicObject inplan : inPlanEntity) {
                if (person.getLong("id") == inplan.getLong("inplanresearcher_id")) {
                    person.set("ifresearch", inplan.getString("inplanifresearch"));
                    person.set("reasontype", inplan.getDynamicObject("inplanreasontype"));
                    person.set("researcherdesc", inplan.get("inplandesc"));
                    person.set("researchresult", "2");
                }
            }
        }

        // Candidates for deletion are every task researcher with personsource "1" and status "A".
        List<Long> allAddPersonIds =
                Arrays.stream(allAddPerson).map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
        // Ids still listed in the added-person entry are kept.
        List<Long> addEntityResearcherIds = addPersonEntity.stream()
                .filter(dynamicObject -> 0 != dynamicObject.getLong("addresearcher_id"))
                .map(dynamicObject -> dynamicObject.getLong("addresearcher_id")).collect(Collectors.toList());

        // A candidate whose id no longer appears in the entry is deleted. If the task holds 201
        // and 202 and the form now lists only 201, then 202 is removed.
        for (Long allAddPersonId : allAddPersonIds) {
            if (!addEntityResearcherIds.contains(allAddPersonId)) {
                deletedPerson.add(allAddPersonId);
            }
        }

        // New records are inserted first, then existing ones are updated, then dropped ones are
        // deleted; the three lists do not overlap.
        RESEARCHER.save(needAddPersonList.toArray(new DynamicObject[0]));
        updatePersonList.addAll(noResearchPersonList);
        updatePersonList.addAll(researcherList);
        // Participants and non-participants are written in a single update call.
        RESEARCHER.update(updatePersonList.toArray(new DynamicObject[0]));
        // An empty deletedPerson list gives an "in" filter with no ids.
        RESEARCHER.deleteByFilter(new QFilter("id", QCP.in, deletedPerson).toArray());

    }

    /**
     * 回写调查对象信息
     *
     * @param researchers 拟回写调查对象
     * @param researchInfo 考察成果信息
     */

    private void assignResearchInfo(List<DynamicObject> researchers, DynamicObject researchInfo) {
        // The report entry rows are matched to researchers by employee id further below.
        DynamicObjectCollection reportEntity = researchInfo.getDynamicObjectCollection("reportentity");
        for (DynamicObject researcher : researchers) {
            // The ignore set protects identity, organisation, status and bak* fields from the
            // result form. Every other field with the same name is copied across, so adding a
            // field to the result form with a researcher field name makes it overwrite the
            // researcher.
            Set<String> ignoreFields = new HashSet<>(
                    Arrays.asList("gender", "worklocation", "seniority", "empstatus", "empstatus_id", "fullname", "fullnumber",
                            "company", "employee", "employee_id", "company_id", "position_id", "job_id", "stposition_id",
                            "depemp_id", "depemp", "org", "adminorg", "adminorg_id", "position", "job", "stposition", "name",
                            "number", "surverystatus", "status", "creator", "modifier", "createtime", "modifytime", "enable",
                            "researchresult", "researchplan", "researchplan_id", "researchtask", "id", "ifresearch",
                            "personsource", "baktraininfo", "bakrecominfo", "bakapply", "baksurvey", "createtime", "org_id",
                            "gender_id"));

            // The copy is done first, so the explicit sets below take precedence over any copied
            // values of the same fields.
            HRDynamicObjectUtils.copy(researchInfo, researcher, ignoreFields);

            // Marks the researcher as participating and clears any reason type left from a "not
            // participating" decision.
            researcher.set("ifresearch", "1");
            researcher.set("reasontype", null);

            // 处理分录
            DynamicObjectCollection groupmember = researcher.getDynamicObjectCollection("groupmember");
            DynamicObjectCollection groupmemberInfo = researchInfo.getDynamicObjectCollection("groupmember");
            // Members are replaced wholesale by those of the result form; when the form has none,
            // the researcher's member field is set to null.
            if (!groupmemberInfo.isEmpty()) {
                if (!groupmember.isEmpty()) {
                    groupmember.clear();
                }
                groupmemberInfo.forEach(obj -> {
                    DynamicObject dynamicObject = groupmember.addNew();
                    // Each new row stores the base data id read from the source row's
                    // "fbasedataid_id".
                    dynamicObject.set("fbasedataid", obj.getLong("fbasedataid_id"));
                });
            } else {
                researcher.set("groupmember", null);
            }

            for (DynamicObject person : reportEntity) {
                // If several report rows carry the same employee, the last one processed
                // determines the values.
                if (researcher.getLong("employee_id") == person.getLong("reemployee_id")) {
                    researcher.set("remeetconclusion", person.get("reremeetconclusion"));
                    researcher.set("talkopinion", person.get("retalkopinion"));
                    researcher.set("reviewopinion", person.get("rereviewopinion"));
                    researcher.set("researchconclusion", person.get("reresearchresult"));
                    researcher.set("rereportdesc", person.get("redesc"));
                    // Survey status is reset to "A" for every researcher that has a report row.
                    researcher.set("surverystatus","A");
                    // A reresearchresult of "1" maps to researchresult "0"; any other value,
                    // including empty, maps to "1".
                    if ("1".equals(person.getString("reresearchresult"))) {
                        researcher.set("researchresult", "0");
                    } else {
                        researcher.set("researchresult", "1");
                    }
                }
            }

        }
    }

    /**
     * 批量保存调查对象
     * @param researchers 调查对象集合
     */
    public void saveResearchers(List<DynamicObject> researchers) {
        // Saves the whole list in one call; the list must not be null.
        RESEARCHER.save(researchers.toArray(new DynamicObject[0]));
    }

    /**
     * 人员下拉框设置人员数据范围
     *
     * @param beforeF7SelectEvent 事件
     * @param view 视图
     */
    public void employeeF7(BeforeF7SelectEvent beforeF7SelectEvent, IFormView view) {
        // Without a "reportorg" parameter the method returns at once, leaving the F7 list without
        // this method's filter.
        Object orgId = view.getFormShowParameter().getCustomParam("reportorg");
        if (orgId == null) {
            return;
        }

        // Asks for the employees in scope for the report org and the app id of this form.
        List<Long> employeeIdList =
                ServiceFactory.getService(BakEmployeeApplicationService.class).matchAuthorScopeEmployee(
                        Long.parseLong(orgId.toString()), view.getFormShowParameter().getAppId());
        // A null or empty scope result takes the else branch, which always cancels the F7.
        if (employeeIdList != null && !employeeIdList.isEmpty()) {
            // The event's show parameter is cast to ListShowParameter so filters can be added to
            // the list being opened.
            ListShowParameter param = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();

            // 获取当前传参中已选择数据id
            FormShowParameter formShowParameter = view.getFormShowParameter();
            Object selectedElementIdList = formShowParameter.getCustomParam("selectedElementIdList");
            // Excluded employees are all in-progress ones plus the ids already selected, which
            // arrive as a JSON array string such as "[11,12]".
            Set<Long> filterEmployeeIds = new HashSet<>(getAllInWayEmployees());
            if (selectedElementIdList != null && selectedElementIdList.toString().trim().length() > 0) {
                filterEmployeeIds.addAll(JSON.parseArray(selectedElementIdList.toString(), Long.class));
            }
            // removeAll changes the list returned by the service, which must therefore be mutable.
            if (filterEmployeeIds.size() > 0) {
                // 当前履职组织下要过滤之后拥有的人员
                employeeIdList.removeAll(filterEmployeeIds);

                // When exclusion leaves no one and the F7 was opened by a click, a tip is shown
                // and the F7 is cancelled. Other sources continue with an empty id list.
                if (employeeIdList.size() == 0 && "click".equals(beforeF7SelectEvent.getSourceMethod())) {
                    view.showTipNotification(ResManager.loadKDString("当前呈报单位下无人员，请切换呈报单位。",
                        "ResearcherDomainService_0", "sihc-soebs-business", new Object[0]));
                    beforeF7SelectEvent.setCancel(true);
                    return;
                }

                // 绑定人员过滤条件
                QFilter matchDataRule = new QFilter("id", "in", employeeIdList);
                QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
                QFilter initFinishFilter = new QFilter("initstatus", QCP.equals, "2");
                QFilter dataStatusFilter = new QFilter("datastatus", QCP.equals, "1");
                QFilter cFilter = new QFilter("businessstatus", QCP.equals, "1");
                QFilter lastFilter = new QFilter("hrpi_empposorgrel.businessstatus", QCP.equals, "1");
                QFilter notFindFilter = new QFilter("hrpi_empposorgrel.iscurrentversion", QCP.equals, "1");
                matchDataRule.and(currentFilter).and(initFinishFilter).and(dataStatusFilter).and(cFilter).and(lastFilter)
                        .and(notFindFilter);
                // The filter is added to the list's existing filters rather than replacing them.
                param.getListFilterParameter().getQFilters().add(matchDataRule);
            } else {
                // 绑定人员过滤条件
                QFilter matchDataRule = new QFilter("id", "in", employeeIdList);
                QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
                QFilter initFinishFilter = new QFilter("initstatus", QCP.equals, "2");
                QFilter dataStatusFilter = new QFilter("datastatus", QCP.equals, "1");
                QFilter cFilter = new QFilter("businessstatus", QCP.equals, "1");
                QFilter lastFilter = new QFilter("hrpi_empposorgrel.businessstatus", QCP.equals, "1");
                QFilter notFindFilter = new QFilter("hrpi_empposorgrel.iscurrentversion", QCP.equals, "1");
                matchDataRule.and(currentFilter).and(initFinishFilter).and(dataStatusFilter).and(cFilter).and(lastFilter)
                        .and(notFindFilter);
                // Added to the filters of the list being opened, like the branch above.
                param.getListFilterParameter().getQFilters().add(matchDataRule);
            }
        } else {
            // The tip appears only for click-opened F7s, but the F7 is cancelled for every source.
            if ("click".equals(beforeF7SelectEvent.getSourceMethod())) {
                view.showTipNotification(ResManager.loadKDString("当前呈报单位下无人员，请切换呈报单位。",
                    "ResearcherDomainService_0", "sihc-soebs-business", new Object[0]));
            }
            beforeF7SelectEvent.setCancel(true);
        }
    }

    /**
     * 初始化默认值
     *
     * @param view 视图
     */
    public void initDefaultValue(IFormView view) {
        // Nothing is filled until the data entity has an employee.
        DynamicObject employeeObj = ((DynamicObject)view.getModel().getDataEntity()).getDynamicObject("employee");
        if (employeeObj == null) {
            return;
        }
        // The main position is looked up by the employee's primary key.
        DynamicObject[] queryMainPosByEmployees = SihcEmpPosOrgRelService.getInstance()
                .queryMainPosByEmployee(Collections.singletonList(employeeObj.getPkValue()));
        // No main position leaves the form unchanged.
        if (queryMainPosByEmployees.length == 0) {
            return;
        }

        IDataModel model = view.getModel();
        DynamicObject mainPos = queryMainPosByEmployees[0];
        DynamicObject personObj = mainPos.getDynamicObject("person");
        // The person reference is logged before the null check so an empty value shows in the log.
        LOG.info("ResearcherDomainService.initDefaultValue personObj : {}", personObj);
        if (personObj == null) {
            return;
        }
        long personId = personObj.getLong("id");
        // 查询人员像档基础信息
        Map<String, Object> personMap =
                (Map<String, Object>)HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService",
                        "getPersonBaseInfo", new Object[] {personId});
        // 性别
        model.setValue("gender", personMap.get("gender_id"));

        // 工作地点
        if (mainPos.containsProperty("workplace")
                && !HRObjectUtils.isEmpty(mainPos.getDynamicObject("workplace"))) {
            // As in the builders above, worklocation is set only when a non-empty workplace
            // exists.
            model.setValue("worklocation", mainPos.getDynamicObject("workplace")
                .getString("name"));
        }
        // 累计从业年限、人员状态
        DynamicObject[] serviceLength = AppointExternalService.queryPersonServiceLength(Collections.singletonList(personId));
        // Truncation matches the builders, e.g. 3.99 becomes "3.9", and the value is written as a
        // string.
        if (ArrayUtils.isNotEmpty(serviceLength)) {
            BigDecimal decimal = new BigDecimal(serviceLength[0].getString("servicelength"));
            model.setValue("seniority", decimal.setScale(1, RoundingMode.DOWN).toString());
            model.setValue("empstatus", serviceLength[0].getDynamicObject("laborreltype"));
        }
        // 姓名、人员编码
        model.setValue("fullname", mainPos.getString("person.name"));
        model.setValue("fullnumber", mainPos.getString("person.number"));
        // 任职经历信息相关
        model.setValue("company", mainPos.get("company"));
        // The employee is written back from the main position, replacing the object read at the
        // start with the reference the position holds.
        model.setValue("employee", mainPos.get("employee"));// 人员
        model.setValue("depemp", mainPos.get("depemp"));// 部门人员
        model.setValue("adminorg", mainPos.get("adminorg"));// 行政组织
        model.setValue("position", mainPos.get("position"));// 职位
        model.setValue("job", mainPos.get("job"));// 职务
        model.setValue("stposition", mainPos.get("stdposition"));// 标准岗位
        model.setValue("name", mainPos.getString("person.name"));
        // Only status and enable are preset; survey status, number and result are left to other
        // code.
        model.setValue("status", "A");// 初始化
        model.setValue("enable", "1");// 设置有效
    }

    /**
     * 编辑考察成果信息前验证报告单数据是否有效
     *
     * @param view 视图
     * @param args 参数
     */
    public void checkParentDataStatus(IFormView view, BeforeDoOperationEventArgs args) {
        // Reads the three parameters that say where the form was opened from. All three are needed
        // for the parent checks at the end.
        FormShowParameter formShowParameter = view.getFormShowParameter();
        Object pageId = formShowParameter.getCustomParam("pageId");
        Object formKey = formShowParameter.getCustomParam("formKey");
        Object resourceType = formShowParameter.getCustomParam("resourceType");
        // With any parameter missing, only a task-sourced form is checked, and only while its
        // researcher has no task id yet; every other case returns without cancelling.
        if (pageId == null || formKey == null || resourceType == null) {
            if (ResourceType.SURVEY_TASK_NAME.key.equals(resourceType)) {
                if (view.getModel().getDataEntity().getLong("researchtask.id") == 0) {
                    Object selectRow = view.getFormShowParameter().getCustomParam("selectRow");
                    DynamicObjectCollection rseEntity =
                            (DynamicObjectCollection)view.getParentView().getModel().getEntryEntity("rserentity");
                    // selectRow is the parent entry index. If it is "3" and the parent has 3 rows,
                    // the row is gone and the operation is cancelled.
                    if (Integer.parseInt(selectRow.toString()) >= rseEntity.size()) {
                        LOG.info("ResearcherDomainService.checkParentDataStatus selectRow : {}", selectRow);
                        view.showTipNotification(
                            ResManager.loadKDString("数据已发生变化，请重新操作。", "ResearcherDomainService_1",
                                "sihc-soebs-business", new Object[0]));
                        args.setCancel(true);
                        return;
                    }
                    DynamicObject entityItem = (DynamicObject)rseEntity.get(Integer.parseInt(selectRow.toString()));
                    // The selected parent row must still reference this researcher; a different id
                    // means the rows have shifted.
                    if (entityItem.getLong("researcher.id") != view.getModel().getDataEntity().getLong("id")) {
                        LOG.info("ResearcherDomainService.checkParentDataStatus entityItem : {}  nowId : {}",
                            entityItem.getLong("researcher.id"), view.getModel().getDataEntity().getLong("id"));
                        view.showTipNotification(
                            ResManager.loadKDString("数据已发生变化，请重新操作。", "ResearcherDomainService_1",
                                "sihc-soebs-business", new Object[0]));
                        args.setCancel(true);
                        return;
                    }
                    long parentOrgId = view.getParentView().getModel().getDataEntity().getLong("reportorg.id");
                    Object orgId = view.getFormShowParameter().getCustomParam("reportorg");
                    // The report org passed at open time must still equal the parent's report org,
                    // or the operation is cancelled.
                    if (orgId != null && Long.parseLong(orgId.toString()) != parentOrgId) {
                        LOG.info("ResearcherDomainService.checkParentDataStatus orgId : {}  parentOrgId : {}", orgId,
                            parentOrgId);
                        view.showTipNotification(
                            ResManager.loadKDString("数据已发生变化，请重新操作。", "ResearcherDomainService_1",
                                "sihc-soebs-business", new Object[0]));
                        args.setCancel(true);
                    }
                }
            }
            // This path ends here in every case, so the parent-view checks below run only when all
            // three parameters are present.
            return;
        }
        IFormView parentView = view.getParentView();
        if (parentView == null) {
            // A report-add form that has lost its parent view is always cancelled.
            checkReportAppAdd(view, args, resourceType);
        } else {
            checkReportApprovalBillStatus(view, args, pageId, formKey, resourceType, parentView);
        }
    }

    /**
     * 校验审批单数据
     *
     * @param view 视图
     * @param args 参数
     * @param pageId 页面id
     * @param formKey 实体id
     * @param resourceType 资源类型
     * @param parentView 父级视图
     */
    private void checkReportApprovalBillStatus(IFormView view, BeforeDoOperationEventArgs args, Object pageId,
        Object formKey, Object resourceType, IFormView parentView) {
        // 新增编辑来源于审批单报告（分录）的操作则判断父级信息的数据是否为暂存状态
        String parentEntityId = parentView.getEntityId();
        // The parent must be the very page and entity the form was opened from; otherwise no check
        // runs.
        String parentPageId = parentView.getPageId();
        if (parentEntityId.equals(formKey) && parentPageId.equals(pageId)
            && ResourceType.REPORT_APPR_ADD.key.equals(resourceType)) {
            stopOperation(view, args);
        }
    }

    /**
     * 停止操作
     *
     * @param view 视图
     * @param args 参数
     */
    private void stopOperation(IFormView view, BeforeDoOperationEventArgs args) {
        // The parent bill's status must be "A" or "G"; any other status cancels. The status must
        // not be null, since equals is called on it.
        String billStatus = view.getParentView().getModel().getDataEntity().getString("billstatus");
        if (!billStatus.equals("A") && !billStatus.equals("G")) {
            LOG.info("ResearcherDomainService.stopOperation billStatus : {}", billStatus);
            view.showTipNotification(ResManager.loadKDString("数据已发生变化，请重新操作。", "ResearcherDomainService_1",
                "sihc-soebs-business", new Object[0]));
            args.setCancel(true);
            return;
        }

        // The org check repeats the one in checkParentDataStatus, for report-add forms.
        long parentOrgId = view.getParentView().getModel().getDataEntity().getLong("reportorg.id");
        Object orgId = view.getFormShowParameter().getCustomParam("reportorg");
        if (orgId != null && Long.parseLong(orgId.toString()) != parentOrgId) {
            LOG.info("ResearcherDomainService.stopOperation parentOrgId : {}, orgId : {}", parentOrgId, orgId);
            view.showTipNotification(ResManager.loadKDString("数据已发生变化，请重新操作。", "ResearcherDomainService_1",
                "sihc-soebs-business", new Object[0]));
            args.setCancel(true);
        }
    }

    /**
     * 报告单表单新增的操作 设置窗口的操作失败不起效
     *
     * @param view 视图
     * @param args 参数
     * @param resourceType 来源类型
     */
    private void checkReportAppAdd(IFormView view, BeforeDoOperationEventArgs args, Object resourceType) {
        // Cancels only for the report-add source; other sources pass.
        if (ResourceType.REPORT_APPR_ADD.key.equals(resourceType)) {
            LOG.info("ResearcherDomainService.checkReportAppAdd resourceType : {}", resourceType);
            view.showTipNotification(
                ResManager.loadKDString("数据已发生变化，请重新操作。", "ResearcherDomainService_1", "sihc-soebs-business", new Object[0]));
            args.setCancel(true);
        }
    }

    /**
     * Shared attachment service used to count attachments of type "3" for the parent entry label.
     */
    private final static AttachmentService ATTACHMENT_SERVICE = ServiceFactory.getService(AttachmentService.class);

    /**
     * 检查资源
     *
     * @param view 视图
     * @param operate 操作属性
     *
     * @return boolean
     */
    public boolean checkResource(IFormView view, AbstractOperate operate) {
        // Returns true when one of the three known sources handled the refresh, false otherwise so
        // the caller can go on.
        if (ResourceType.REPORT_APPR_ADD.key.equals(view.getFormShowParameter().getCustomParam("resourceType"))) {
            refreshApprAddParentEntity(view, operate);
            return true;
        } else if (ResourceType.RECOMMENDATION.key.equals(view.getFormShowParameter().getCustomParam("resourceType"))) {
            refreshRecommendParentEntity(view, operate);
            return true;
        } else if (ResourceType.SURVEY_TASK_NAME.key.equals(view.getFormShowParameter().getCustomParam("resourceType"))) {
            // The researcher is written into the parent row and its flag recomputed, but only
            // after the stale-row checks pass.
            DynamicObject dataEntity = view.getModel().getDataEntity();
            String bakRecommendInfo = getRecommendResult(dataEntity);
            IFormView parentView = view.getParentView();
            // 获取到行选择的行号
            Object selectRow = view.getFormShowParameter().getCustomParam("selectRow");
            DynamicObjectCollection rserEntity =
                    (DynamicObjectCollection)parentView.getModel().getEntryEntity("rserentity");
            // A stale row index closes the form without writing anything to the parent.
            if (Integer.parseInt(selectRow.toString()) >= rserEntity.size()) {
                view.close();
                return true;
            }
            DynamicObject entityItem = (DynamicObject)rserEntity.get(Integer.parseInt(selectRow.toString()));
            // A row that now holds a different researcher is also left untouched, and the form
            // closes.
            if (entityItem.getLong("researcher.id") != view.getModel().getDataEntity().getLong("id")) {
                view.close();
                return true;
            }
            ((DynamicObject)rserEntity.get(Integer.parseInt(selectRow.toString())))
                     .set("researcher", view.getModel().getDataEntity());
            ((DynamicObject)rserEntity.get(Integer.parseInt(selectRow.toString())))
                     .set("bakrecominfo", bakRecommendInfo);
            // 附件 调查对象A 报告单分录B 附件类型C 附件名称D （D根据附件数量信息拼接）
            Integer attSize = ATTACHMENT_SERVICE.getAttSize(view.getModel().getDataEntity().getLong("id"), "3");
            // The count of type "3" attachments is passed as the argument for the "%s" placeholder
            // of the label.
            String attName =
                    ResManager.loadKDString("附件%s", "ResearcherDomainService_4", "sihc-soebs-business", new Object[] {attSize});
            ((DynamicObject)rserEntity.get(Integer.parseInt(selectRow.toString()))).set("attachment", attName);

            // The parent entry is refreshed and the action sent before closing, so the parent
            // shows the new values.
            parentView.updateView("rserentity");
            view.sendFormAction(parentView);
            view.close();
            return true;
        }
        return false;
    }

    /**
     * 刷新报告单表单推荐信息
     *
     * @param view 视图
     * @param operate 操作属性
     */
    private void refreshRecommendParentEntity(IFormView view, AbstractOperate operate) {
        // Unlike the task branch, this path does not check for stale rows; selectRow must be a
        // valid index in the parent entry.
        DynamicObject dataEntity = view.getModel().getDataEntity();
        String bakRecommendInfo = getRecommendResult(dataEntity);

        IFormView parentView = view.getParentView();
        Object selectRow = view.getFormShowParameter().getCustomParam("selectRow");
        DynamicObjectCollection rserEntity =
                (DynamicObjectCollection)parentView.getModel().getEntryEntity("rserentity");
        ((DynamicObject)rserEntity.get(Integer.parseInt(selectRow.toString())))
                 .set("researcher", view.getModel().getDataEntity());
        ((DynamicObject)rserEntity.get(Integer.parseInt(selectRow.toString())))
                 .set("bakrecominfo", bakRecommendInfo);

        // 附件 调查对象A 报告单分录B 附件类型C 附件名称D （D根据附件数量信息拼接）
        Integer attSize = ATTACHMENT_SERVICE.getAttSize(view.getModel().getDataEntity().getLong("id"), "3");
        // The label is built from the attachment count in the same way as in checkResource.
        String attName =
                ResManager.loadKDString("附件%s", "ResearcherDomainService_4", "sihc-soebs-business", new Object[] {attSize});
        ((DynamicObject)rserEntity.get(Integer.parseInt(selectRow.toString()))).set("attachment", attName);

        parentView.updateView("rserentity");
        view.sendFormAction(parentView);
        // Save-and-new keeps the form open for the next researcher, and any other operation closes
        // it.
        if (!((Object) operate instanceof SaveAndNew)) {
            view.close();
        }
    }

    /**
     * Returns "1" only when at least one bak* flag is true and there is train data, recommendation
     * data or bakapply. With baktraininfo true and both entries empty, the result is "0"; with
     * every flag false the result is "0" even if entries exist.
     */
    public String getRecommendResult(DynamicObject dataEntity) {
        // 获取出当前调查对象的培养教育是否有信息
        boolean bakTrainInfo = dataEntity.getBoolean("baktraininfo");
        // 获取出当前调查对象的推荐信息是否有信息
        boolean bakRecommendInfo = dataEntity.getBoolean("bakrecominfo");
        // 获取出当前调查对象的其他是否有信息
        boolean bakApply = dataEntity.getBoolean("bakapply");
        // Starts from "0"; only the branches below can raise it.
        String bakRecomInfo = "0";
        if (bakTrainInfo || bakRecommendInfo || bakApply) {
            DynamicObjectCollection trainInfoEntry = dataEntity.getDynamicObjectCollection("traininfo");
            if (!trainInfoEntry.isEmpty()) {
                bakRecomInfo = "1";
            }
            DynamicObjectCollection recommendInfoEntry = dataEntity.getDynamicObjectCollection("recominfo");
            if (!recommendInfoEntry.isEmpty()) {
                bakRecomInfo = "1";
            }
            if (bakApply) {
                bakRecomInfo = "1";
            }
        }
        return bakRecomInfo;
    }

    /**
     * Like getRecommendResult, but bakapply alone is not enough: it counts only with an appdate or
     * a positive appAttachmentNum. With bakapply true, no entries, no appdate and null or 0
     * attachments, the result is "0".
     */
    public String getRecommendResultNoBakApply(DynamicObject dataEntity, Long appAttachmentNum) {
        // 获取出当前调查对象的培养教育是否有信息
        boolean bakTrainInfo = dataEntity.getBoolean("baktraininfo");
        // 获取出当前调查对象的推荐信息是否有信息
        boolean bakRecommendInfo = dataEntity.getBoolean("bakrecominfo");
        // 获取出当前调查对象的其他是否有信息
        boolean bakApply = dataEntity.getBoolean("bakapply");
        String bakRecomInfo = "0";
        if (bakTrainInfo || bakRecommendInfo || bakApply) {
            DynamicObjectCollection trainInfoEntry = dataEntity.getDynamicObjectCollection("traininfo");
            if (!trainInfoEntry.isEmpty()) {
                bakRecomInfo = "1";
            }
            DynamicObjectCollection recommendInfoEntry = dataEntity.getDynamicObjectCollection("recominfo");
            if (!recommendInfoEntry.isEmpty()) {
                bakRecomInfo = "1";
            }
            if (bakApply) {
                // 简历上的工作经历
                Date appdate = dataEntity.getDate("appdate");
                if (appdate != null) {
                    bakRecomInfo = "1";
                }
                // 任用情况
                // appatch|appatch
                // 此处有附件则为有信息，为"1"
                if (appAttachmentNum != null && appAttachmentNum > 0) {
                    bakRecomInfo = "1";
                }
            }
        }
        return bakRecomInfo;
    }

    /**
     * 刷新报告单表单调查对象新增信息
     *
     * @param view 视图
     * @param operate 操作属性
     */
    private void refreshApprAddParentEntity(IFormView view, AbstractOperate operate) {
        // newentry appends a row to the parent entry, and the code below assumes that row is now
        // the last one.
        IFormView parentView = view.getParentView();
        parentView.invokeOperation("newentry");
        DynamicObjectCollection rserEntity =
                (DynamicObjectCollection)parentView.getModel().getEntryEntity("rserentity");
        ((DynamicObject)rserEntity.get(rserEntity.size() - 1))
                 .set("researcher", view.getModel().getDataEntity());
        // The flag is computed from this form's researcher and written into the new row.
        String bakRecommendInfo = getRecommendResult(view.getModel().getDataEntity());
        ((DynamicObject)rserEntity.get(rserEntity.size() - 1))
                 .set("bakrecominfo", bakRecommendInfo);
        // 附件 调查对象A 报告单分录B 附件类型C 附件名称D （D根据附件数量信息拼接）
        Integer attSize = ATTACHMENT_SERVICE.getAttSize(view.getModel().getDataEntity().getLong("id"), "3");
        // The label is built from the attachment count in the same way as in checkResource.
        String attName =
                ResManager.loadKDString("附件%s", "ResearcherDomainService_4", "sihc-soebs-business", new Object[] {attSize});
        ((DynamicObject)rserEntity.get(rserEntity.size() - 1)).set("attachment", attName);

        parentView.updateView("rserentity");
        // Only rows whose researcher has no report link (reportapprid 0) are collected.
        List<Long> researcherIds = new ArrayList<>(rserEntity.size());
        rserEntity.stream().filter(dynamicObject -> dynamicObject.getLong("researcher.reportapprid") == 0)
                .forEach(entity -> researcherIds.add(entity.getLong("researcher.id")));
        // The ids are stored as a JSON string in the parent's page cache under the parent's page
        // id, replacing any earlier value.
        parentView.getPageCache().put(parentView.getPageId(), SerializationUtils.toJsonString(researcherIds));
        view.sendFormAction(parentView);
        // Save-and-new keeps the form open, and any other operation closes it.
        if (!((Object) operate instanceof SaveAndNew)) {
            view.close();
        }
    }

    /**
     * 查询指定考察计划下参加考察并有结论的人员
     * 
     * @param researchTaskId
     * @return
     */
    public DynamicObject[] queryHasResultResOfTaskId(Object researchTaskId) {
        // Selects participants (ifresearch "1") of the task whose researchresult is "0" or "1".
        QFilter qFilterTaskId = new QFilter("researchtask.id", QCP.equals, researchTaskId);
        QFilter qFilterIfresearch = new QFilter("ifresearch", QCP.equals, "1");
        QFilter qFilterResearchresult = new QFilter("researchresult", QCP.in, new String[] {"0", "1"});
        // This overload of query takes only the filters and no field list.
        return RESEARCHER.query(qFilterTaskId.and(qFilterIfresearch).and(qFilterResearchresult).toArray());
    }
    /**
     * 将过期的调查对象修改结论为”超期“
     * @param researchers 过期未考察调查对象
     */
    public void updateResearchResult(List<Long> researchers) {
        // An empty list returns without querying or writing.
        if (researchers.isEmpty()) {
            return;
        }

        DynamicObject[] query = RESEARCHER.query("id,researchresult", new QFilter("id", QCP.in, researchers).toArray());
        for (DynamicObject dynamicObject : query) {
            // Every listed researcher gets "2", whatever its current value.
            dynamicObject.set("researchresult", "2");
        }

        RESEARCHER.update(query);
    }

    public void updateResearchResult(Pair<List<Long>, List<Long>> researchers) {
        // Left ids receive "0" and right ids receive "1". An id in both lists ends as "1", because
        // the right check runs second.
        List<Long> allResearchers = new ArrayList<>(16);
        allResearchers.addAll(researchers.getLeft());
        allResearchers.addAll(researchers.getRight());
        // Both lists empty returns before any query.
        if (allResearchers.isEmpty()) {
            return;
        }
        DynamicObject[] query = RESEARCHER.query("id,researchresult", new QFilter("id", QCP.in, allResearchers).toArray());
        for (DynamicObject dynamicObject : query) {
            long researcherId = dynamicObject.getLong("id");
            // contains on a List is a linear scan, so the loop costs records times list size.
            if (!researchers.getLeft().isEmpty() && researchers.getLeft().contains(researcherId)) {
                dynamicObject.set("researchresult", "0");
            }
            if (!researchers.getRight().isEmpty() && researchers.getRight().contains(researcherId)) {
                dynamicObject.set("researchresult", "1");
            }
        }
        // Every loaded record is written back in one batch, including ids whose value did not
        // change.
        RESEARCHER.update(query);
    }

    /**
     * 获取指定任务下有明确考察结论的数据
     *
     * @param taskId 任务id
     * @return 有明确考察结论的数据
     */
    public DynamicObject[] getTaskResearcher4Appr(Long taskId) {
        // Only researchresult "0" is selected here, narrower than queryHasResultResOfTaskId, and
        // without the ifresearch condition.
        return RESEARCHER.loadDynamicObjectArray(
            new QFilter("researchtask", QCP.equals, taskId).and("researchresult", QCP.equals, "0").toArray());
    }

    /**
     * 保存更新或者提交修改调查对象
     *
     * @param reportApprBillNo 报告编号
     * @param reportApprId 报告id
     * @param researcherIds 调查对象id
     */
    public void updateResearcherWhenSaveOrSubmit(String reportApprBillNo, Long reportApprId, List<Long> researcherIds) {
        // Stamps the bill number and report id on each listed researcher; nothing is written when
        // researcherIds is empty.
        DynamicObject[] dynamicObjects = RESEARCHER.query("id,reportapprbillno,reportapprid",
                new QFilter("id", QCP.in, researcherIds).toArray());
        if (!HRObjectUtils.isEmpty(researcherIds)) {
            for (DynamicObject dynamicObject : dynamicObjects) {
                dynamicObject.set("reportapprbillno", reportApprBillNo);
                dynamicObject.set("reportapprid", reportApprId);
            }
            // Only the loaded records are updated; ids that no longer exist are skipped.
            RESEARCHER.update(dynamicObjects);
        }
    }

    /**
     * 批量清除调查对象信息
     * @param noTaskResearcherIds 调查对象id集合
     */
    public void clearTaskResearcherInfo(List<Object> noTaskResearcherIds) {
        // Full records are loaded because entry collections are cleared. The bak* flags are not
        // reset here, so they may still read "1" afterwards.
        DynamicObject[] dynamicObjects =
                RESEARCHER.loadDynamicObjectArray(new QFilter("id", QCP.in, noTaskResearcherIds).toArray());
        for (DynamicObject dynamicObject : dynamicObjects) {
            // The training and recommendation entries are cleared by setting them to null.
            dynamicObject.set("traininfo", null);
            dynamicObject.set("recominfo", null);
            dynamicObject.set("appdate", null);
            // The report link is reset to "" and 0, the unlinked values used elsewhere.
            dynamicObject.set("reportapprbillno", "");
            dynamicObject.set("reportapprid", 0L);
        }
        // All cleared records are written back in one batch update.
        RESEARCHER.update(dynamicObjects);
    }

}
