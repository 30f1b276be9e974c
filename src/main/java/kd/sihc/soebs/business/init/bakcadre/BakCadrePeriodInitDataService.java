/*
 * Validates and imports BakCadre initialization rows, where each row is a map keyed by field name
 * and rows sharing an employee number and work start date form one group that yields one file and
 * one period. Both validate() and save() run businessValidate, which records per-row errors in the
 * init out param. generateBakCadreInfo then reads only rows without errors through getSuccessData,
 * so validation must run first in the same call. Groups are processed in batches of up to 1000,
 * each batch bulk-loading employees, organizations, main positions and users before its per-group
 * loop. save() persists file and period pairs by index and then writes one record per period.
 */
package kd.sihc.soebs.business.init.bakcadre;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeSet;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.init.AbstractInitDomainDataService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.init.InitInParam;
import kd.hr.hbp.common.init.InitOutMessage;
import kd.hr.hbp.common.util.DatePattern;
import kd.hr.hbp.common.util.DateUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.application.external.SihcEmpPosOrgRelService;
import kd.sihc.soebs.business.application.service.bakcadre.BakCadreApplicationService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreFileService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadrePeroidService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreRecordService;
import kd.sihc.soebs.business.domain.config.BakParamConfigService;
import kd.sihc.soebs.business.queryservice.BakCadreFileSnapQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

public class BakCadrePeriodInitDataService extends AbstractInitDomainDataService {
    private static final Log log = LogFactory.getLog(BakCadrePeriodInitDataService.class);

    /**
     * Query helpers for the entities read here, keyed by entity number. The file helper is used
     * only by queryEffectBakCadreFileByPids to find existing files, while new files and periods
     * are built through BakCadreFileService.getHelper() and BakCadrePeroidService.getHelper().
     */
    private static final HRBaseServiceHelper BAKCADREFILE_HELPER = new HRBaseServiceHelper("soebs_bakcadrefile");
    private static final HRBaseServiceHelper CADRECATEGOTY = HRBaseServiceHelper.create("hbss_cadrecategory");
    private static final HRBaseServiceHelper TRAINSTRATEGY = HRBaseServiceHelper.create("soecs_trainstrategy");
    private static final HRBaseServiceHelper ADMINORG = HRBaseServiceHelper.create("haos_adminorghr");
    private static final HRBaseServiceHelper USER = HRBaseServiceHelper.create("bos_user");
    private static final HRBaseServiceHelper EMPLOYEE = HRBaseServiceHelper.create("hrpi_employee");
    private static final HRBaseServiceHelper PERSONHELPER = HRBaseServiceHelper.create("hrpi_person");

    /**
     * Supplies the flag from getPartyCommitteeMeetingProcessStatus, read once per validation batch
     * and once per generation pass; when it is false, both the party meeting checks and the
     * bakexamine flag on the report entry are skipped.
     */
    private static final BakParamConfigService bakParamConfigService = ServiceFactory.getService(BakParamConfigService.class);

    /**
     * Runs only the row checks; errors land in getInitOutParam() keyed by row id and nothing is
     * built or saved.
     */
    @Override
    public void validate() {
        businessValidate();
    }

    /**
     * Validates again before generating, because generateBakCadreInfo keeps only rows with no
     * recorded error, so rows failing here are left out of the import.
     */
    @Override
    public void save() {

        businessValidate();

        try {
            // fileList and periodList are filled in step, one entry per built group, so index i in
            // each list belongs to the same group and that period's bakcadre already holds that
            // file's pre-generated id.
            Map<String, List<DynamicObject>> generatedData = generateBakCadreInfo();
            List<DynamicObject> fileList = generatedData.get("file");
            List<DynamicObject> periodList = generatedData.get("period");
            for (int i = 0; i < fileList.size(); i++) {
                BakCadrePeroidService.createBakCadrePeroid(periodList.get(i));
                BakCadreFileService.createBakCadreFile(fileList.get(i));
            }
            // Runs after every pair has been created, reading each period's person, its bakcadre
            // id and the subject of its first report entry.
            createBakCadreRecord(periodList);

        } catch (ParseException ex) {
            log.error("BakCadrePeriodInitDataService.save.error", ex);
        }
    }

    /**
     * Groups the rows that still have no error and checks one batch of up to 1000 groups at a
     * time, so the IN filters of the bulk queries in businessValidateDetail only hold that batch's
     * numbers.
     */
    private void businessValidate() {

        // Rows that already carry an error from earlier stages are dropped before grouping.
        List<Map<String, Object>> result = getSuccessData();
        List<List<List<Map<String, Object>>>> allData = getSameInfo(result);
        for (List<List<Map<String, Object>>> data : allData) {
            businessValidateDetail(data);
        }
    }

    /**
     * Checks every row of one batch and reports each problem through addErrorMsg keyed by the row
     * id. Lookups are loaded once for the whole batch first, then each group is walked row by row.
     * Group-level fields are read from the group's first row and checked only when j is 0, while
     * training and recommendation fields and the employee checks apply to every row. The checks
     * are arranged so that the first failing one ends that row's checks, through continue or an
     * else branch.
     */
    private void businessValidateDetail(List<List<Map<String, Object>>> data) {

        // Read once per batch; decides whether the party meeting fields are checked at all.
        boolean processStatus = bakParamConfigService.getPartyCommitteeMeetingProcessStatus();

        // Employee numbers of every row in the batch, deduplicated, feed a single employee query
        // for the whole batch.
        List<String> numberList = data.stream().flatMap(info -> info.stream()).map(inf -> (String) inf.get("number")).distinct().collect(Collectors.toList());
        DynamicObject[] empInfo = queryEmployeeByNumber(numberList);

        // Existing files are looked up by person index id so that a row whose person already has a
        // current file can be rejected further down.
        List<Long> personIndexIdList = Arrays.stream(empInfo).map(dynamicObject -> dynamicObject.getLong("person.personindexid")).collect(Collectors.toList());
        DynamicObject[] fileList = queryEffectBakCadreFileByPids(personIndexIdList);

        // Management, report and recommending org numbers are merged into one list, blanks removed
        // and duplicates dropped, so one admin org query resolves all three kinds; each value goes
        // through toString(), so every row must carry these keys with non-null values.
        List<String> manageOrgNumberList = data.stream().flatMap(info -> info.stream()).map(inf -> inf.get("manageorg").toString()).distinct().collect(Collectors.toList());
        List<String> reportOrgNumberList = data.stream().flatMap(info -> info.stream()).map(inf -> inf.get("reportorg").toString()).distinct().collect(Collectors.toList());
        List<String> recomOrgNumberList = data.stream().flatMap(info -> info.stream()).map(inf -> inf.get("recomorg").toString()).distinct().collect(Collectors.toList());
        manageOrgNumberList.addAll(reportOrgNumberList);
        manageOrgNumberList.addAll(recomOrgNumberList);
        manageOrgNumberList = manageOrgNumberList.stream().filter(id -> HRStringUtils.isNotEmpty(id)).distinct().collect(Collectors.toList());
        // Only the current version with datastatus 1 counts; an org number with no such row stays
        // out of numberOrgMap and later produces the not-found or not-existing errors.
        QFilter id = new QFilter("number", "in", manageOrgNumberList).and("number", "!=", null);
        log.info("Query AdminOrg id->{}", id.toString());
        QFilter curr = new QFilter("iscurrentversion", "=", "1");
        QFilter dataStatus = new QFilter("datastatus", "=", "1");
        DynamicObject[] manageOrgList = ADMINORG.query("id,number", new QFilter[]{id, curr, dataStatus});
        log.info("Query AdminOrg Result->{}", manageOrgList.toString());
        // Keys the orgs by number for the recommending org and management org checks;
        // Collectors.toMap has no merge function here, so the query must return one row per
        // number.
        Map<String, DynamicObject> numberOrgMap = Arrays.stream(manageOrgList).collect(Collectors.toMap(obj -> obj.get("number").toString(), obj -> obj));

        List<Long> empIdList = Arrays.stream(empInfo).map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());

        // Main positions for all employees of the batch in one call; a row whose employee has none
        // is rejected below.
        DynamicObject[] mainPosList = SihcEmpPosOrgRelService.getInstance().queryMainPosByEmployees(empIdList);

        // An employee can come back with more than one main position row; the merge function keeps
        // the first one met.
        Map<Long, DynamicObject> idMainPosMap = Arrays.stream(mainPosList).collect(Collectors.toMap(obj -> obj.getLong("employee_id"), obj -> obj, (existingValue, newValue) -> existingValue));

        // HR org per employee id; an employee with no entry here is rejected below.
        Map<Long, DynamicObject> empIdOrgMap = BakCadreApplicationService.getInstance().getOrgsByEmployeeIds(empIdList);
        log.info("<EMPID,ORG>Map Info", empIdOrgMap);


