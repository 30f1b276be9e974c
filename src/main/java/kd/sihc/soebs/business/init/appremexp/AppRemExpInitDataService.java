/*
 * Imports appointment and removal history rows during data initialisation. validate checks each
 * staged row against its linked employment relation and against the person's existing effective
 * records, and it records one error or success message per staging id. save runs validate, then
 * fills each row from its employment relation and splits the rows into effective and expired
 * versions. Effective versions are submitted to the history-model version service first. The
 * expired dates are then written onto the current versions found by employment relation number.
 * invokeHisModelService stamps audit and batch fields and runs each version change inside a
 * transaction scope.
 */
package kd.sihc.soebs.business.init.appremexp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.init.HisModelSingleEntityInitOpServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.EnumResponseCode;
import kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType;
import kd.hr.hbp.common.init.InitInParam;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.common.util.PropUtils;

/**
 * @Description 任免经历初始化
 **/
public class AppRemExpInitDataService extends HisModelSingleEntityInitOpServiceImpl {

    /**
     * Used only by invokeHisModelService, to log the submitted ids and the service response code
     * and message.
     */
    private static final Log LOG = LogFactory.getLog(AppRemExpInitDataService.class);

    /**
     * 初始化校验实现方法
     */
    @Override
    public void validate() {
        // Two views of the import are read: DynamicObjects carry resolved references such as
        // empposrel ids, and the map view carries the raw values per staging row that the message
        // loop below iterates.
        Map<String, Object> infoWithDynamicObject = this.getInfoWithDynamicObject();
        List<DynamicObject> dataList = (List<DynamicObject>) infoWithDynamicObject.get("data");
        Map<String, Object> infoWithMap = this.getInfoWithMap();
        //获取任职信息
        HRBaseServiceHelper empPosOrgRelHelper = HRBaseServiceHelper.create("hrpi_empposorgrel");
        // Loads the employment relations referenced by the rows' empposrel ids in one query, and
        // they are later matched to rows by relation number.
        DynamicObject[] empPosOrgRelDOArr = empPosOrgRelHelper.loadDynamicObjectArray(dataList.stream().map(data -> data.getLong(PropUtils.getIdDot("empposrel"))).toArray());
        List<Map<String,Object>> resultList = (List<Map<String, Object>>)infoWithMap.get("data");
        //取填写了免职日期的数据
        Map<String , List<DynamicObject>> dismissDateNotNull = dataList.stream().filter(dynamicObject -> Objects.nonNull(dynamicObject.get("dismissdate")) && Objects.nonNull(dynamicObject.getString(PropUtils.getNumberDot("person")))).collect(Collectors.groupingBy(dynamicObject -> dynamicObject.getString(PropUtils.getNumberDot("person"))));
        Map<String , List<DynamicObject>> dismissDate = dataList.stream().filter(dynamicObject -> Objects.nonNull(dynamicObject.getString(PropUtils.getNumberDot("person")))).collect(Collectors.groupingBy(dynamicObject -> dynamicObject.getString(PropUtils.getNumberDot("person"))));
        //取已经存在的生效中的数据
        List<Long> personIdList = Arrays.stream(empPosOrgRelDOArr).map(dynamicObject -> dynamicObject.getLong(PropUtils.getIdDot("person"))).collect(Collectors.toList());
        // Existing appointment records that are the current version with business status "1" for
        // those persons. A match means the person already has an effective record.
        DynamicObject[] validAppRemDOArr = HRBaseServiceHelper.create("hrpi_appointremoverel").loadDynamicObjectArray(
                new QFilter[]{
                        new QFilter("person", "in", personIdList),
                        new QFilter("iscurrentversion", "=", '1'),
                        new QFilter("businessstatus", "=", "1")
                }
        );
        // A row lacking empposrel or person is skipped and gets no message; every other row gets
        // exactly one error or success message.
        for (Map<String, Object> result : resultList) {
            Object empposrel = result.get("empposrel");
            if(Objects.isNull(empposrel)) {
                continue;
            }
            // The raw empposrel value is compared as text against each relation's number field.
            String empposrelNumber = String.valueOf(empposrel);
            // Staging-table id, used as the key for the row's error or success message.
            Long midTableId = (Long)result.get("id");
            Object person = result.get("person");
            if(Objects.isNull(person)){
                continue;
            }
            String personNumber = (String)person;
            List<DynamicObject> dismissDateNotNullList = dismissDateNotNull.get(personNumber);
            List<DynamicObject> dismissDateList = dismissDate.get(personNumber);
            String errorMsg = null;
            // The person match is by person number; only whether a match exists is used.
            Optional<DynamicObject> validAppRemOp = Arrays.stream(validAppRemDOArr).filter(dy -> HRStringUtils.equals(dy.getString(PropUtils.getNumberDot("person")),personNumber)).findFirst();
            //无生效中的任免经历，且同一人员的数据都填写了免职日期时，不允许导入
            if(!validAppRemOp.isPresent() && (!CollectionUtils.isEmpty(dismissDateNotNullList)) && (!CollectionUtils.isEmpty(dismissDateList)) && dismissDateList.size() == dismissDateNotNullList.size()){
                // Rejected only when no effective record exists and every row for the person has a
                // dismissal date, since importing them all would leave nothing effective.
                errorMsg = ResManager.loadKDString("为保证有一条生效中的任免经历，同一干部免职日期至少有一条为空。",  "AppRemExpInitDataService_2",  "sihc-soebs-business",  new Object[0] );
            }
            Optional<DynamicObject> first = Arrays.stream(empPosOrgRelDOArr).filter(emp -> HRStringUtils.equals(empposrelNumber,emp.getString("number"))).findFirst();
            // Relation checks run only if the person-level check passed, so a row never gets more
            // than one error.
            if(first.isPresent() && HRStringUtils.isEmpty(errorMsg)){
                DynamicObject empPosOrgRelDO = first.get();
                //若关联层面的业务状态为失效数据，则免职日期不可以为空
                String businessStatus = empPosOrgRelDO.getString("businessstatus");
                // Status "2" requires a dismissal date; other status values raise no error here.
                if(HRStringUtils.equals(businessStatus,"2") && Objects.isNull(result.get("dismissdate"))){
                    errorMsg = ResManager.loadKDString("关联任职经历为已失效，请填写免职日期。",  "AppRemExpInitDataService_0",  "sihc-soebs-business",  new Object[0] );
                }
                // The reverse rule: status "1" forbids a dismissal date, so a row cannot hit both
                // branches.
                if(HRStringUtils.equals(businessStatus,"1") && Objects.nonNull(result.get("dismissdate"))){
                    errorMsg = ResManager.loadKDString("关联任职经历为生效中，不可填写免职日期。",  "AppRemExpInitDataService_1",  "sihc-soebs-business",  new Object[0] );
                }

            }
            // Any non-empty message marks the row as failed; otherwise a success entry with empty
            // texts is added for the same id.
            if(HRStringUtils.isNotEmpty(errorMsg)){
                this.getInitOutParam().addErrorMsg(midTableId, errorMsg);
            }else{
                this.getInitOutParam().addSuccessMsg(midTableId, "", "");
            }
        }
    }

