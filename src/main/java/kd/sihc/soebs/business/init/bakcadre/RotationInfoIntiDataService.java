/*
 * Validates imported rows of employee rotation records, then writes the accepted rows as new
 * history versions of the rotation entity. Each row is a map in the input's "data" list, keyed by
 * its long "id". Validation adds an error to the output parameter under that id when a row fails,
 * then moves on to the next row. Saving reruns validation, keeps only rows with no recorded error,
 * looks up the employee, rotation type and organisation references again, and submits all built
 * objects in one history-model call.
 */
package kd.sihc.soebs.business.init.bakcadre;

import com.alibaba.fastjson.JSON;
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
 * Both entry points, validate and save, read the same input rows through getInfoWithMap and report
 * through getInitOutParam.
 */
public class RotationInfoIntiDataService  extends AbstractInitDomainDataService {

    /**
     * Logs the out-of-system text values when they are set on an in-system row, and logs the
     * result code and size of the batch write.
     */
    private static Log LOG = LogFactory.getLog(RotationInfoIntiDataService.class);
    /**
     * Shared repositories for the employee and rotation type entities, used by queryEmployee and
     * queryRottype during both validation and save.
     */
    private static final HRBaseServiceHelper  REPOSITORY_EMPLOYEE = HRBaseServiceHelper.create("hrpi_employee");
    private static final HRBaseServiceHelper  REPOSITORY_ROTATIONTYPE = HRBaseServiceHelper.create("hbss_rotationtype");

    @Override
    public void validate() {
        businessValidate();
    }

