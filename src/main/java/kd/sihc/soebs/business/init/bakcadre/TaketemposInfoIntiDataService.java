/*
 * Checks and imports rows of temporary-post assignment data, then stores the rows that pass as
 * records of the "hrpi_taketemposinfo" entity. businessValidate walks the imported rows and checks
 * each one in a fixed order: it finds the employee, requires a result from
 * BakCadreFileService.queryEffectBakCadreFileByPerson, applies the unit-type and post-pattern
 * rules, then checks the type and the date order. It records at most one error per row in the
 * shared init output, keyed by the row's "id". save reruns that validation, keeps only rows
 * without an error entry, and looks up the referenced data again to build the new objects. It then
 * submits them in a single history-model version change and throws if the returned code is not
 * "200".
 */
package kd.sihc.soebs.business.init.bakcadre;

import com.google.common.collect.Lists;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.init.AbstractInitDomainDataService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType;
import kd.hr.hbp.common.init.InitInParam;
import kd.hr.hbp.common.init.InitOutMessage;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreFileService;

/**
 * Both validate and save run businessValidate, so save does not depend on validate having run
 * first. The error map that save filters on is filled by whichever of them ran.
 */
public class TaketemposInfoIntiDataService extends AbstractInitDomainDataService {

    /**
     * Used only to log the result code and batch size of the version change in businessSave.
     */
    private static Log LOG = LogFactory.getLog(TaketemposInfoIntiDataService.class);

    /**
     * Shared, created once per class load; queryEmployee uses it, filtering on current-version,
     * business-status "1" rows.
     */
    private static final HRBaseServiceHelper REPOSITORY_EMPLOYEE = HRBaseServiceHelper.create("hrpi_employee");
    /**
     * Looked up by number alone in queryTtptype, with no status or version filter.
     */
    private static final HRBaseServiceHelper REPOSITORY_TTAKEPOSTYPE = HRBaseServiceHelper.create("hbss_ttakepostype");

    @Override
    public void validate() {
        businessValidate();
    }