    /**
     * 初始化执行实现方法
     */
    @Override
    public void save() {
        //校验
        this.validate();
        // The rows and employment relations are read again here rather than reused from validate.
        Map<String, Object> infoWithDynamicObject = this.getInfoWithDynamicObject();
        List<DynamicObject> dataList = (List<DynamicObject>) infoWithDynamicObject.get("data");
        HRBaseServiceHelper empPosOrgRelHelper = HRBaseServiceHelper.create("hrpi_empposorgrel");
        DynamicObject[] empPosOrgRelDOArr = empPosOrgRelHelper.loadDynamicObjectArray(dataList.stream().map(data -> data.getLong(PropUtils.getIdDot("empposrel"))).toArray());
        //生效的兼职经历DO
        List<DynamicObject> validDyList = new ArrayList<>(dataList.size());
        //失效的兼职经历DO
        List<DynamicObject> invalidDyList = new ArrayList<>(dataList.size());
        for (DynamicObject dynamicObject : dataList) {
            // Matches by relation id and copies employee, organisation, position, job, company and
            // primary-appointment values onto the row. A row with no matching relation keeps its
            // own values for these fields.
            Arrays.stream(empPosOrgRelDOArr).filter(emp ->emp.getLong("id") == dynamicObject.getLong(PropUtils.getIdDot("empposrel")) ).findFirst().ifPresent(empPosOrgRelDO ->{
                dynamicObject.set("employee",empPosOrgRelDO.get("employee"));
                dynamicObject.set("adminorgvid",empPosOrgRelDO.get("adminorg"));
                dynamicObject.set("positionvid",empPosOrgRelDO.get("position"));
                dynamicObject.set("jobvid",empPosOrgRelDO.get("job"));
                dynamicObject.set("stdpositionvid",empPosOrgRelDO.get("stdposition"));
                dynamicObject.set("apositiontype",empPosOrgRelDO.get("apositiontype"));
                dynamicObject.set("company",empPosOrgRelDO.get("company"));
                dynamicObject.set("postype",empPosOrgRelDO.get("postype"));
                dynamicObject.set("isprimappoint",empPosOrgRelDO.get("isprimary"));
            });
            dynamicObject.set("issingle","0");
            //若有免职日期，需要生成两条数据，一条免职记录，一条任职记录，一条已失效，一条生效中，否则一条生效中的记录
            if(Objects.nonNull(dynamicObject.get("dismissdate")) && !HRDateTimeUtils.dayEquals(dynamicObject.getDate("dismissdate"),HRDateTimeUtils.getSysMaxDate())){
                // The effective version is a new record copied from the row without its dismissal
                // date. It starts at the appointment date and runs to the system max date. The
                // original row, still holding its real dismissal date, goes to the expired list.
                DynamicObject validDO = HRBaseServiceHelper.create("hrpi_appointremoverel").generateEmptyDynamicObject();
                HRDynamicObjectUtils.copy(dynamicObject,validDO, Collections.singleton("dismissdate"),true);
                validDO.set("bsed",dynamicObject.get("appointdate"));
                validDO.set("businessstatus", "1");
                validDO.set("appointtypestatus","1");
                validDO.set("dismissdate",HRDateTimeUtils.getSysMaxDate());
                validDyList.add(validDO);
                //失效的
                invalidDyList.add(dynamicObject);
            }else{
                // With no real dismissal date, the row itself becomes the single effective
                // version, open-ended from its appointment date.
                dynamicObject.set("dismissdate",HRDateTimeUtils.getSysMaxDate());
                dynamicObject.set("bsed",dynamicObject.get("appointdate"));
                dynamicObject.set("businessstatus", "1");
                dynamicObject.set("appointtypestatus","1");
                validDyList.add(dynamicObject);
            }
        }
        //生效的走his模型执行数据逻辑
        invokeHisModelService(validDyList);
        // The expired pass runs only when at least one row had a real dismissal date.
        if(!CollectionUtils.isEmpty(invalidDyList)){
            //若存在失效数据，则需要生成当前版本中的失效数据
            genInvalidAppRemHisData(invalidDyList);
        }
    }