    /**
     * Checks each row in a fixed order and stops that row at its first failure with continue. The
     * date check is last and needs no continue, so one call adds at most one message per row.
     */
    private void businessValidate(){
        Map<String, Object> map = this.getInfoWithMap();
        // The cast assumes "data" holds a list of row maps; if the key were absent, the enhanced
        // for loop would throw a NullPointerException.
        List<Map<String, Object>> result = (List<Map<String, Object>>)map.get("data");
        for(Map<String,Object> stringObjectMap:result){
            // The row id is the key passed to addErrorMsg, and getSuccessData later uses the same
            // key to leave the row out.
            Long key = (Long)stringObjectMap.get("id");
            // Both the employee number and the work start date are needed to find the employee. If
            // either is empty, the else branch reports the same "person does not exist" message as
            // a failed lookup.
            if(!HRObjectUtils.isEmpty(stringObjectMap.get("workstartdate")) && !HRObjectUtils.isEmpty(stringObjectMap.get("number"))){
                DynamicObject[] employeeArr = queryEmployee(stringObjectMap);
                if(ArrayUtils.isEmpty(employeeArr)){
                    this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("人员不存在", "CadreFileInitDataService_2", "sihc-soebs-business", new Object[0]));
                    continue;
                }
                // When several employee records match, only the first one is used.
                List<DynamicObject> employeeList = Arrays.asList(employeeArr) ;
                // The employee must also have an effective reserve cadre file, looked up with the
                // first match's id; a row without one is rejected.
                DynamicObject[] bakcadrefile =  BakCadreFileService.queryEffectBakCadreFileByPerson(employeeList.get(0).getLong("id"));
                if(ArrayUtils.isEmpty(bakcadrefile)){
                    this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("没有生效的后备干部档案", "HelpBuildInfoIntiDataService_0", "sihc-soebs-business", new Object[0]));
                    continue;
                }
            }else{
                this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("人员不存在", "CadreFileInitDataService_2", "sihc-soebs-business", new Object[0]));
                continue;
            }
            // An empty rotation unit type skips both branches, so such a row goes straight to the
            // rotation type and date checks.
            if(!HRObjectUtils.isEmpty(stringObjectMap.get("rotunittype"))){
                String rotunitType = stringObjectMap.get("rotunittype").toString();
                //系统内
                if("0".equals(rotunitType)){
                   if(HRObjectUtils.isEmpty(stringObjectMap.get("rotdep"))){
                       this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“轮岗部门（系统内）”不能为空。", "RotationInfoIntiDataService_1", "sihc-soebs-business", new Object[0]));
                       continue;
                   }else{
                       DynamicObject rotdep = queryDynByIdentifier("haos_adminorghr",stringObjectMap.get("rotdep").toString());
                       if(HRObjectUtils.isEmpty(rotdep)){
                           this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“轮岗部门（系统内）”不存在，请核实数据。", "RotationInfoIntiDataService_0", "sihc-soebs-business", new Object[0]));
                           continue;
                       }
                       // The position pattern is only checked once the department lookup has
                       // succeeded.
                       if(HRObjectUtils.isEmpty(stringObjectMap.get("postpattern"))){
                           this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“任岗模式”不能为空。", "RotationInfoIntiDataService_16", "sihc-soebs-business", new Object[0]));
                           continue;
                       }else{
                           String postpattern = stringObjectMap.get("postpattern").toString();
                           //标准岗位模式
                           if("0".equals(postpattern)){
                               if(HRObjectUtils.isEmpty(stringObjectMap.get("stposition"))){
                                   this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“担任标准岗位”不能为空。", "RotationInfoIntiDataService_4", "sihc-soebs-business", new Object[0]));
                                   continue;
                               }else{
                                   DynamicObject stposition = queryDynByIdentifier("hbpm_stposition",stringObjectMap.get("stposition").toString());
                                   if(HRObjectUtils.isEmpty(stposition)){
                                       this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“标准岗位”不存在，请核实数据。", "RotationInfoIntiDataService_3", "sihc-soebs-business", new Object[0]));
                                       continue;
                                   }
                                   //校验岗位和部门的关联关系
                                   List<Long> stpositionIdList = getStandardPositionIds(rotdep.getLong("id"));
                                   if(!stpositionIdList.contains((stposition.getLong("boid")))){
                                       this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“标准岗位”不存在，请核实数据。", "RotationInfoIntiDataService_2", "sihc-soebs-business", new Object[0]));
                                       continue;
                                   }
                                   // In the standard position pattern, position and job must both
                                   // be empty.
                                   if(!HRObjectUtils.isEmpty(stringObjectMap.get("position"))){
                                       this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“担任岗位”不能有值。", "RotationInfoIntiDataService_5", "sihc-soebs-business", new Object[0]));
                                       continue;
                                   }
                                   if(!HRObjectUtils.isEmpty(stringObjectMap.get("job"))){
                                       this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“担任职位”不能有值。", "RotationInfoIntiDataService_6", "sihc-soebs-business", new Object[0]));
                                       continue;
                                   }
                               }
                           //岗位模式
                           }else if("1".equals(postpattern)){
                               if(HRObjectUtils.isEmpty(stringObjectMap.get("position"))){
                                   this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“担任岗位”不能为空。", "RotationInfoIntiDataService_9", "sihc-soebs-business", new Object[0]));
                                   continue;
                               }else{
                                   DynamicObject position = queryDynByIdentifier("hbpm_positionhr",stringObjectMap.get("position").toString());
                                   if(HRObjectUtils.isEmpty(position)) {
                                       this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“岗位”不存在，请核实数据。", "RotationInfoIntiDataService_8", "sihc-soebs-business", new Object[0]));
                                       continue;
                                   }
                                   // The position's administrative organisation must be the
                                   // rotation department itself, compared as primitive long ids.
                                   if(position.getLong("adminorg.id")!= rotdep.getLong("id")){
                                       this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“岗位”不存在，请核实数据。", "RotationInfoIntiDataService_7", "sihc-soebs-business", new Object[0]));
                                       continue;
                                   }
                                   if(!HRObjectUtils.isEmpty(stringObjectMap.get("stposition"))){
                                       this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“担任标准岗位”不能有值。", "RotationInfoIntiDataService_10", "sihc-soebs-business", new Object[0]));
                                       continue;
                                   }
                                   if(!HRObjectUtils.isEmpty(stringObjectMap.get("job"))){
                                       this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“担任职位”不能有值。", "RotationInfoIntiDataService_11", "sihc-soebs-business", new Object[0]));
                                       continue;
                                   }
                               }
                           }else{
                               if(HRObjectUtils.isEmpty(stringObjectMap.get("job"))) {
                                   this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“担任职位”不能为空。", "RotationInfoIntiDataService_13", "sihc-soebs-business", new Object[0]));
                                   continue;
                               }else{
                                   DynamicObject stposition = queryDynByIdentifier("hbjm_jobhr",stringObjectMap.get("job").toString());
                                   if(HRObjectUtils.isEmpty(stposition)) {
                                       this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“职位”不存在，请核实数据。", "RotationInfoIntiDataService_12", "sihc-soebs-business", new Object[0]));
                                       continue;
                                   }
                                   if(!HRObjectUtils.isEmpty(stringObjectMap.get("stposition"))){
                                       this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“担任标准岗位”不能有值。", "RotationInfoIntiDataService_14", "sihc-soebs-business", new Object[0]));
                                       continue;
                                   }
                                   if(!HRObjectUtils.isEmpty(stringObjectMap.get("position"))){
                                       this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“担任岗位”不能有值。", "RotationInfoIntiDataService_15", "sihc-soebs-business", new Object[0]));
                                       continue;
                                   }
                               }
                           }
                           // Uses the local isEmpty, so whitespace-only text counts as empty. The
                           // three free-text fields must all be blank for an in-system row.
                           if(!isEmpty(stringObjectMap.get("rotcomptext")) || !isEmpty(stringObjectMap.get("rotdeptext")) || !isEmpty(stringObjectMap.get("positiontext"))){
                               LOG.info("ROTCOMPTEXT is notnull：{};ROTDEPTEXT is notnull：{};POSITIONTEXT is notnull：{};", JSON.toJSONString(stringObjectMap.get("rotcomptext")), JSON.toJSONString(stringObjectMap.get("rotdeptext")), JSON.toJSONString(stringObjectMap.get("positiontext")));
                               this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“轮岗公司（系统外）”、“轮岗部门（系统外）”、“担任岗位/职位”不能有值。", "RotationInfoIntiDataService_17", "sihc-soebs-business", new Object[0]));
                               continue;
                           }
                       }
                   }
                }else{
                    if(isEmpty(stringObjectMap.get("rotcomptext"))){
                        this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“轮岗公司（系统外）”不能为空。", "RotationInfoIntiDataService_21", "sihc-soebs-business", new Object[0]));
                        continue;
                    }
                    if(isEmpty(stringObjectMap.get("rotdeptext"))){
                        this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“轮岗部门（系统外）”不能为空。", "RotationInfoIntiDataService_19", "sihc-soebs-business", new Object[0]));
                        continue;
                    }
                    if(isEmpty(stringObjectMap.get("positiontext"))){
                        this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“担任岗位/职位”不能为空。", "RotationInfoIntiDataService_20", "sihc-soebs-business", new Object[0]));
                        continue;
                    }
                    if(!HRObjectUtils.isEmpty(stringObjectMap.get("rotdep")) || !HRObjectUtils.isEmpty(stringObjectMap.get("postpattern"))
                        || !HRObjectUtils.isEmpty(stringObjectMap.get("position")) || !HRObjectUtils.isEmpty(stringObjectMap.get("stposition"))
                            || !HRObjectUtils.isEmpty(stringObjectMap.get("job"))){
                        this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“轮岗公司（系统内）”、“轮岗部门（系统内）”不能有值。", "RotationInfoIntiDataService_18", "sihc-soebs-business", new Object[0]));
                        continue;
                    }
                }
            }
            // The rotation type is optional; when given, its number must match at least one
            // rotation type record.
            if(!HRObjectUtils.isEmpty(stringObjectMap.get("rottype"))){
                DynamicObject[] qhbtype=queryRottype(stringObjectMap);
                if(ArrayUtils.isEmpty(qhbtype)){
                    this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("“轮岗类型”不存在”，请核实数据。", "RotationInfoIntiDataService_22", "sihc-soebs-business", new Object[0]));
                    continue;
                }
            }
            // A row with reversed dates still gets an error here, so getSuccessData leaves it out
            // of the save.
            if(!validateStartEndDate(stringObjectMap)){
                this.getInitOutParam().addErrorMsg(key, ResManager.loadKDString("开始日期需早于结束日期，请核对引入表数据。", "HelpBuildInfoIntiDataService_2", "sihc-soebs-business", new Object[0]));
            }

        }
    }

    /**
     * Loads one record of the named entity whose number equals the identifier, limited by fixed
     * values on the data status, init status, current version and enable fields. Callers treat an
     * empty result from HRObjectUtils.isEmpty as "does not exist".
     */
    private DynamicObject queryDynByIdentifier(String serviceHelper, String identifier){
        HRBaseServiceHelper hrBaseServiceHelper = HRBaseServiceHelper.create(serviceHelper);
        QFilter qFilter = new QFilter("datastatus", "=", "1").and("number", "=", identifier)
                .and("initstatus", "=", "2").and("iscurrentversion", "=", "1")
                .and("enable", "=", "1");
        return hrBaseServiceHelper.loadDynamicObject(new QFilter[]{qFilter});
    }

    /**
     * Matches rotation types by number only, with no status or version filter.
     */
    private DynamicObject[] queryRottype(Map<String,Object> stringObjectMap){
        QFilter qRottype = new QFilter("number", "=", stringObjectMap.get("rottype"));
        return REPOSITORY_ROTATIONTYPE.query(qRottype.toArray());
    }
    /**
     * Finds current employee records with a business status of "1" whose employee number and start
     * date equal the row's number and work start date. A work start date that cannot be parsed is
     * rethrown unchecked, which ends the whole validation or save run instead of recording a row
     * error.
     */
    private DynamicObject[] queryEmployee(Map<String,Object> stringObjectMap){
        String number = String.valueOf(stringObjectMap.get("number"));
        Date workstartdate;
        try {
            workstartdate = HRDateTimeUtils.parseDate(stringObjectMap.get("workstartdate").toString());
        } catch (ParseException e) {
            throw  new RuntimeException(e);
        }
        // The start date is matched by exact equality with the parsed value, so the imported date
        // must equal the stored start date.
        QFilter qEmployee = new QFilter("businessstatus", "=", "1").and("iscurrentversion", "=", "1").and("empnumber", "=", number).and("startdate", "=", workstartdate);
        return REPOSITORY_EMPLOYEE.query("person,empnumber,startdate", qEmployee.toArray());
    }

    /**
     * Returns the rows whose id has no entry in the output message map, that is, the rows that
     * passed businessValidate. It depends on validation having already run in the same call.
     */
    private List<Map<String,Object>> getSuccessData(){
        Map<String, Object> infoWithMap = this.getInfoWithMap();
        List<Map<String,Object>> data = (List<Map<String,Object>>)infoWithMap.get("data");
        Map<Long, InitOutMessage> initOutMessageMap = this.getInitOutParam().getData();
        data = data.stream().filter((info) -> {
            // Unboxes the row id; containsKey then boxes it back to Long, so it matches the keys
            // addErrorMsg stored.
            long id = (long) info.get("id");
            return !initOutMessageMap.containsKey(id);
        }).collect(Collectors.toList());
        return data;
    }


    /**
     * Save reruns businessValidate so that the message map reflects these rows before
     * getSuccessData filters them.
     */
    @Override
    public void save() {
        businessValidate();
        businessSave();
    }

    /**
     * Builds one rotation record per valid row and writes them all in a single history-version
     * change.
     */
    private void businessSave() {
        List<Map<String,Object>> successData = getSuccessData();
        HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create("hrpi_rotationinfo");
        List<DynamicObject> dynamicObjects = Lists.newArrayListWithCapacity(successData.size());
        InitInParam initInParam = this.getInitInParam();
        for(Map<String,Object> successDatum:successData){
            // Repeats the lookups done during validation. Calling get(0) on the employee array
            // relies on validation having rejected rows with no match.
            DynamicObject[] employee = queryEmployee(successDatum);
            DynamicObject[] hbtype=queryRottype(successDatum);
            DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
            // Start and end dates are copied from the row as they are, with no conversion.
            dynamicObject.set("startdate",successDatum.get("startdate"));
            dynamicObject.set("enddate",successDatum.get("enddate"));
            // When no rotation type matches, the rottype field is left unset.
            if(!ArrayUtils.isEmpty(hbtype)){
                dynamicObject.set("rottype",Arrays.asList(hbtype).get(0).getLong("id"));
            }
            dynamicObject.set("rotunittype",successDatum.get("rotunittype"));
            // Both the employee id and its person id come from the first matching employee record.
            dynamicObject.set("employee",Arrays.asList(employee).get(0).getLong("id"));
            dynamicObject.set("person",Arrays.asList(employee).get(0).getLong("person.id"));
            dynamicObject.set("description",successDatum.get("description"));
            //系统内
            if("0".equals(successDatum.get("rotunittype").toString())){
                DynamicObject rotdep = queryDynByIdentifier("haos_adminorghr",successDatum.get("rotdep").toString());
                dynamicObject.set("rotcomp",rotdep.getLong("company.id"));
                dynamicObject.set("rotdep",rotdep.getLong("id"));
                dynamicObject.set("postpattern",successDatum.get("postpattern"));
                if("0".equals(successDatum.get("postpattern").toString())){
                    DynamicObject stposition = queryDynByIdentifier("hbpm_stposition",successDatum.get("stposition").toString());
                    dynamicObject.set("stposition",stposition.getLong("id"));
                }else if("1".equals(successDatum.get("postpattern").toString())){
                    DynamicObject position = queryDynByIdentifier("hbpm_positionhr",successDatum.get("position").toString());
                    dynamicObject.set("position",position.getLong("id"));
                }else{
                    DynamicObject job = queryDynByIdentifier("hbjm_jobhr",successDatum.get("job").toString());
                    dynamicObject.set("job",job.getLong("id"));
                }
            }else{
                dynamicObject.set("rotcomptext",successDatum.get("rotcomptext"));
                dynamicObject.set("rotdeptext",successDatum.get("rotdeptext"));
                dynamicObject.set("positiontext", successDatum.get("positiontext"));
            }
            // Marks each record as imported data, tags it with the batch number from the input
            // parameter, and sets initstatus to "2", the same value queryDynByIdentifier requires
            // of referenced records.
            dynamicObject.set("initdatasource", "1");
            dynamicObject.set("initbatch", initInParam.getBatchNumber());
            dynamicObject.set("initstatus", "2");
            dynamicObjects.add(dynamicObject);
        }
        // Nothing is submitted when no row passed validation.
        if(dynamicObjects.size()>0){
            HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
            hisVersionParamBo.setHisDyns(dynamicObjects.toArray(new DynamicObject[dynamicObjects.size()]));
            // The records take effect immediately, and the batch is flagged atomic under the
            // no-time save-version operation type, with no event id.
            hisVersionParamBo.setEffImmediately(true);
            hisVersionParamBo.setAtomicTrans(true);
            hisVersionParamBo.setEntityNumber("hrpi_rotationinfo");
            hisVersionParamBo.setOperateType(EnumHisOperateType.NO_TIME_SAVE_VERSION.getType());
            hisVersionParamBo.setEventId(null);
            HisResponse<VersionChangeRespData> response = HisModelController.getInstance().noLineTimeHisVersionChange(hisVersionParamBo);
            LOG.info("BatchSaveRemoveRec Result {},Size:{}",response.getCode(),dynamicObjects.size());
            // Any response code other than the string "200" becomes a business exception; the log
            // line above has already recorded the code and the batch size.
            if(!"200".equals(response.getCode())){
                throw new KDBizException(ResManager.loadKDString("业务数据写入异常！", "HelpBuildInfoIntiDataService_3", "sihc-soebs-business", new Object[0]));
            }
        }
    }

    /**
     * Flattens the service response into one list of standard position ids taken from every entry
     * of its "data" list, skipping entries that have no "standardPositions". If the response is
     * null or its code is not 200, the list comes back empty.
     */
    public static List<Long> getStandardPositionIds(Long orgId) {

        List<Long> standardPositionIds = new ArrayList(10);
        Map<String, Object> standardPositionByOrg = queryStandardPositionByOrg(Collections.singletonList(orgId));
        // Integer.equals only matches a code held as an Integer with the value 200.
        if (standardPositionByOrg != null && new Integer(200).equals(standardPositionByOrg.get("code"))) {
            List<Map<String, Object>> data = (List)standardPositionByOrg.get("data");
            data.stream().forEach((map) -> {
                List<DynamicObject> standardPositions = (List)map.get("standardPositions");
                if (standardPositions != null) {
                    standardPositions.stream().forEach((standardPosition) -> {
                        standardPositionIds.add(standardPosition.getLong("id"));
                    });
                }

            });
        }

        return standardPositionIds;
    }

    /**
     * Calls the standard position query service of the hbpm app through HRMServiceHelper with a
     * list of organisation ids, and casts the result to a map.
     */
    public static Map<String, Object> queryStandardPositionByOrg(List<Long> orgIdList) {
        return (Map)HRMServiceHelper.invokeBizService("hrmp", "hbpm", "IStandardPositionQueryService", "queryStandardPositionByOrg", new Object[]{orgIdList});
    }

    /**
     * Returns false only when both dates are present and the start is after the end. For example,
     * a start one day after the end fails, while equal dates or a missing end date pass. The
     * values are cast to Date, so a date stored as any other type would throw ClassCastException.
     */
    private boolean validateStartEndDate(Map<String,Object> stringObjectMap){
        if(HRObjectUtils.isEmpty(stringObjectMap.get("startdate")) ||
                HRObjectUtils.isEmpty(stringObjectMap.get("enddate"))){
            return true;
        }else{
            Date startDate = (Date)stringObjectMap.get("startdate");
            Date endDate = (Date)stringObjectMap.get("enddate");
            if(startDate.before(endDate) || startDate.equals(endDate)){
                return true;
            }else{
                return false;
            }
        }
    }


    /**
     * Emptiness test used for the free-text and rotation-text checks. Null, a DynamicObject whose
     * id is 0, a blank or whitespace-only string and a blank locale value all count as empty; any
     * other type, such as a number, never does.
     */
    private boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        } else if (obj instanceof DynamicObject) {
            return ((DynamicObject)obj).getLong("id") == 0L;
        } else if (obj instanceof String) {
            return obj.toString().trim().equals("");
        } else if (obj instanceof OrmLocaleValue) {
            return obj.toString() == null || "".equals(obj.toString().trim());
        } else {
            return obj instanceof LocaleString ? HRStringUtils.isEmpty(((LocaleString)obj).getLocaleValue()) : false;
        }
    }
}