        // Recommender numbers are matched against bos_user numbers; the loop removes blank entries
        // it meets before the IN filter is built.
        List<String> recomerNumberList = data.stream().flatMap(info -> info.stream()).map(inf -> inf.get("recomer").toString()).distinct().collect(Collectors.toList());
        for (int i = 0; i < recomerNumberList.size(); i++) {
            if (HRStringUtils.isEmpty(recomerNumberList.get(i))) {
                recomerNumberList.remove(i);
            }
        }
        QFilter qFilter = new QFilter("number", "in", recomerNumberList);
        DynamicObject[] recomerInfoList = USER.query("id,number", new QFilter[]{qFilter});
        // Keyed by user number, so the recommender check below is a map lookup on the row's
        // recomer text.
        Map<String, DynamicObject> numberRecomerMap = Arrays.stream(recomerInfoList).collect(Collectors.toMap(obj -> obj.get("number").toString(), obj -> obj));

        // Employees named in the reviewer, group leader and group member texts, loaded once for
        // the batch and searched by queryEmployeeExist.
        DynamicObject[] reViewAndgroupEmpInfo = getEmpInfoByNumber(data);


        for (List<Map<String, Object>> sameInfo : data) {
            for (int j = 0; j < sameInfo.size(); j++) {

                // The row id is the key for every error message, and getSuccessData later filters
                // on the same key.
                Long key = (Long) sameInfo.get(j).get("id");

                // The validity date is a group-level field: only the first row's value is read,
                // and only the first row gets the error when it is blank.
                if (0 == j && isEmpty(sameInfo.get(0).get("validdate"))) {
                    getInitOutParam().addErrorMsg(key, String.format(ResManager.loadKDString("工号为%1$s且用工日期为%2$s的后备信息未填写档案生效日期",
                            "CadreFileInitDataService_23", "sihc-soebs-business", new Object[0]),
                            sameInfo.get(j).get("number").toString(),
                            sameInfo.get(j).get("workstartdate").toString().substring(0, 10)));
                } else {
                    // Runs whenever the first row has a validity date, also for later rows, but
                    // the before-check only rejects the first row. A parse failure is only logged
                    // and checking goes on.
                    if (!isEmpty(sameInfo.get(0).get("validdate"))) {
                    try {
                        Date validDate = DateUtils.parseDate(sameInfo.get(0).get("validdate").toString(), DatePattern.YYYY_MM_DD);
                        Date workStartDate = DateUtils.parseDate(sameInfo.get(0).get("workstartdate").toString(), DatePattern.YYYY_MM_DD);
                        // Example: a validdate of 2020-03-01 with a workstartdate of 2020-05-01
                        // falls before it, so the first row gets the error and its remaining
                        // checks are skipped.
                        if (0 == j && validDate.before(workStartDate)) {
                            getInitOutParam().addErrorMsg(
                                    key,
                                    String.format(ResManager.loadKDString("工号为%1$s且用工日期为%2$s的后备干部档案生效日期应晚于人员的入职日期。",
                                            "CadreFileInitDataService_23", "sihc-soebs-business", new Object[0]),
                                            sameInfo.get(j).get("number").toString(),
                                            sameInfo.get(j).get("workstartdate").toString().substring(0, 10)));

                            continue;
                        }
                    } catch (ParseException e) {
                        log.error("businessValidate.parseDate.error", e);
                    }
                    }

                    // Missing management org is reported on the first row only; other rows
                    // continue into the chain below.
                    if (0 == j && isEmpty(sameInfo.get(0).get("manageorg"))) {
                        getInitOutParam().addErrorMsg(key, String.format(ResManager.loadKDString("工号为%1$s且用工日期为%2$s的后备信息未填写干部管理权组织。",
                                "CadreFileInitDataService_24", "sihc-soebs-business", new Object[0]),
                                sameInfo.get(j).get("number").toString(),
                                sameInfo.get(j).get("workstartdate").toString().substring(0, 10)));


                    } else {

                        log.info("BakCadrePeriodInitDataService.businessValidateDetail idensubject {}", JSON.toJSONString(sameInfo.get(0).get("idensubject")));

                        // Subject, reviewer, group leader and group member form one else-if chain.
                        // queryEmployeeExist adds its own error message, so those branches only
                        // continue; each person check runs only when its text is filled.
                        if (0 == j && isEmpty(sameInfo.get(0).get("idensubject"))) {
                            getInitOutParam().addErrorMsg(key,
                                    String.format(ResManager.loadKDString("工号为%1$s且用工日期为%2$s的后备信息未填写呈报主题",
                                            "CadreFileInitDataService_23", "sihc-soebs-business", new Object[0]),
                                            sameInfo.get(j).get("number").toString(),
                                            sameInfo.get(j).get("workstartdate").toString().substring(0, 10)));
                        } else if (0 == j && !(isEmpty(sameInfo.get(0).get("reviwertext"))) &&
                                !queryEmployeeExist(reViewAndgroupEmpInfo, sameInfo.get(0), "reviwertext")) {
                            continue;
                        } else if (0 == j && !(isEmpty(sameInfo.get(0).get("groupleadertext"))) &&
                                !queryEmployeeExist(reViewAndgroupEmpInfo, sameInfo.get(0), "groupleadertext")) {
                            continue;
                        } else if (0 == j && !(isEmpty(sameInfo.get(0).get("groupmembertext"))) &&
                                !queryEmployeeExist(reViewAndgroupEmpInfo, sameInfo.get(0), "groupmembertext")) {
                            continue;
                        } else {
                            // Checked only when the config flag is on and at least one party
                            // meeting field is filled. Meeting time is required first and
                            // conclusion second, so a row missing both is told only about the
                            // time.
                            if (processStatus && 0 == j && (!isEmpty(sameInfo.get(0).get("meetsubject"))
                                    || !isEmpty(sameInfo.get(0).get("meettime")) || !isEmpty(sameInfo.get(0).get("meetlocation")) ||
                                    !isEmpty(sameInfo.get(0).get("meetconclusion")) || !isEmpty(sameInfo.get(0).get("partyillustrate")))) {
                                //处于使用且开启党委会审核则进行校验，否则暂不校验
                                if (isEmpty(sameInfo.get(0).get("meettime"))) {
                                    getInitOutParam().addErrorMsg(key, String.format(ResManager.loadKDString("工号为%1$s且用工日期为%2$s的党委会审核未填写会议日期",
                                            "CadreFileInitDataService_31", "sihc-soebs-business", new Object[0]),
                                            sameInfo.get(j).get("number").toString(),
                                            sameInfo.get(j).get("workstartdate").toString().substring(0, 10)));
                                    continue;
                                } else if (isEmpty(sameInfo.get(0).get("meetconclusion"))) {
                                    getInitOutParam().addErrorMsg(key, String.format(ResManager.loadKDString("工号为%1$s且用工日期为%2$s的党委会审核未填写会议结论",
                                            "CadreFileInitDataService_32", "sihc-soebs-business", new Object[0]),
                                            sameInfo.get(j).get("number").toString(),
                                            sameInfo.get(j).get("workstartdate").toString().substring(0, 10)));
                                    continue;
                                }
                            }
                            // Training fields are checked per row: a measure or description
                            // without a target is rejected, while a target on its own passes.
                            if ((!isEmpty(sameInfo.get(j).get("trainmeasure")) || !isEmpty(sameInfo.get(j).get("traindesc")))
                                    && isEmpty(sameInfo.get(j).get("traintarget"))) {
                                getInitOutParam().addErrorMsg(key, String.format(ResManager.loadKDString("工号为%1$s且用工日期为%2$s的培养信息未填写培养目标。",
                                        "CadreFileInitDataService_46", "sihc-soebs-business", new Object[0]),
                                        sameInfo.get(j).get("number").toString(),
                                        sameInfo.get(j).get("workstartdate").toString().substring(0, 10)));
                                continue;
                            }
                            // When any recommendation field is filled the type becomes required; a
                            // row with all of them blank skips this error.
                            if (!(isEmpty(sameInfo.get(j).get("recomorgtext")) && isEmpty(sameInfo.get(j).get("recomorg")) &&
                                    isEmpty(sameInfo.get(j).get("recomer")) && isEmpty(sameInfo.get(j).get("recomerout")) &&
                                    isEmpty(sameInfo.get(j).get("recomdate")) && isEmpty(sameInfo.get(j).get("recomeva")))
                                    && isEmpty(sameInfo.get(j).get("recomorgtype"))) {
                                getInitOutParam().addErrorMsg(key, String.format(ResManager.loadKDString("工号为%1$s且用工日期为%2$s的推荐信息未填写推荐单位类型。",
                                        "CadreFileInitDataService_47", "sihc-soebs-business", new Object[0]),
                                        sameInfo.get(j).get("number").toString(),
                                        sameInfo.get(j).get("workstartdate").toString().substring(0, 10)));
                                continue;
                            }
                            // The type decides which fields are allowed. Type "1" forbids recomorg
                            // and recomer; any other non-blank type needs recomorg and recomer,
                            // when filled, to resolve through numberOrgMap and numberRecomerMap,
                            // and forbids recomorgtext and recomerout. The toString() calls here
                            // need non-null values for these keys.
                            if (!isEmpty(sameInfo.get(j).get("recomorgtype").toString())) {
                                String recomorgtype = sameInfo.get(j).get("recomorgtype").toString();
                                if ("1".equals(recomorgtype)) {
                                    if (!isEmpty(sameInfo.get(j).get("recomorg").toString())) {
                                        getInitOutParam().addErrorMsg(key, String.format(ResManager.loadKDString("字段推荐单位.编码在推荐单位类型为系统外时不能填写值",
                                                "CadreFileInitDataService_18", "sihc-soebs-business", new Object[0])));
                                        continue;
                                    } else if (!isEmpty(sameInfo.get(j).get("recomer").toString())) {
                                        getInitOutParam().addErrorMsg(key, String.format(ResManager.loadKDString("字段推荐人.编码在推荐单位类型为系统外时不能填写值",
                                                "CadreFileInitDataService_19", "sihc-soebs-business", new Object[0])));
                                        continue;
                                    }
                                } else {
                                    Object recomorg = sameInfo.get(j).get("recomorg");
                                    // An empty recomorg looks up an empty key that the map never
                                    // holds, and the isEmpty(recomorg) test keeps that from
                                    // raising the not-found error.
                                    DynamicObject recomInfo = numberOrgMap.get(recomorg.toString());
                                    log.info("recomorg Info", recomInfo);
                                    if (!isEmpty(recomorg) && isEmpty(recomInfo)) {
                                        getInitOutParam().addErrorMsg(key, String.format(ResManager.loadKDString("字段推荐单位.编码%s对应的值在基础资料中不存在",
                                                "CadreFileInitDataService_10", "sihc-soebs-business", new Object[0]), recomorg));
                                        continue;
                                    } else if (!isEmpty(sameInfo.get(j).get("recomorgtext").toString())) {
                                        getInitOutParam().addErrorMsg(key,
                                                String.format(ResManager.loadKDString("字段推荐单位(系统外)在推荐单位类型为系统内时不能填写值",
                                                        "CadreFileInitDataService_16", "sihc-soebs-business", new Object[0])));
                                        continue;
                                    }
                                    // Same pattern for the recommender: a filled number must be a
                                    // known user, and free-text recomerout is then not allowed.
                                    Object recomer = sameInfo.get(j).get("recomer");
                                    DynamicObject recomerInfo = numberRecomerMap.get(recomer.toString());
                                    if (!isEmpty(recomer) && isEmpty(recomerInfo)) {
                                        getInitOutParam().addErrorMsg(key, String.format(ResManager.loadKDString("字段推荐人.编码%s对应的值在基础资料中不存在",
                                                "CadreFileInitDataService_11", "sihc-soebs-business", new Object[0]), recomer));
                                        continue;
                                    } else if (HRStringUtils.isNotEmpty(sameInfo.get(j).get("recomerout").toString())) {
                                        getInitOutParam().addErrorMsg(key,
                                                String.format(ResManager.loadKDString("字段推荐人(系统外)在推荐单位类型为系统内时不能填写值",
                                                        "CadreFileInitDataService_17", "sihc-soebs-business", new Object[0])));
                                        continue;
                                    }
                                }
                            }
                            // Research meeting fields sit on the first row; once any of them is
                            // filled, meeting time and then meeting conclusion are required, in
                            // that order.
                            if (0 == j && (!isEmpty(sameInfo.get(0).get("remeetsubjcet"))
                                    || !isEmpty(sameInfo.get(0).get("remeettime")) || !isEmpty(sameInfo.get(0).get("remeetlocation")) ||
                                    !isEmpty(sameInfo.get(0).get("remeetconclusion")) || !isEmpty(sameInfo.get(0).get("remeetillustrate")))) {
                                if (isEmpty(sameInfo.get(0).get("remeettime"))) {
                                    getInitOutParam().addErrorMsg(key, String.format(ResManager.loadKDString("工号为%1$s且用工日期为%2$s的调研会议未填写会议日期",
                                            "CadreFileInitDataService_29", "sihc-soebs-business", new Object[0]),
                                            sameInfo.get(j).get("number").toString(),
                                            sameInfo.get(j).get("workstartdate").toString().substring(0, 10)));
                                    continue;
                                } else if (isEmpty(sameInfo.get(j).get("remeetconclusion"))) {
                                    getInitOutParam().addErrorMsg(key, String.format(ResManager.loadKDString("工号为%1$s且用工日期为%2$s的调研会议未填写会议结论",
                                            "CadreFileInitDataService_30", "sihc-soebs-business", new Object[0]),
                                            sameInfo.get(j).get("number").toString(),
                                            sameInfo.get(j).get("workstartdate").toString().substring(0, 10)));
                                    continue;
                                }
                            }
                            // Talk, review and report checks form one else-if chain: only the
                            // first one that fails is reported, and the employee checks in the
                            // final else run only when none fail. Example: a first row with
                            // talkdate filled and no talkopinion gets the talk error, and its
                            // employee is not checked in this pass.
                            if (0 == j && (!isEmpty(sameInfo.get(0).get("talkdate"))
                                    || !isEmpty(sameInfo.get(0).get("talklocation")) || !isEmpty(sameInfo.get(0).get("talkillustrate")))
                                    && isEmpty(sameInfo.get(0).get("talkopinion"))) {
                                getInitOutParam().addErrorMsg(key,
                                        String.format(ResManager.loadKDString("工号为%1$s且用工日期为%2$s的调研谈话未填写谈话结论",
                                                "CadreFileInitDataService_33", "sihc-soebs-business", new Object[0]),
                                                sameInfo.get(j).get("number").toString(),
                                                sameInfo.get(j).get("workstartdate").toString().substring(0, 10)));
                            } else if (0 == j && (!isEmpty(sameInfo.get(0).get("reviewdate"))
                                    || !isEmpty(sameInfo.get(0).get("reviwer")) || !isEmpty(sameInfo.get(0).get("reviewillustrate")))
                                    && isEmpty(sameInfo.get(0).get("reviewopinion"))) {
                                getInitOutParam().addErrorMsg(key,
                                        String.format(ResManager.loadKDString("工号为%1$s且用工日期为%2$s的个人档案审核未填写结论性意见",
                                                "CadreFileInitDataService_34", "sihc-soebs-business", new Object[0]),
                                                sameInfo.get(j).get("number").toString(),
                                                sameInfo.get(j).get("workstartdate").toString().substring(0, 10)));
                            } else if (0 == j && (!isEmpty(sameInfo.get(0).get("groupleadertext")) || !isEmpty(sameInfo.get(0).get("groupmembertext"))
                                    || !isEmpty(sameInfo.get(0).get("groupopinion")) || !isEmpty(sameInfo.get(0).get("rereportdesc"))) && isEmpty(sameInfo.get(0).get("researchconclusion"))) {
                                getInitOutParam().addErrorMsg(key,
                                        String.format(ResManager.loadKDString("工号为%1$s且用工日期为%2$s的调研报告信息未填写调研结论",
                                                "CadreFileInitDataService_35", "sihc-soebs-business", new Object[0]),
                                                sameInfo.get(j).get("number").toString(),
                                                sameInfo.get(j).get("workstartdate").toString().substring(0, 10)));
                            } else {
                                Object number = sameInfo.get(j).get("number");
                                Object workstartdate = sameInfo.get(j).get("workstartdate");
                                // Matches on employee number plus exact work start date, so
                                // workstartdate must be a Date here; a miss returns an empty
                                // employee object that isEmpty treats as missing.
                                DynamicObject EmployeeInfo = findEmpInfoInList(empInfo, sameInfo.get(j).get("number").toString(),
                                        (Date) sameInfo.get(j).get("workstartdate"));
                                if (isEmpty(EmployeeInfo)) {
                                    getInitOutParam().addErrorMsg(key,
                                            String.format(ResManager.loadKDString("工号为%1$s且用工日期为%2$s的人员信息不存在。",
                                                    "CadreFileInitDataService_12", "sihc-soebs-business", new Object[0]),
                                                    number, workstartdate.toString().substring(0, 10)));
                                    continue;
                                }
                                // Compares the employee's person index id with the batch's current
                                // files; a hit means the person already has a file and the row is
                                // rejected.
                                Optional<DynamicObject> any = Arrays.stream(fileList).filter(dynamicObject ->
                                        dynamicObject.getLong("person.personindexid") == EmployeeInfo.getLong("person.personindexid")).findAny();
                                if (any.isPresent()) {
                                    getInitOutParam().addErrorMsg(key,
                                            String.format(ResManager.loadKDString("工号%1$s且用工日期%2$s已存在后备干部档案。",
                                                    "CadreFileInitDataService_15", "sihc-soebs-business", new Object[0]),
                                                    number, workstartdate.toString().substring(0, 10)));

                                } else {

                                    // Asks BakCadreFileSnapQueryService about this employee id
                                    // once per row rather than once per batch; a true answer
                                    // rejects the row.
                                    Boolean existBakCadreFileSnapByPersonId = ServiceFactory.getService(BakCadreFileSnapQueryService.class).existBakCadreFileSnapByEmpId(EmployeeInfo.getLong("id"));
                                    if (existBakCadreFileSnapByPersonId) {
                                        getInitOutParam().addErrorMsg(key,
                                                String.format(ResManager.loadKDString("工号%1$s用工日期%2$s为已存在历任后备干部档案。",
                                                        "CadreFileInitDataService_44", "sihc-soebs-business", new Object[0]),
                                                        number, workstartdate.toString().substring(0, 10)));
                                        continue;
                                    }


                                    // Main position and HR org must both exist for the employee,
                                    // because generateBakCadreInfo copies fields from them without
                                    // checking again.
                                    if (!isEmpty(EmployeeInfo.getLong("id"))) {
                                        DynamicObject mainPos = idMainPosMap.get(EmployeeInfo.getLong("id"));
                                        if (isEmpty(mainPos)) {
                                            getInitOutParam().addErrorMsg(key,
                                                    String.format(ResManager.loadKDString("工号为%1$s且用工日期为%2$s的企业人任职经历不存在。",
                                                            "CadreFileInitDataService_25", "sihc-soebs-business", new Object[0]),
                                                            number, workstartdate.toString().substring(0, 10)));
                                            continue;
                                        }
                                        DynamicObject orgDyn = empIdOrgMap.get(EmployeeInfo.getLong("id"));
                                        log.info("org Info", orgDyn);
                                        if (isEmpty(orgDyn)) {
                                            getInitOutParam().addErrorMsg(key,
                                                    String.format(ResManager.loadKDString("工号为%1$s且用工日期为%2$s的企业人的人事管理组织不存在。",
                                                            "CadreFileInitDataService_26", "sihc-soebs-business", new Object[0]),
                                                            number, workstartdate.toString().substring(0, 10)));
                                            continue;
                                        }
                                    }

                                    // The management org is checked on the first row only: it must
                                    // resolve by number, and its id must also be found in the
                                    // admin org structure through queryAdminIdsByStructId.
                                    if (0 == j && HRStringUtils.isNotEmpty(sameInfo.get(j).get("manageorg").toString())) {
                                        DynamicObject manageOrgInfo = numberOrgMap.get(sameInfo.get(0).get("manageorg").toString());
                                        boolean manageOrgIfExist = manageOrgInfo != null && queryAdminIdsByStructId(manageOrgInfo.getLong("id"));
                                        if (!manageOrgIfExist) {
                                            getInitOutParam().addErrorMsg(key,
                                                    String.format(ResManager.loadKDString("工号为%1$s且用工日期为%2$s的自然人填写的干部管理权组织不存在","CadreFileInitDataService_26。", "sihc-soebs-business", new Object[0]),
                                                            number, workstartdate.toString().substring(0, 10)));
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Treats null as empty, a DynamicObject as empty when its id is 0, a String as empty when
     * blank after trim, and locale values as empty when their text is empty. Any other non-null
     * type, such as Date or Long, counts as present, so a Long of 0 is not empty.
     */
    private boolean isEmpty(Object obj) {
        if (obj == null) return true;
        if (obj instanceof DynamicObject) {
            return ((DynamicObject) obj).getLong("id") == 0;
        } else if (obj instanceof String) {
            return obj.toString().trim().equals("");
        } else if (obj instanceof OrmLocaleValue) {
            return obj.toString() == null || "".equals(obj.toString().trim());
        } else if (obj instanceof LocaleString) {
            return HRStringUtils.isEmpty(((LocaleString) obj).getLocaleValue());
        }
        return false;
    }

    /**
     * Builds, for each group of valid rows, one new file and one period without saving them, and
     * returns them under the keys "file" and "period". It repeats the batch lookups of
     * businessValidateDetail and relies on the rows having passed those checks: the main position,
     * recommending org and recommender lookups are used without null checks. Group-level fields
     * come from the group's first row, and training and recommendation entries from all rows of
     * the group after deduplication.
     */
    private Map<String, List<DynamicObject>> generateBakCadreInfo() throws ParseException {

        boolean processStatus = bakParamConfigService.getPartyCommitteeMeetingProcessStatus();

        // 1.查询校验成功的信息
        List<Map<String, Object>> successData = getSuccessData();

        Map<String, List<DynamicObject>> generatedData = new HashMap<>(16);
        List<DynamicObject> fileList = new ArrayList<DynamicObject>(16);
        List<DynamicObject> periodList = new ArrayList<DynamicObject>(16);
        // 获取持久层操作对象
        HRBaseServiceHelper bakCadreFileHelper = BakCadreFileService.getHelper();
        // The batch number from the init input is stamped on every file and period as initbatch.
        InitInParam initInParam = getInitInParam();
        Long batchNumber = initInParam.getBatchNumber();
        HRBaseServiceHelper bakCadrePeriodHelper = BakCadrePeroidService.getHelper();

        // Enabled training strategies and cadre categories, each keyed by number with the id as
        // value; further down, trainmeasure numbers resolve through trainStrategyResult and
        // traintarget numbers through trainMeasureResult. The same enable filter serves both
        // queries.
        QFilter queryTrainStrategy = new QFilter("enable", "=", "1");
        Map<String, String> trainStrategyResult = Arrays.stream(TRAINSTRATEGY.query("id,number", queryTrainStrategy.toArray())).collect(Collectors.toMap(obj -> obj.get("number").toString(), obj -> obj.get("id").toString()));
        Map<String, String> trainMeasureResult = Arrays.stream(CADRECATEGOTY.query("id,number", queryTrainStrategy.toArray())).collect(Collectors.toMap(obj -> obj.get("number").toString(), obj -> obj.get("id").toString()));

        // Grouping runs again on this fresh success list, so if a group's first row was rejected
        // during validation, the next surviving row of that group supplies the group-level fields.
        List<List<List<Map<String, Object>>>> allData = getSameInfo(successData);

        for (List<List<Map<String, Object>>> data : allData) {
            List<String> numberList = data.stream().flatMap(info -> info.stream()).map(inf -> (String) inf.get("number")).distinct().collect(Collectors.toList());
            DynamicObject[] empInfo = queryEmployeeByNumber(numberList);
            // Persons are loaded by person_id and keyed by their id string, matching the
            // EmployeeInfo.getString("person.id") lookup below.
            List<Long> personIdList = Arrays.stream(empInfo).map(dynamicObject1 -> dynamicObject1.getLong("person_id")).collect(Collectors.toList());
            DynamicObject[] personInfoList = queryPerson(personIdList);
            Map<String, DynamicObject> idPersonMap = Arrays.stream(personInfoList).collect(Collectors.toMap(obj -> obj.get("id").toString(), obj -> obj));

            List<String> manageOrgNumberList = data.stream().flatMap(info -> info.stream()).map(inf -> inf.get("manageorg").toString()).distinct().collect(Collectors.toList());
            List<String> reportOrgNumberList = data.stream().flatMap(info -> info.stream()).map(inf -> inf.get("reportorg").toString()).distinct().collect(Collectors.toList());
            List<String> recomOrgNumberList = data.stream().flatMap(info -> info.stream()).map(inf -> inf.get("recomorg").toString()).distinct().collect(Collectors.toList());
            manageOrgNumberList.addAll(reportOrgNumberList);
            manageOrgNumberList.addAll(recomOrgNumberList);
            manageOrgNumberList = manageOrgNumberList.stream().filter(id -> HRStringUtils.isNotEmpty(id)).distinct().collect(Collectors.toList());
            QFilter id = new QFilter("number", "in", manageOrgNumberList).and("number", "!=", null);
            QFilter curr = new QFilter("iscurrentversion", "=", "1");
            QFilter dataStatus = new QFilter("datastatus", "=", "1");
            DynamicObject[] manageOrgList = ADMINORG.query("id,number", new QFilter[]{id, curr, dataStatus});
            // Same number-keyed org map as in validation; it resolves the management org, report
            // org and recommending orgs.
            Map<String, DynamicObject> idOrgMap = Arrays.stream(manageOrgList).collect(Collectors.toMap(obj -> obj.get("number").toString(), obj -> obj));

            List<Long> empIdList = Arrays.stream(empInfo).map(dynamicObject1 -> dynamicObject1.getLong("id")).collect(Collectors.toList());
            DynamicObject[] mainPosList = SihcEmpPosOrgRelService.getInstance().queryMainPosByEmployees(empIdList);

            Map<Long, DynamicObject> idMainPosMap = Arrays.stream(mainPosList).collect(Collectors.toMap(obj -> obj.getLong("employee_id"), obj -> obj, (existingValue, newValue) -> existingValue));


            Map<Long, DynamicObject> empIdOrgMap = BakCadreApplicationService.getInstance().getOrgsByEmployeeIds(empIdList);

            // Recommender numbers again go through the blank-removing loop before the bos_user
            // query.
            List<String> recomerNumberList = data.stream().flatMap(info -> info.stream()).map(inf -> inf.get("recomer").toString()).distinct().collect(Collectors.toList());
            for (int i = 0; i < recomerNumberList.size(); i++) {
                if (HRStringUtils.isEmpty(recomerNumberList.get(i))) {
                    recomerNumberList.remove(i);
                }
            }
            QFilter qFilter = new QFilter("number", "in", recomerNumberList);
            DynamicObject[] recomerInfoList = USER.query("id,number", new QFilter[]{qFilter});
            Map<String, DynamicObject> numberRecomerMap = Arrays.stream(recomerInfoList).collect(Collectors.toMap(obj -> obj.get("number").toString(), obj -> obj));


            DynamicObject[] reViewAndgroupEmpInfo = getEmpInfoByNumber(data);


            for (List<Map<String, Object>> sameInfo : data) {

                // The group's first row identifies the employee for both the file and the period.
                DynamicObject EmployeeInfo = findEmpInfoInList(empInfo, sameInfo.get(0).get("number").toString(),
                        (Date) sameInfo.get(0).get("workstartdate"));
                // A matched employee with no person is skipped before anything is built, so
                // neither list gets an entry and the two lists stay aligned.
                if (!isEmpty(EmployeeInfo) && HRStringUtils.isEmpty(EmployeeInfo.getString("person.id"))) {
                    continue;
                }

                //档案管理-人员信息
                DynamicObject person = PERSONHELPER.generateEmptyDynamicObject();
                // person stays an empty object unless the employee names a person, which is then
                // taken from idPersonMap.
                if (!HRStringUtils.isEmpty(EmployeeInfo.getString("person.id"))) {
                    person = idPersonMap.get(EmployeeInfo.getString("person.id"));
                }

                //档案管理-后备干部档案
                DynamicObject newFile = bakCadreFileHelper.generateEmptyDynamicObject();
                newFile.set("person", person);
                newFile.set("initbatch", batchNumber);
                Date no = new Date();
                // The validity date fills validdate, bred and bsed alike.
                newFile.set("validdate", sameInfo.get(0).get("validdate"));
                newFile.set("bred", sameInfo.get(0).get("validdate"));
                newFile.set("bsed", sameInfo.get(0).get("validdate"));
                DynamicObject queryReportOrg = null;
                // The file id is generated here, before saving, so the period can point at the
                // file through bakcadre.
                newFile.set("id", ID.genLongId());
                newFile.set("manageorg", idOrgMap.get(sameInfo.get(0).get("manageorg").toString()));

                newFile.set("employee", EmployeeInfo);
                // The subject is stored as its locale text; any other value type leaves
                // idensubject unset on the file.
                if (sameInfo.get(0).get("idensubject") instanceof LocaleString) {
                    newFile.set("idensubject", ((LocaleString) sameInfo.get(0).get("idensubject")).getLocaleValue());
                } else if (sameInfo.get(0).get("idensubject") instanceof OrmLocaleValue) {
                    newFile.set("idensubject", ((OrmLocaleValue) sameInfo.get(0).get("idensubject")).getLocaleValue());
                }

                // reportorg is set only when the report org number resolves; queryReportOrg is
                // reused for the report entry of the period.
                if (!isEmpty(idOrgMap.get(sameInfo.get(0).get("reportorg").toString()))) {
                    queryReportOrg = idOrgMap.get(sameInfo.get(0).get("reportorg").toString());
                }

                if (!isEmpty(queryReportOrg)) {
                    newFile.set("reportorg", queryReportOrg);
                }
                // Fixed init markers: initdatasource "1" and initstatus "2".
                newFile.set("initdatasource", "1");
                newFile.set("initstatus", "2");
                // Company, admin org, position, job, standard position and depemp are copied from
                // the employee's main position, which validation required to exist.
                DynamicObject mainPos = idMainPosMap.get(EmployeeInfo.getLong("id"));
                newFile.set("company", mainPos.get("company"));
                newFile.set("adminorg", mainPos.get("adminorg"));
                newFile.set("position", mainPos.get("position"));
                newFile.set("job", mainPos.get("job"));
                newFile.set("stdposition", mainPos.get("stdposition"));
                newFile.set("depemp", mainPos.get("depemp"));

                // bsled gets the fixed date 2999-12-31; a ParseException from this parse
                // propagates out to save.
                newFile.set("bsled", HRDateTimeUtils.parseDate("2999-12-31"));


                //根据人的人员信息ID
                DynamicObject orgDyn = empIdOrgMap.get(EmployeeInfo.getLong("id"));
                // org comes from the employee-to-org map and is copied onto the period as well.
                newFile.set("org", orgDyn);

                // Added before the period is built; from here on nothing skips the group, so both
                // lists grow together.
                fileList.add(newFile);


                // Deduplicated training and recommendation entries taken from all rows of the
                // group.
                Map<String, List<Map<String, Object>>> recomAndTrain = getRecomAndTrain(sameInfo);


                //后备干部期间
                DynamicObject newPeroid = bakCadrePeriodHelper.generateEmptyDynamicObject();
                // The period takes the person reference from the employee record, not the person
                // object loaded from idPersonMap.
                newPeroid.set("person", EmployeeInfo.getDynamicObject("person"));
                Map<String, Object> lineInfo = sameInfo.get(0);
                //核查人
                String reviwertext = (String) lineInfo.get("reviwertext");
                if (HRStringUtils.isNotEmpty(reviwertext) && reviwertext.contains("#")) {
                    String[] reviwertextSplit = reviwertext.split("#");
                    DynamicObject reviwerInfo = queryEmp(reViewAndgroupEmpInfo, reviwertextSplit[0], reviwertextSplit[1]);
                    newPeroid.set("reviwer", reviwerInfo.getLong("id"));
                }


                //调研组组长
                String groupleadertext = (String) lineInfo.get("groupleadertext");
                if (HRStringUtils.isNotEmpty(groupleadertext) && groupleadertext.contains("#")) {
                    String[] groupleaderSplit = groupleadertext.split("#");
                    DynamicObject groupLeaderInfo = queryEmp(reViewAndgroupEmpInfo, groupleaderSplit[0], groupleaderSplit[1]);
                    newPeroid.set("groupleader", groupLeaderInfo.getLong("id"));
                }
                //调研组成员
                String groupmembertext = (String) lineInfo.get("groupmembertext");
                // Members are separated by the full-width semicolon "；", each in number#date form;
                // every resolved member becomes a new row of the groupmember collection through
                // fbasedataid, so two members give two rows.
                if (HRStringUtils.isNotEmpty(groupmembertext)) {
                    String[] groupMember = groupmembertext.split("；");
                    DynamicObjectCollection groupmember = newPeroid.getDynamicObjectCollection("groupmember");
                    for (String member : groupMember) {
                        if (HRStringUtils.isNotEmpty(member) && member.contains("#")) {
                            String[] groupMeb = member.split("#");
                            DynamicObject memberInfo = queryEmp(reViewAndgroupEmpInfo, groupMeb[0], groupMeb[1]);
                            DynamicObject dynamicObject = groupmember.addNew();
                            dynamicObject.set("fbasedataid", memberInfo);
                        }
                    }
                }

                newPeroid.set("initbatch", batchNumber);
                // Links the period to the file built above by its pre-generated id.
                newPeroid.set("bakcadre", newFile.get("id"));
                newPeroid.set("org", newFile.get("org"));
                newPeroid.set("manageorg", newFile.get("manageorg"));
                // The period starts on the group's validity date, the same value used for the
                // file's validdate.
                newPeroid.set("idestartdate", sameInfo.get(0).get("validdate"));
                newPeroid.set("initdatasource", "1");
                newPeroid.set("datastatus", "1");


                //新增呈报
                DynamicObjectCollection reportinfoColl = (DynamicObjectCollection) newPeroid.get("reportinfo");
                DynamicObject reportinfo = new DynamicObject(reportinfoColl.getDynamicObjectType());

                if (sameInfo.get(0).get("idensubject") instanceof LocaleString) {
                    reportinfo.set("idensubject", ((LocaleString) sameInfo.get(0).get("idensubject")).getLocaleValue());
                } else if (sameInfo.get(0).get("idensubject") instanceof OrmLocaleValue) {
                    reportinfo.set("idensubject", ((OrmLocaleValue) sameInfo.get(0).get("idensubject")).getLocaleValue());
                }

                if (!isEmpty(queryReportOrg)) {
                    reportinfo.set("reportorg", queryReportOrg.get("id"));
                }
                if (!isEmpty(sameInfo.get(0).get("repdate"))) {
                    reportinfo.set("repdate", sameInfo.get(0).get("repdate"));
                }
                if (!isEmpty(sameInfo.get(0).get("reportdesc"))) {
                    reportinfo.set("reportdesc", sameInfo.get(0).get("reportdesc"));
                }
                // baksurvey is always "1"; the other flags are set only when their section has
                // data.
                reportinfo.set("baksurvey", "1");
                // bakexamine uses the same condition as the party meeting check in validation,
                // including the config flag.
                if (processStatus && (!isEmpty(sameInfo.get(0).get("meetsubject"))
                        || !isEmpty(sameInfo.get(0).get("meettime")) || !isEmpty(sameInfo.get(0).get("meetlocation")) ||
                        !isEmpty(sameInfo.get(0).get("meetconclusion")) || !isEmpty(sameInfo.get(0).get("partyillustrate")))) {

                    reportinfo.set("bakexamine", "1");
                }
                // The section flags on the period mirror the validation conditions: any filled
                // research meeting, talk or review field turns on its flag.
                if (!isEmpty(sameInfo.get(0).get("remeetsubjcet")) || !isEmpty(sameInfo.get(0).get("remeettime")) || !isEmpty(sameInfo.get(0).get("remeetlocation")) ||
                        !isEmpty(sameInfo.get(0).get("remeetconclusion")) || !isEmpty(sameInfo.get(0).get("remeetillustrate"))) {
                    newPeroid.set("researchmeet", "1");
                }

                if (!isEmpty(sameInfo.get(0).get("talkdate")) || !isEmpty(sameInfo.get(0).get("talklocation")) || !isEmpty(sameInfo.get(0).get("talkillustrate"))) {
                    newPeroid.set("researchtalk", "1");
                }
                if (!isEmpty(sameInfo.get(0).get("reviewdate")) || !isEmpty(sameInfo.get(0).get("reviwer")) || !isEmpty(sameInfo.get(0).get("reviewillustrate"))) {
                    newPeroid.set("personfilereview", "1");
                }
                if (!isEmpty(sameInfo.get(0).get("appdate"))) {
                    reportinfo.set("bakapply", "1");
                }

                // Each field below is copied only when non-empty, leaving it unset otherwise.
                if (!isEmpty(sameInfo.get(0).get("meetsubject"))) {
                    newPeroid.set("meetsubject", sameInfo.get(0).get("meetsubject"));
                }
                if (!isEmpty(sameInfo.get(0).get("meettime"))) {
                    newPeroid.set("meettime", sameInfo.get(0).get("meettime"));
                }
                if (!isEmpty(sameInfo.get(0).get("meetlocation"))) {
                    newPeroid.set("meetlocation", sameInfo.get(0).get("meetlocation"));
                }
                if (!isEmpty(sameInfo.get(0).get("meetconclusion"))) {
                    newPeroid.set("meetconclusion", sameInfo.get(0).get("meetconclusion"));
                }
                if (!isEmpty(sameInfo.get(0).get("partyillustrate"))) {
                    newPeroid.set("partyillustrate", sameInfo.get(0).get("partyillustrate"));
                }
                if (!isEmpty(sameInfo.get(0).get("appdate"))) {
                    newPeroid.set("appdate", sameInfo.get(0).get("appdate"));
                }
                if (!isEmpty(sameInfo.get(0).get("remeetsubjcet"))) {
                    newPeroid.set("remeetsubjcet", sameInfo.get(0).get("remeetsubjcet"));
                }
                if (!isEmpty(sameInfo.get(0).get("remeettime"))) {
                    newPeroid.set("remeettime", sameInfo.get(0).get("remeettime"));
                }
                if (!isEmpty(sameInfo.get(0).get("remeetlocation"))) {
                    newPeroid.set("remeetlocation", sameInfo.get(0).get("remeetlocation"));
                }
                if (!isEmpty(sameInfo.get(0).get("remeetconclusion"))) {
                    newPeroid.set("remeetconclusion", sameInfo.get(0).get("remeetconclusion"));
                }
                if (!isEmpty(sameInfo.get(0).get("remeetillustrate"))) {
                    newPeroid.set("remeetillustrate", sameInfo.get(0).get("remeetillustrate"));
                }
                if (!isEmpty(sameInfo.get(0).get("talkdate"))) {
                    newPeroid.set("talkdate", sameInfo.get(0).get("talkdate"));
                }
                if (!isEmpty(sameInfo.get(0).get("talklocation"))) {
                    newPeroid.set("talklocation", sameInfo.get(0).get("talklocation"));
                }
                if (!isEmpty(sameInfo.get(0).get("talkopinion"))) {
                    newPeroid.set("talkopinion", sameInfo.get(0).get("talkopinion"));
                }
                if (!isEmpty(sameInfo.get(0).get("talkillustrate"))) {
                    newPeroid.set("talkillustrate", sameInfo.get(0).get("talkillustrate"));
                }
                if (!isEmpty(sameInfo.get(0).get("reviewdate"))) {
                    newPeroid.set("reviewdate", sameInfo.get(0).get("reviewdate"));
                }
                if (!isEmpty(sameInfo.get(0).get("reviewer"))) {
                    newPeroid.set("reviewer", sameInfo.get(0).get("reviewer"));
                }
                if (!isEmpty(sameInfo.get(0).get("reviewopinion"))) {
                    newPeroid.set("reviewopinion", sameInfo.get(0).get("reviewopinion"));
                }
                if (!isEmpty(sameInfo.get(0).get("reviewillustrate"))) {
                    newPeroid.set("reviewillustrate", sameInfo.get(0).get("reviewillustrate"));
                }
                if (!isEmpty(sameInfo.get(0).get("researchconclusion"))) {
                    newPeroid.set("researchconclusion", sameInfo.get(0).get("researchconclusion"));
                }


                if (!isEmpty(sameInfo.get(0).get("groupopinion"))) {
                    newPeroid.set("groupopinion", sameInfo.get(0).get("groupopinion"));
                }
                if (!isEmpty(sameInfo.get(0).get("rereportdesc"))) {
                    newPeroid.set("rereportdesc", sameInfo.get(0).get("rereportdesc"));
                }


                DynamicObjectCollection recominfocoll = (DynamicObjectCollection) newPeroid.get("recominfo");
                DynamicObjectCollection traininfocoll = (DynamicObjectCollection) newPeroid.get("traininfo");

                // A non-empty recommendation list turns on bakrecominfo and a non-empty training
                // list turns on baktraininfo on the report entry.
                List<Map<String, Object>> recom = recomAndTrain.get("recom");
                if (recom.size() > 0) {
                    reportinfo.set("bakrecominfo", "1");
                }
                List<Map<String, Object>> train = recomAndTrain.get("train");

                if (train.size() > 0) {
                    reportinfo.set("baktraininfo", "1");
                }

                // Each recommendation entry keeps its type, date and evaluation. Type "1" copies
                // the free-text org and recommender; other types store the ids resolved from
                // idOrgMap and numberRecomerMap, which validation required to resolve.
                for (Map<String, Object> entity : recom) {
                    DynamicObject recominfo = new DynamicObject(recominfocoll.getDynamicObjectType());

                    recominfo.set("recomorgtype", entity.get("recomorgtype"));
                    if (!isEmpty(entity.get("recomdate"))) {
                        recominfo.set("recomdate", entity.get("recomdate"));
                    }
                    if (!isEmpty(entity.get("recomeva"))) {
                        recominfo.set("recomeva", entity.get("recomeva"));
                    }


                    if ("1".equals(entity.get("recomorgtype"))) {
                        if (HRStringUtils.isNotEmpty((String) entity.get("recomorgtext"))) {
                            recominfo.set("recomorgtext", entity.get("recomorgtext"));
                        }
                        if (HRStringUtils.isNotEmpty((String) entity.get("recomerout"))) {
                            recominfo.set("recomerout", entity.get("recomerout"));
                        }
                    } else {
                        if (HRStringUtils.isNotEmpty((String) entity.get("recomorg"))) {
                            DynamicObject queryRecomOrg = idOrgMap.get(entity.get("recomorg").toString());
                            recominfo.set("recomorg", queryRecomOrg.get("id"));
                        }
                        if (HRStringUtils.isNotEmpty((String) entity.get("recomer"))) {
                            DynamicObject queryRecomer = numberRecomerMap.get(entity.get("recomer").toString());
                            recominfo.set("recomer", queryRecomer.get("id"));
                        }
                    }

                    recominfocoll.add(recominfo);

                }
                // Each training entry stores traintarget as the id from trainMeasureResult and,
                // when filled, trainmeasure as the id from trainStrategyResult; trainresult and
                // traindesc are copied as given.
                for (Map<String, Object> entity : train) {
                    DynamicObject traininfo = new DynamicObject(traininfocoll.getDynamicObjectType());
                    traininfo.set("traintarget", trainMeasureResult.get(entity.get("traintarget").toString()));
                    traininfo.set("trainresult", entity.get("trainresult"));
                    if (HRStringUtils.isNotEmpty((String) entity.get("trainmeasure"))) {
                        traininfo.set("trainmeasure", trainStrategyResult.get(entity.get("trainmeasure").toString()));
                    }
                    if (HRStringUtils.isNotEmpty((String) entity.get("traindesc"))) {
                        traininfo.set("traindesc", entity.get("traindesc"));
                    }


                    traininfocoll.add(traininfo);
                }

                // The report entry is attached last, after its flags were set from the
                // recommendation and training lists.
                DynamicObjectCollection reportinfoList = newPeroid.getDynamicObjectCollection("reportinfo");
                reportinfoList.add(reportinfo);

                periodList.add(newPeroid);
            }
        }
        // Both lists hold one entry per built group, in the same order.
        generatedData.put("file", fileList);
        generatedData.put("period", periodList);
        return generatedData;
    }

    /**
     * Returns the rows from the "data" entry of getInfoWithMap whose id has no entry in the init
     * out message map. Every row must carry a long id. The result is a new list, which getSameInfo
     * then empties while grouping.
     */
    private List<Map<String, Object>> getSuccessData() {
        Map<String, Object> infoWithMap = getInfoWithMap();
        List<Map<String, Object>> data = (List<Map<String, Object>>) infoWithMap.get("data");
        Map<Long, InitOutMessage> initOutMessageMap = getInitOutParam().getData();

        data = data.stream().filter(info -> {
            long id = (long) info.get("id");
            return !initOutMessageMap.containsKey(id);
        }).collect(Collectors.toList());

        return data;
    }

    /**
     * Splits rows into groups of equal employee number and work start date, compared as strings,
     * and packs the groups into batches of up to 1000. It takes the first remaining row as key,
     * moves every matching row out of info into the group, and repeats; i stays 0, so the loop
     * ends only when those removals empty info. Example: rows A/d1, B/d2, A/d1 give groups [[row1,
     * row3], [row2]] in one batch. The caller's list is left empty.
     */
    private List<List<List<Map<String, Object>>>> getSameInfo(List<Map<String, Object>> info) {
        //1.对员工信息按工号、用工一致分为同一组
        List<List<List<Map<String, Object>>>> allData = new ArrayList<List<List<Map<String, Object>>>>(8);
        List<List<Map<String, Object>>> groupData = new ArrayList<List<Map<String, Object>>>(8);

        int i = 0;
        while (i < info.size()) {
            String findNumber = info.get(0).get("number").toString();
            String findWorkStartDate = info.get(0).get("workstartdate").toString();
            List<Map<String, Object>> personData = new ArrayList<Map<String, Object>>(16);
            for (int j = 0; j < info.size(); j++) {
                String currNumber = info.get(j).get("number").toString();
                String currWorkStartDate = info.get(j).get("workstartdate").toString();
                if (findNumber.equals(currNumber) && findWorkStartDate.equals(currWorkStartDate)) {
                    personData.add(info.get(j));
                    // Removing shifts the next row into index j, so j is stepped back to examine
                    // it.
                    info.remove(j);
                    j--;
                }
            }
            groupData.add(personData);

            // A full batch is cloned before groupData is cleared for reuse; without the clone the
            // batch already stored in allData would be emptied too.
            if (groupData.size() == 1000) {
                List<List<Map<String, Object>>> cloneData = (List<List<Map<String, Object>>>) HRObjectUtils.clone(groupData);
                allData.add(cloneData);
                groupData.clear();

            }
        }

        // The last batch is added even when it is empty, for example when there are no rows or
        // exactly 1000 groups.
        allData.add(groupData);

        return allData;
    }

    /**
     * Collects the employee numbers named in the reviewer, group leader and group member texts and
     * loads those employees with one query. Each text is cut at "#" and only the number is kept;
     * member texts are first split on the full-width semicolon. Example:
     * "E001#2020-01-01；E002#2021-03-15" adds E001 and E002. Each row must hold a string for all
     * three keys. The result is matched later on number and start date.
     */
    private DynamicObject[] getEmpInfoByNumber(List<List<Map<String, Object>>> data) {
        List<String> empNumberList = new ArrayList<String>(0);
        List<String> reViwerText = data.stream().flatMap(info -> info.stream()).map(inf -> (String) inf.get("reviwertext")).distinct().collect(Collectors.toList());
        List<String> groupLeaderText = data.stream().flatMap(info -> info.stream()).map(inf -> (String) inf.get("groupleadertext")).distinct().collect(Collectors.toList());
        List<String> groupMemberText = data.stream().flatMap(info -> info.stream()).map(inf -> (String) inf.get("groupmembertext")).distinct().collect(Collectors.toList());

        List<String> reViwerNumberList = reViwerText.stream().map(info -> info.split("#")[0]).collect(Collectors.toList());
        List<String> groupLeaderNumberList = groupLeaderText.stream().map(info -> info.split("#")[0]).collect(Collectors.toList());
        empNumberList.addAll(reViwerNumberList);
        empNumberList.addAll(groupLeaderNumberList);
        for (String member : groupMemberText) {
            String[] numberAndStartDate = member.split("；");
            for (String memberInfo : numberAndStartDate) {
                String[] infoSplit = memberInfo.split("#");
                empNumberList.add(infoSplit[0]);
            }
        }

        empNumberList = empNumberList.stream().distinct().collect(Collectors.toList());
        // Only current-version employees with businessstatus 1 are loaded, so a named person
        // outside that set is reported as not existing.
        QFilter qEmployee = new QFilter("businessstatus", "=", "1")
                .and("iscurrentversion", "=", "1").and("empnumber", "in", empNumberList);

        return EMPLOYEE.query("person,empnumber,startdate", qEmployee.toArray());
    }


    /**
     * Deduplicates one group's rows twice, once by training fields and once by recommendation
     * fields, and returns them under "train" and "recom". Each TreeSet compares a key built by
     * joining the fields with ";", so rows with equal values collapse into one and the result is
     * sorted by that key; a null field appears as the text null. Example: training values
     * (T1,M1,R1,D1), (T1,M1,R1,D1), (T2,M2,R2,D2) yield two training entries.
     */
    private Map<String, List<Map<String, Object>>> getRecomAndTrain(List<Map<String, Object>> info) {

        Map<String, List<Map<String, Object>>> infoMap = new HashMap<>(16);

        //培养行动去重
        List<Map<String, Object>> trainList = info.stream().collect
                (Collectors.collectingAndThen
                        (Collectors.toCollection
                                        (() -> new TreeSet<>
                                                (Comparator.comparing(
                                                        o2 -> o2.get("traintarget") + ";" +
                                                                o2.get("trainmeasure") + ";" +
                                                                o2.get("trainresult") + ";" +
                                                                o2.get("traindesc")
                                                ))

                                        )
                                , ArrayList::new));

        // Then drops an entry whose four training fields are all empty, as produced by rows that
        // carry only recommendation data.
        for (int i = 0; i < trainList.size(); i++) {
            if (isEmpty(trainList.get(i).get("traintarget")) && isEmpty(trainList.get(i).get("trainmeasure"))
                    && isEmpty(trainList.get(i).get("trainresult")) && isEmpty(trainList.get(i).get("traindesc"))) {
                trainList.remove(i);
            }
        }
        //推荐信息去重
        List<Map<String, Object>> recomList = info.stream().collect
                (Collectors.collectingAndThen
                        (Collectors.toCollection
                                (() -> new TreeSet<>
                                        (Comparator.comparing(
                                                o2 ->
                                                        o2.get("recomorgtype") + ";" +
                                                                o2.get("recomorgtext") + ";" +
                                                                o2.get("recomorg") + ";" +
                                                                o2.get("recomer") + ";" +
                                                                o2.get("recomerout") + ";" +
                                                                o2.get("recomdate") + ";" +
                                                                o2.get("recomeva")
                                        ))
                                )
                                , ArrayList::new));

        // Same removal for recommendation entries; recomdate is tested for null, which matches
        // isEmpty since any non-null date counts as present there.
        for (int i = 0; i < recomList.size(); i++) {
            if (isEmpty(recomList.get(i).get("recomorgtype")) && isEmpty(recomList.get(i).get("recomorgtext"))
                    && isEmpty(recomList.get(i).get("recomorg")) && isEmpty(recomList.get(i).get("recomer"))
                    && isEmpty(recomList.get(i).get("recomerout")) && null == recomList.get(i).get("recomdate")
                    && isEmpty(recomList.get(i).get("recomeva"))) {
                recomList.remove(i);
            }
        }


        infoMap.put("train", trainList);
        infoMap.put("recom", recomList);

        return infoMap;
    }


    /**
     * 查询自然人、人员信息通过工号
     *
     * @param numberList 工号列表
     */
    private DynamicObject[] queryEmployeeByNumber(List<String> numberList) {
        // Current-version employees with businessstatus 1 whose empnumber is in the list; several
        // rows may share a number, and findEmpInfoInList tells them apart by start date.
        QFilter qEmployee = new QFilter("businessstatus", "=", "1")
                .and("iscurrentversion", "=", "1").and("empnumber", "in", numberList).and("empnumber", "!=", null);
        return EMPLOYEE.query("id,person,empnumber,startdate", qEmployee.toArray());
    }


    /**
     * 从员工列表中找到对应的员工信息
     */
    private DynamicObject findEmpInfoInList(DynamicObject[] empList, String number, Date workStartDate) {
        // Returns the first employee matching both number and exact start date; with no match it
        // returns a new empty employee object instead of null, which callers detect through
        // isEmpty.
        Optional<DynamicObject> any = Arrays.stream(empList).filter(dynamicObject ->
                number.equals(dynamicObject.getString("empnumber"))
                        && workStartDate.compareTo(dynamicObject.getDate("startdate")) == 0).findFirst();
        if (any.isPresent()) {
            return any.get();
        }

        return EMPLOYEE.generateEmptyDynamicObject();
    }

    /**
     * Finds the employee with this number and start date, parsing the date text with
     * HRDateTimeUtils. A parse failure becomes a RuntimeException and a missing match makes get()
     * throw, so the generation path calls it only after validation has found the same person
     * through queryEmployeeExist.
     */
    private DynamicObject queryEmp(DynamicObject[] empInfo, String empNumber, String date) {
        Date workstartdate;
        try {
            workstartdate = HRDateTimeUtils.parseDate(date);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
        DynamicObject findedInfo = Arrays.stream(empInfo).
                filter(dynamicObject -> empNumber.equals(dynamicObject.getString("empnumber"))
                        && workstartdate.compareTo(dynamicObject.getDate("startdate")) == 0).findFirst().get();
        return findedInfo;

    }


    /**
     * Checks that the person text stored under flag in lineInfo names a loaded employee; when not,
     * it adds an error for lineInfo's id and returns false. For reviwertext and groupleadertext
     * the text must contain "#", and the part after it is parsed as the start date and matched
     * through findEmpInfoInList. For groupmembertext every "；"-separated item must contain "#",
     * and all missing members are gathered into one message. Any other flag returns true.
     */
    private boolean queryEmployeeExist(DynamicObject[] personData, Map<String, Object> lineInfo, String flag) {

        Date workstartdate = null;
        Long key = (Long) lineInfo.get("id");
        if ("reviwertext".equals(flag) || "groupleadertext".equals(flag)) {
            String personInfo = (String) lineInfo.get(flag);
            String[] personSplit = personInfo.split("#");
            if (!personInfo.contains("#")) {
                if ("reviwertext".equals(flag)) {
                    getInitOutParam().addErrorMsg(key, String.format(ResManager.loadKDString("工号为%1$s且用工日期为%2$s的核查人格式不正确",
                            "CadreFileInitDataService_38", "sihc-soebs-business", new Object[0]),
                            lineInfo.get("number").toString(),
                            lineInfo.get("workstartdate").toString().substring(0, 10)));
                } else if ("groupleadertext".equals(flag)) {
                    getInitOutParam().addErrorMsg(key, String.format(ResManager.loadKDString("工号为%1$s且用工日期为%2$s的调研组组长格式不正确",
                            "CadreFileInitDataService_39", "sihc-soebs-business", new Object[0]),
                            lineInfo.get("number").toString(),
                            lineInfo.get("workstartdate").toString().substring(0, 10)));
                }
                return false;
            }
            String empNumber = personSplit[0];

            // The date part is parsed only when the text has something after the "#".
            if (personSplit.length > 1) {
                try {
                    workstartdate = HRDateTimeUtils.parseDate(personSplit[1]);
                } catch (ParseException e) {
                    throw new RuntimeException(e);
                }
            }

            DynamicObject employeeInfo = findEmpInfoInList(personData, empNumber, workstartdate);
            if (isEmpty(employeeInfo)) {
                if ("reviwertext".equals(flag)) {
                    getInitOutParam().addErrorMsg(key, String.format(ResManager.loadKDString("工号为%1$s且用工日期为%2$s的核查人不存在",
                            "CadreFileInitDataService_36", "sihc-soebs-business", new Object[0]),
                            lineInfo.get("number").toString(),
                            lineInfo.get("workstartdate").toString().substring(0, 10)));
                } else if ("groupleadertext".equals(flag)) {
                    getInitOutParam().addErrorMsg(key, String.format(ResManager.loadKDString("工号为%1$s且用工日期为%2$s的调研组组长不存在",
                            "CadreFileInitDataService_37", "sihc-soebs-business", new Object[0]),
                            lineInfo.get("number").toString(),
                            lineInfo.get("workstartdate").toString().substring(0, 10)));
                }
                return false;
            }
        } else if ("groupmembertext".equals(flag)) {
            String groupMemberInfo = (String) lineInfo.get(flag);
            // A single item without "#" fails the whole member text before any lookup is made.
            for (String groupMemberItem : groupMemberInfo.split("；")) {
                if (!groupMemberItem.contains("#")) {
                    getInitOutParam().addErrorMsg(key, String.format(ResManager.loadKDString("工号为%1$s且用工日期为%2$s的调研组成员格式不正确",
                            "CadreFileInitDataService_42", "sihc-soebs-business", new Object[0]),
                            lineInfo.get("number").toString(),
                            lineInfo.get("workstartdate").toString().substring(0, 10)));
                    return false;
                }
            }
            String[] groupMemberArr = groupMemberInfo.split("；");
            List<String> groupMemberList = Arrays.asList(groupMemberArr);
            boolean NoExist = false;
            StringBuilder tips = new StringBuilder();
            tips.append(String.format(ResManager.loadKDString("工号为%1$s且用工日期为%2$s的调研组成员不存在:",
                    "CadreFileInitDataService_40", "sihc-soebs-business", new Object[0]),
                    lineInfo.get("number").toString(),
                    lineInfo.get("workstartdate").toString().substring(0, 10)));
            List<String[]> tipList = new ArrayList<>(0);

            for (int i = 0; i < groupMemberList.size(); i++) {
                String[] split = groupMemberList.get(i).split("#");
                // With no employees loaded every member is listed as missing; the last one gets
                // the closing form of the message and the others the separator form.
                if (personData.length < 1) {
                    NoExist = true;
                    if (i == groupMemberList.size() - 1) {
                        tips.append(String.format(ResManager.loadKDString("工号%1$s用工日期%2$s。",
                                "CadreFileInitDataService_43", "sihc-soebs-business", new Object[0]), split[0], split[1]));
                    } else {
                        tips.append(String.format(ResManager.loadKDString("工号%1$s用工日期%2$s， ",
                                "CadreFileInitDataService_41", "sihc-soebs-business", new Object[0]), split[0], split[1]));
                    }
                } else {
                    // Here the start date is compared as text: the employee's startdate formatted
                    // by DateUtils.getDate must equal the date part of the item.
                    Optional<DynamicObject> any = Arrays.stream(personData).filter(dynamicObject -> dynamicObject.getString("empnumber").equals(split[0])
                            && DateUtils.getDate(dynamicObject.getDate("startdate")).equals(split[1])).findAny();
                    if (!any.isPresent()) {
                        tipList.add(split);
                        NoExist = true;
                    }
                }
            }

            // Missing members are appended in order after the heading, the last in the closing
            // form; two missing members give one separated entry followed by one closing entry.
            if (tipList.size() > 0) {
                for (int i = 0; i < tipList.size(); i++) {
                    if (i == tipList.size() - 1) {
                        tips.append(String.format(ResManager.loadKDString("工号%1$s用工日期%2$s。",
                                "CadreFileInitDataService_43", "sihc-soebs-business", new Object[0]), tipList.get(i)[0], tipList.get(i)[1]));

                    } else {
                        tips.append(String.format(ResManager.loadKDString("工号%1$s用工日期%2$s， ",
                                "CadreFileInitDataService_41", "sihc-soebs-business", new Object[0]), tipList.get(i)[0], tipList.get(i)[1]));

                    }
                }
            }
            // A single message holds the heading and every missing member.
            if (NoExist) {
                getInitOutParam().addErrorMsg(key, tips.toString());
                return false;
            }
        }


        return true;
    }

    /**
     * 根据人员pid查询状态、当前版本、数据有效的档案信息
     *
     * @param pidList 人员pidIds
     * @return 档案信息
     */
    public static DynamicObject[] queryEffectBakCadreFileByPids(List<Long> pidList) {
        // Files for the given person index ids that are current, have datastatus 1 and
        // businessstatus 1; only id, file status, person, employee and org ids are selected.
        QFilter pidFilter = new QFilter("person.personindexid", "in", pidList);
        // 过滤状态
        QFilter fileStatus = new QFilter("businessstatus", "=", "1");
        // 当前版本
        QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
        // 有效
        QFilter effectFilter = new QFilter("datastatus", "=", "1");
        String selectProps = "id,filestatus,person,employee,org.id,manageorg.id";
        return BAKCADREFILE_HELPER.query(selectProps, new QFilter[]{pidFilter, currentFilter, effectFilter, fileStatus});
    }

    /**
     * Saves one record per period with the period's person id, its bakcadre file id, the value
     * "0", the subject from its first report entry and the current time. generateBakCadreInfo adds
     * one report entry to each period, and that entry is what get(0) reads here.
     */
    public void createBakCadreRecord(List<DynamicObject> object) {
        for (DynamicObject dynamicObject : object) {
            String idenSubject = ((DynamicObject) dynamicObject.getDynamicObjectCollection("reportinfo").get(0)).getString("idensubject");
            BakCadreRecordService.saveBakCadreRecord(dynamicObject.getLong("person.id"), dynamicObject.getLong("bakcadre"), "0", idenSubject, new Date());
        }
    }

    /**
     * 判断组织是否存在于行政组织结构中
     *
     * @param orgId 组织团队id
     * @return 是否存在
     */
    public boolean queryAdminIdsByStructId(long orgId) {
        // True when a current row of haos_adminorgstructure with initstatus 2 and enable "1" or
        // "10" exists for this org team id under structure project 1040.
        HRBaseServiceHelper adminOrgStructure = HRBaseServiceHelper.create("haos_adminorgstructure");
        QFilter structFilter = new QFilter("structproject.id", "=", 1040L);
        QFilter curVerFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter statusFilter = new QFilter("initstatus", "=", "2");
        QFilter enableStatus = new QFilter("enable", "in", Lists.newArrayList("1", "10"));
        QFilter orgTeamId = new QFilter("orgteam.id", "=", orgId);
        return adminOrgStructure.isExists(new QFilter[]{orgTeamId, structFilter, curVerFilter, statusFilter, enableStatus});
    }

    /**
     * Current-version persons with initstatus 2 and datastatus 1 among the given ids; a person not
     * meeting these is absent from idPersonMap during generation.
     */
    public DynamicObject[] queryPerson(List<Long> personIdList) {
        QFilter curVerFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter statusFilter = new QFilter("initstatus", "=", "2");
        QFilter dataStatus = new QFilter("datastatus", "=", "1");
        QFilter person = new QFilter("id", "in", personIdList);

        return PERSONHELPER.query("id,number,personindexid", new QFilter[]{statusFilter, curVerFilter, dataStatus, person});
    }
}