    /**
     * @Description 生成当前版本中的失效数据
     * @param invalidDyList 失效数据
     * @return void
     **/
    private void genInvalidAppRemHisData(List<DynamicObject> invalidDyList){
        // Relation numbers of the expired rows; duplicates are passed to the query as they are.
        List<String> empPosOrgRelNumberList = invalidDyList.stream().map(dy ->dy.getString("empposrel.number")).collect(Collectors.toList());
        // Loads every current-version appointment record for those relation numbers.
        DynamicObject[] appRemRelDOArr = HRBaseServiceHelper.create("hrpi_appointremoverel").loadDynamicObjectArray(new QFilter[]{new QFilter("empposrel.number", "in", empPosOrgRelNumberList),
                new QFilter("iscurrentversion", "=", '1')});
        List<DynamicObject> dynamicObjectList = new ArrayList<>(appRemRelDOArr.length);
        // Each loaded record takes the dismissal date of the first expired row with the same
        // relation number. That date is used both as the dismissal date and as bsed, and both
        // statuses are set to "2". Records with no matching row are still cloned and resubmitted
        // unchanged.
        for (DynamicObject appRemRelDO : appRemRelDOArr) {
            String empPosRelNumber = appRemRelDO.getString("empposrel.number");
            invalidDyList.stream().filter(dy -> HRStringUtils.equals(empPosRelNumber,dy.getString("empposrel.number"))).findFirst().ifPresent(invalidDy ->{
                appRemRelDO.set("dismissdate",invalidDy.get("dismissdate"));
                appRemRelDO.set("bsed",invalidDy.get("dismissdate"));
                appRemRelDO.set("appointtypestatus", "2");
                appRemRelDO.set("businessstatus", "2");
            });
            dynamicObjectList.add(getCloneDataForHisModel(appRemRelDO));
        }
        invokeHisModelService(dynamicObjectList);
    }