    /**
     * Every failing check adds one message for the row key and then continues to the next row. The
     * checks therefore act as an ordered chain, and only the first rule a row breaks is reported.
     * A row that breaks no rule gets no entry, and getSuccessData later treats it as importable.
     */
    private void businessValidate() {
        Map<String, Object> map = getInfoWithMap();
        List<Map<String, Object>> result = (List<Map<String, Object>>) map.get("data");

        for (Map<String, Object> stringObjectMap : result) {
            // The row index is cast to Long, so a non-Long "id" would throw a ClassCastException
            // here and stop the whole loop.
            Long key = (Long) stringObjectMap.get("id");
            // 根据人员编号和开始日期找到对应人员
            if (!HRObjectUtils.isEmpty(stringObjectMap.get("workstartdate"))
                    && !HRObjectUtils.isEmpty(stringObjectMap.get("number"))) {
                // queryEmployee wraps a date parse failure in a RuntimeException, so a malformed
                // workstartdate aborts validation of every row, not just this one.
                DynamicObject[] employeeArr = queryEmployee(stringObjectMap);
                if (ArrayUtils.isEmpty(employeeArr)) {
                    this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("人员不存在", "CadreFileInitDataService_2",
                            "sihc-soebs-business", new Object[] {}));
                    continue;
                }
                // When more than one employee matches, only the first is used, both for this check
                // and later in businessSave.
                List<DynamicObject> employeeList = Arrays.asList(employeeArr);
                DynamicObject[] bakcadrefile = BakCadreFileService
                        .queryEffectBakCadreFileByPerson(employeeList.get(0).getLong("id"));
                if (ArrayUtils.isEmpty(bakcadrefile)) {
                    this.getInitOutParam().addErrorMsg(key,
                            ResManager.loadKDString("没有生效的后备干部档案", "HelpBuildInfoIntiDataService_0",
                                    "sihc-soebs-business", new Object[] {}));
                    continue;
                }
            } else {
                // A row missing either the number or workstartdate gets the same "person does not
                // exist" message as a row whose lookup found nothing.
                this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("人员不存在", "CadreFileInitDataService_2",
                        "sihc-soebs-business", new Object[] {}));
                continue;
            }
            // 核心，取决于挂职单位类型
            if (!HRObjectUtils.isEmpty(stringObjectMap.get("ttpunittype"))) {
                String ttpunitType = stringObjectMap.get("ttpunittype").toString();
                // 系统内
                if ("0".equals(ttpunitType)) {
                    // 系统内的时候，挂职部门（系统内）不能为空
                    if (HRObjectUtils.isEmpty(stringObjectMap.get("ttpdep"))) {
                        this.getInitOutParam().addErrorMsg(key,
                                ResManager.loadKDString("“挂职部门（系统内）”不能为空。",
                                        "TaketemposInfoIntiDataService_1", "sihc-soebs-business", new Object[] {}));
                        continue;
                    }

                    // 判断 挂职部门（系统内）组织是否存在
                    DynamicObject ttpdep = queryDynByIdentifier("haos_adminorghr",
                            stringObjectMap.get("ttpdep").toString());
                    if (HRObjectUtils.isEmpty(ttpdep)) {
                        this.getInitOutParam().addErrorMsg(key,
                                ResManager.loadKDString("“挂职部门（系统内）”不存在，请核实数据。",
                                        "TaketemposInfoIntiDataService_0", "sihc-soebs-business", new Object[] {}));
                        continue;
                    }
                    // 任岗模式必填
                    if (HRObjectUtils.isEmpty(stringObjectMap.get("postpattern"))) {
                        this.getInitOutParam().addErrorMsg(key,
                                ResManager.loadKDString("“任岗模式”不能为空。",
                                        "TaketemposInfoIntiDataService_16", "sihc-soebs-business", new Object[] {}));
                        continue;
                    }
                    // "0" selects the standard-post branch, "1" the post branch, and any other
                    // value falls through to the job branch.
                    String postpattern = stringObjectMap.get("postpattern").toString();
                    // 标准岗位
                    if ("0".equals(postpattern)) {
                        // 判断标准岗位是否存在
                        if (HRObjectUtils.isEmpty(stringObjectMap.get("stposition"))) {
                            this.getInitOutParam().addErrorMsg(key,
                                    ResManager.loadKDString("“担任标准岗位”不能为空。",
                                            "RotationInfoIntiDataService_4", "sihc-soebs-business", new Object[] {}));
                            continue;
                        }
                        DynamicObject stposition = queryDynByIdentifier("hbpm_stposition",
                                stringObjectMap.get("stposition").toString());
                        if (HRObjectUtils.isEmpty(stposition)) {
                            this.getInitOutParam().addErrorMsg(key,
                                    ResManager.loadKDString("“标准岗位”不存在，请核实数据。",
                                            "RotationInfoIntiDataService_3", "sihc-soebs-business", new Object[] {}));
                            continue;
                        }
                        // 判断标准岗位是否属于挂职部门下的标准岗位
                        List<Long> stpositionIdList = getStandardPositionIds(ttpdep.getLong("id"));
                        if (!stpositionIdList.contains(stposition.getLong("boid"))) {
                            this.getInitOutParam().addErrorMsg(key,
                                    ResManager.loadKDString("“标准岗位”不存在，请核实数据。",
                                            "RotationInfoIntiDataService_2", "sihc-soebs-business", new Object[] {}));
                            continue;
                        }

                        // The three post kinds exclude each other: with pattern "0", position and
                        // job must both be empty. This lets businessSave set exactly one of them.
                        if (!HRObjectUtils.isEmpty(stringObjectMap.get("position"))) {
                            this.getInitOutParam().addErrorMsg(key,
                                    ResManager.loadKDString("“担任岗位”不能有值。",
                                            "RotationInfoIntiDataService_5", "sihc-soebs-business", new Object[] {}));
                            continue;
                        }
                        if (!HRObjectUtils.isEmpty(stringObjectMap.get("job"))) {
                            this.getInitOutParam().addErrorMsg(key, ResManager
                                    .loadKDString("“担任职位”不能有值。", "RotationInfoIntiDataService_6", "sihc-soebs-business", new Object[] {}));
                            continue;
                        }
                    }
                    // 岗位
                    else if ("1".equals(postpattern)) {
                        if (HRObjectUtils.isEmpty(stringObjectMap.get("position"))) {
                            this.getInitOutParam().addErrorMsg(key,
                                    ResManager.loadKDString("“担任岗位”不能为空。",
                                            "RotationInfoIntiDataService_9", "sihc-soebs-business", new Object[] {}));
                            continue;
                        }

                        DynamicObject position = queryDynByIdentifier("hbpm_positionhr",
                                stringObjectMap.get("position").toString());
                        if (HRObjectUtils.isEmpty(position)) {
                            this.getInitOutParam().addErrorMsg(key,
                                    ResManager.loadKDString("“岗位”不存在，请核实数据。",
                                            "RotationInfoIntiDataService_8", "sihc-soebs-business", new Object[] {}));
                            continue;
                        }

                        // The post must hang directly on the chosen department. A post whose
                        // adminorg.id points to any other organization is rejected with the same
                        // "does not exist" text.
                        if (position.getLong("adminorg.id") != ttpdep.getLong("id")) {
                            this.getInitOutParam().addErrorMsg(key,
                                    ResManager.loadKDString("“岗位”不存在，请核实数据。",
                                            "RotationInfoIntiDataService_7", "sihc-soebs-business", new Object[] {}));
                            continue;
                        }

                        if (!HRObjectUtils.isEmpty(stringObjectMap.get("stposition"))) {
                            this.getInitOutParam().addErrorMsg(key,
                                    ResManager.loadKDString("“担任标准岗位”不能有值。",
                                            "RotationInfoIntiDataService_10", "sihc-soebs-business", new Object[] {}));
                            continue;
                        }
                        if (!HRObjectUtils.isEmpty(stringObjectMap.get("job"))) {
                            this.getInitOutParam().addErrorMsg(key, ResManager
                                    .loadKDString("“担任职位”不能有值。", "RotationInfoIntiDataService_11", "sihc-soebs-business", new Object[] {}));
                            continue;
                        }

                    } else {
                        if (HRObjectUtils.isEmpty(stringObjectMap.get("job"))) {
                            this.getInitOutParam().addErrorMsg(key, ResManager
                                    .loadKDString("“担任职位”不能为空。", "RotationInfoIntiDataService_13", "sihc-soebs-business", new Object[] {}));
                            continue;
                        }
                        DynamicObject stposition = queryDynByIdentifier("hbjm_jobhr",
                                stringObjectMap.get("job").toString());
                        if (HRObjectUtils.isEmpty(stposition)) {
                            this.getInitOutParam().addErrorMsg(key,
                                    ResManager.loadKDString("“职位”不存在，请核实数据。",
                                            "RotationInfoIntiDataService_12", "sihc-soebs-business", new Object[] {}));
                            continue;
                        }
                        if (!HRObjectUtils.isEmpty(stringObjectMap.get("stposition"))) {
                            this.getInitOutParam().addErrorMsg(key,
                                    ResManager.loadKDString("“担任标准岗位”不能有值。",
                                            "RotationInfoIntiDataService_14", "sihc-soebs-business", new Object[] {}));
                            continue;
                        }
                        if (!HRObjectUtils.isEmpty(stringObjectMap.get("position"))) {
                            this.getInitOutParam().addErrorMsg(key,
                                    ResManager.loadKDString("“担任岗位”不能有值。",
                                            "RotationInfoIntiDataService_15", "sihc-soebs-business", new Object[] {}));
                            continue;
                        }
                    }
                    // Uses the local isEmpty, which also treats a blank string or a localized
                    // value with an empty text as empty. In-system rows must leave all three
                    // free-text fields blank.
                    if (!isEmpty(stringObjectMap.get("ttpcomptext"))
                            || !isEmpty(stringObjectMap.get("ttpdeptext"))
                            || !isEmpty(stringObjectMap.get("positiontext"))) {
                        this.getInitOutParam().addErrorMsg(key,
                                ResManager.loadKDString(
                                        "“挂职公司（系统外）”、“挂职部门（系统外）”、“担任岗位/职位”不能有值。",
                                        "TaketemposInfoIntiDataService_17", "sihc-soebs-business", new Object[] {}));
                        continue;
                    }
                } else {// 系统外
                    if (isEmpty(stringObjectMap.get("ttpcomptext"))) {
                        this.getInitOutParam().addErrorMsg(key,
                                ResManager.loadKDString("“挂职公司（系统外）”不能为空。",
                                        "TaketemposInfoIntiDataService_18", "sihc-soebs-business", new Object[] {}));
                        continue;
                    }
                    if (isEmpty(stringObjectMap.get("ttpdeptext"))) {
                        this.getInitOutParam().addErrorMsg(key,
                                ResManager.loadKDString("“挂职部门（系统外）”不能为空。",
                                        "TaketemposInfoIntiDataService_19", "sihc-soebs-business", new Object[] {}));
                        continue;
                    }
                    if (isEmpty(stringObjectMap.get("positiontext"))) {
                        this.getInitOutParam().addErrorMsg(key,
                                ResManager.loadKDString("“担任岗位/职位”不能为空。",
                                        "TaketemposInfoIntiDataService_20", "sihc-soebs-business", new Object[] {}));
                        continue;
                    }
                    if (!HRObjectUtils.isEmpty(stringObjectMap.get("ttpdep"))
                            || !HRObjectUtils.isEmpty(stringObjectMap.get("postpattern"))
                            || !HRObjectUtils.isEmpty(stringObjectMap.get("position"))
                            || !HRObjectUtils.isEmpty(stringObjectMap.get("stposition"))
                            || !HRObjectUtils.isEmpty(stringObjectMap.get("job"))) {
                        this.getInitOutParam().addErrorMsg(key,
                                ResManager.loadKDString("“挂职公司（系统内）”、“挂职部门（系统内）”不能有值。",
                                        "TaketemposInfoIntiDataService_21", "sihc-soebs-business", new Object[] {}));
                        continue;
                    }
                }
            }
            // 挂职类型
            if (!HRObjectUtils.isEmpty(stringObjectMap.get("ttptype"))) {
                DynamicObject[] qhbtype = queryTtptype(stringObjectMap);
                if (ArrayUtils.isEmpty(qhbtype)) {
                    this.getInitOutParam().addErrorMsg(key,
                            ResManager.loadKDString("“挂职类型”不存在，请核实数据。",
                                    "TaketemposInfoIntiDataService_22", "sihc-soebs-business", new Object[] {}));
                    continue;
                }
            }
            // 开始日期和结束日期
            if (!validateStartEndDate(stringObjectMap)) {
                this.getInitOutParam().addErrorMsg(key,
                        ResManager.loadKDString("开始日期需早于结束日期，请核对引入表数据",
                                "CadreFileInitDataService_2", "sihc-soebs-business", new Object[] {}));
                continue;
            }
        }
    }

    /**
     * Creates a helper for the given entity number on each call. It loads one object whose number
     * equals the identifier and that has datastatus "1", initstatus "2", iscurrentversion "1" and
     * enable "1". Callers test the result with HRObjectUtils.isEmpty before using it.
     */
    private DynamicObject queryDynByIdentifier(String serviceHelper, String identifier) {
        HRBaseServiceHelper hrBaseServiceHelper = HRBaseServiceHelper.create(serviceHelper);
        QFilter qFilter = new QFilter("datastatus", QCP.equals, "1");

        DynamicObject dynamicObject = hrBaseServiceHelper.loadDynamicObject(new QFilter[] {qFilter.and("number", QCP.equals, identifier)
                        .and("initstatus", QCP.equals, "2").and("iscurrentversion", "=", "1").and("enable", "=", "1")});
        return dynamicObject;
    }

    /**
     * Passes the raw cell value as the number, with no status or version filter, and returns every
     * matching type. businessSave uses only the first.
     */
    private DynamicObject[] queryTtptype(Map<String, Object> stringObjectMap) {
        QFilter qTtptype = new QFilter("number", QCP.equals, stringObjectMap.get("ttptype"));
        return REPOSITORY_TTAKEPOSTYPE.query(qTtptype.toArray());
    }

    /**
     * The employee must match both the employee number and the exact parsed start date on a
     * current-version row with businessstatus "1". The same number with a different start date
     * does not match. A parse failure is rethrown unchecked and is not turned into a row error.
     */
    private DynamicObject[] queryEmployee(Map<String, Object> stringObjectMap) {
        String number = String.valueOf(stringObjectMap.get("number"));
        Date workstartdate;
        try {
            workstartdate = HRDateTimeUtils.parseDate(stringObjectMap.get("workstartdate").toString());
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
        QFilter qEmployee = new QFilter("businessstatus", QCP.equals, "1");
        qEmployee.and("iscurrentversion", QCP.equals, "1");
        qEmployee.and("empnumber", QCP.equals, number).and("startdate", QCP.equals, workstartdate);
        return REPOSITORY_EMPLOYEE.query("person,empnumber,startdate", qEmployee.toArray());
    }

    /**
     * Keeps the rows whose "id" has no entry in the init output's error map. For example, with
     * rows 1, 2 and 3 and an error recorded for 2, it returns rows 1 and 3. Any error already in
     * that map also excludes a row, whether or not businessValidate recorded it.
     */
    private List<Map<String, Object>> getSuccessData() {
        Map<String, Object> infoWithMap = getInfoWithMap();
        // 原始引入Map
        List<Map<String, Object>> data = (List<Map<String, Object>>) infoWithMap.get("data");
        // 失败Map集合
        Map<Long, InitOutMessage> initOutMessageMap = getInitOutParam().getData();
        data = data.stream().filter(info -> {
            // 索引
            long id = (Long) info.get("id");
            return !initOutMessageMap.containsKey(id);
        }).collect(Collectors.toList());
        return data;
    }

    /**
     * Validation must run before businessSave, because getSuccessData reads the error map that
     * businessValidate fills.
     */
    @Override
    public void save() {
        businessValidate();
        // 在保存的时候，获取到失败数据，然后从引入数据中扣除在进行保存
        businessSave();
    }

    /**
     * 数据保存
     */
    private void businessSave() {
        // Every lookup below takes element 0 or uses the loaded object directly. It relies on
        // businessValidate having already confirmed that each referenced employee, department and
        // post exists.
        List<Map<String, Object>> successData = getSuccessData();
        HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create("hrpi_taketemposinfo");
        List<DynamicObject> dynamicObjects = Lists.newArrayListWithCapacity(successData.size());
        InitInParam initInParam = this.getInitInParam();
        for (Map<String, Object> successDatum : successData) {
            DynamicObject[] employee = queryEmployee(successDatum);
            DynamicObject[] hbtype = queryTtptype(successDatum);
            // Starts from a blank entity object; only the fields set below are filled in before
            // the version change.
            DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
            dynamicObject.set("startdate", successDatum.get("startdate"));
            dynamicObject.set("enddate", successDatum.get("enddate"));
            // Stores the first matching type's id, so duplicate type numbers resolve to whichever
            // row the query returns first.
            dynamicObject.set("ttptype", Arrays.asList(hbtype).get(0).getLong("id"));
            dynamicObject.set("ttpunittype", successDatum.get("ttpunittype"));
            dynamicObject.set("employee", Arrays.asList(employee).get(0).getLong("id"));
            // The person comes from the employee's person reference, so the stored person always
            // belongs to the matched employee.
            dynamicObject.set("person", Arrays.asList(employee).get(0).getLong("person.id"));
            dynamicObject.set("description", successDatum.get("description"));

            // Follows the same "0" test as validation: in-system rows store references, all others
            // store free text.
            if ("0".equals(successDatum.get("ttpunittype").toString())) {
                DynamicObject ttpdep = queryDynByIdentifier("haos_adminorghr",
                        successDatum.get("ttpdep").toString());
                // The company is not read from the row; it is taken from the department's own
                // company.id.
                dynamicObject.set("ttpcomp", ttpdep.getLong("company.id"));
                dynamicObject.set("ttpdep", ttpdep.getLong("id"));
                dynamicObject.set("postpattern", successDatum.get("postpattern"));
                // Only one of stposition, position or job is set, matching the exclusive-field
                // rule checked earlier. The standard post is stored by its id, while validation
                // compared its boid.
                if ("0".equals(successDatum.get("postpattern").toString())) {
                    // 担任标准岗位
                    DynamicObject stposition = queryDynByIdentifier("hbpm_stposition",
                            successDatum.get("stposition").toString());
                    dynamicObject.set("stposition", stposition.getLong("id"));
                } else if ("1".equals(successDatum.get("postpattern").toString())) {
                    // 担任岗位
                    DynamicObject position = queryDynByIdentifier("hbpm_positionhr",
                            successDatum.get("position").toString());
                    dynamicObject.set("position", position.getLong("id"));
                } else {
                    // 职位
                    DynamicObject job = queryDynByIdentifier("hbjm_jobhr",
                            successDatum.get("job").toString());
                    dynamicObject.set("job", job.getLong("id"));
                }

            } else {
                // Free text is copied as imported, with no trimming or lookup.
                dynamicObject.set("ttpcomptext", successDatum.get("ttpcomptext"));
                dynamicObject.set("ttpdeptext", successDatum.get("ttpdeptext"));
                dynamicObject.set("positiontext", successDatum.get("positiontext"));
            }
            // 初始化相关字段
            dynamicObject.set("initdatasource", "1");
            dynamicObject.set("initbatch", initInParam.getBatchNumber());
            dynamicObject.set("initstatus", "2");
            dynamicObjects.add(dynamicObject);
        }
        // When no row passed, no version change is requested and save ends quietly.
        if (dynamicObjects.size() > 0) {
            HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
            hisVersionParamBo.setHisDyns(dynamicObjects.toArray(new DynamicObject[dynamicObjects.size()]));
            // The records take effect at once and are submitted as one atomic request, using the
            // save-without-time-line operation and no event id.
            hisVersionParamBo.setEffImmediately(true);
            hisVersionParamBo.setAtomicTrans(true);
            hisVersionParamBo.setEntityNumber("hrpi_taketemposinfo");
            hisVersionParamBo.setOperateType(EnumHisOperateType.NO_TIME_SAVE_VERSION.getType());
            hisVersionParamBo.setEventId(null);
            HisResponse<VersionChangeRespData> response = HisModelController.getInstance().noLineTimeHisVersionChange(hisVersionParamBo);
            LOG.info("BatchSaveRemoveRec Result {},Size:{}", response.getCode(),dynamicObjects.size());
            // The code is compared as the string "200". Any other value, after being logged,
            // raises a KDBizException with a localized write-failure message.
            if (!"200".equals(response.getCode())) {
                throw new KDBizException(ResManager.loadKDString("业务数据写入异常！", "HRPICommonInitService_0",
                        "sihc-soebs-business", new Object[] {}));
            }
        }
    }

    /**
     * Asks the remote standard-position service about a single organization and accepts the answer
     * only when it is non-null and its "code" equals the Integer 200. It then collects the id of
     * each DynamicObject in every entry's "standardPositions" list. On any other answer it returns
     * an empty list, so the boid check in businessValidate fails for that row.
     */
    public static List<Long> getStandardPositionIds(Long orgId) {
        //返回的标准岗位id列表
        List<Long> standardPositionIds = new ArrayList<>(10);

        //查询组织下的标准岗位
        Map<String, Object> standardPositionByOrg = queryStandardPositionByOrg(Collections.singletonList(orgId));
        if (standardPositionByOrg != null && new Integer(200).equals(standardPositionByOrg.get("code"))) {
            List<Map<String, Object>> data = (List<Map<String, Object>>)standardPositionByOrg.get("data");

            //获取组织下的标准岗位id列表
            data.stream().forEach(map -> {
                List<DynamicObject> standardPositions = (List<DynamicObject>)map.get("standardPositions");
                if (standardPositions != null) {
                    standardPositions.stream().forEach(
                            standardPosition -> standardPositionIds.add(standardPosition.getLong("id"))
                    );
                }
            });
        }
        return standardPositionIds;
    }


    /**
     * Calls IStandardPositionQueryService.queryStandardPositionByOrg in the "hrmp"/"hbpm" service
     * through HRMServiceHelper, passing the whole id list as one argument. The reply is cast to a
     * map without a check.
     */
    public static  Map<String, Object>  queryStandardPositionByOrg(List<Long> orgIdList) {
        Map<String, Object> result = (Map)HRMServiceHelper.invokeBizService(
                "hrmp",
                "hbpm",
                "IStandardPositionQueryService",
                "queryStandardPositionByOrg",
                new Object[] {orgIdList}
        );
        return result;
    }

    /**
     *  开始时间和结束时间校验
     */
    private boolean validateStartEndDate(Map<String, Object> infoMap) {
        if (HRObjectUtils.isEmpty(infoMap.get("startdate")) || HRObjectUtils.isEmpty(infoMap.get("enddate"))) {
            return true;
        }
        Date startDate = (Date) infoMap.get("startdate");
        Date endDate = (Date) infoMap.get("enddate");
        return startDate.before(endDate)||startDate.equals(endDate);
    }

    /**
     * Treats null as empty, and a DynamicObject as empty when its id is 0. A String counts as
     * empty when it is blank after trimming, an OrmLocaleValue when its text is blank, and a
     * LocaleString when its locale value is empty. Any other type, numbers included, counts as
     * non-empty.
     */
    private boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        } else if (obj instanceof DynamicObject) {
            return ((DynamicObject)obj).getLong("id") == 0;
        } else if (obj instanceof String) {
            return obj.toString().trim().equals("");
        } else if (obj instanceof OrmLocaleValue) {
            return (obj.toString() == null || "".equals(obj.toString().trim()));
        }else if (obj instanceof LocaleString){
            return HRStringUtils.isEmpty(((LocaleString)obj).getLocaleValue());
        }
        return false;
    }

}