    /**
     * Builds a fresh record of the same entity with all fields copied. It clears sourcevid and
     * assigns a newly generated id, so the version service receives a new object rather than the
     * loaded one.
     */
    private DynamicObject getCloneDataForHisModel(DynamicObject dynamicObject) {
        String entityName = dynamicObject.getDataEntityType().getName();
        DynamicObject clone = new HRBaseServiceHelper(entityName).generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(dynamicObject, clone, true);
        clone.set("sourcevid", null);
        clone.set("id", ORM.create().genLongId(entityName));
        return clone;
    }

    /**
     * Every record in one call gets the same batch number from the init input, together with fixed
     * init source and status codes.
     */
    private void setInitParam(List<DynamicObject> dynamicObjectList) {
        InitInParam initInParam = this.getInitInParam();

        for (DynamicObject dynamicObject : dynamicObjectList) {
            dynamicObject.set("initdatasource", "1");
            dynamicObject.set("initbatch", initInParam.getBatchNumber());
            dynamicObject.set("initstatus", "0");
        }

    }

    /**
     * One user id and one timestamp are shared by all records of a call, for both the creator and
     * modifier fields.
     */
    private void setSysFiles(List<DynamicObject> dynamicObjectList) {
        long currUserId = RequestContext.get().getCurrUserId();
        Date now = new Date();

        for (DynamicObject dynamicObject : dynamicObjectList) {
            dynamicObject.set("creator", currUserId);
            dynamicObject.set("createtime", now);
            dynamicObject.set("modifier", currUserId);
            dynamicObject.set("modifytime", now);
        }
    }

    /**
     * An empty or null list only logs a warning and submits nothing.
     */
    private void invokeHisModelService(List<DynamicObject> dynamicObjectList) {
        if (CollectionUtils.isEmpty(dynamicObjectList)) {
            LOG.warn("invokeHisModelService param:{}", dynamicObjectList);
        } else {
            LOG.info("invokeHisModelService param:{}", (Object) dynamicObjectList.stream().map(dy ->dy.getLong("id")).collect(Collectors.toList()));
            this.setSysFiles(dynamicObjectList);
            this.setInitParam(dynamicObjectList);
            // All records go in one save-version request for hrpi_appointremoverel, effective
            // immediately and atomic, with no event id.
            HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
            hisVersionParamBo.setHisDyns(dynamicObjectList.toArray(new DynamicObject[0]));
            hisVersionParamBo.setEffImmediately(true);
            hisVersionParamBo.setAtomicTrans(true);
            hisVersionParamBo.setEntityNumber("hrpi_appointremoverel");
            hisVersionParamBo.setOperateType(EnumHisOperateType.SAVE_VERSION.getType());
            hisVersionParamBo.setEventId(null);
            // The version change runs inside this named transaction scope, which is closed in the
            // finally block.
            TXHandle txHandle = TX.required("invokeHisModelService");
            Throwable primaryError = null;

            try {
                try {
                    HisResponse<VersionChangeRespData> response = HisModelController.getInstance().hisVersionChange(hisVersionParamBo);
                    LOG.info("invokeHisModelService result:{},msg:{}", response.getCode(), response.getErrorMessage());
                    // Any response code other than success becomes a KDBizException carrying the
                    // service's error message.
                    if (!HRStringUtils.equals(response.getCode(), EnumResponseCode.SUCCESS.getCode())) {
                        throw new KDBizException(String.format(Locale.ROOT, "invoke hisChangeService error：%s", response.getErrorMessage()));
                    }
                } catch (Exception exception) {
                    // Any exception marks the transaction for rollback before it is rethrown, so
                    // the close below rolls back.
                    txHandle.markRollback();
                    throw exception;
                }
            } catch (Throwable throwable) {
                primaryError = throwable;
                throw throwable;
            } finally {
                if (txHandle != null) {
                    if (primaryError != null) {
                        try {
                            txHandle.close();
                        } catch (Throwable closeError) {
                            primaryError.addSuppressed(closeError);
                        }
                    } else {
                        txHandle.close();
                    }
                }
            }
        }

    }
}
