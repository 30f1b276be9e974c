package kd.sihc.soebs.business.domain.cadrefile.impl;

import com.google.common.collect.Lists;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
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
import kd.hr.hbp.business.domain.service.impl.newhismodel.NoLineTimeHisVersionChangeService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.EnumResponseCode;
import kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.application.cert.ISIHCCertApplicationService;
import kd.sihc.soebs.business.application.impl.cert.SIHCCertApplicationServiceImpl;
import kd.sihc.soebs.business.application.service.cadre.CadreFileApplicationService;
import kd.sihc.soebs.business.domain.cadrefile.CadreFileDomainService;
import kd.sihc.soebs.business.domain.cadrefile.CadreFileSnapBO;
import kd.sihc.soebs.business.message.apiconsumer.helper.CadreInfoConsumerHelper;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.dto.request.CadreInfoPreDTO;
import kd.sihc.soebs.common.constants.dto.request.CadreMsgRes;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;
import kd.sihc.soebs.common.util.PropUtils;

import org.apache.commons.lang3.tuple.Pair;

public class CadreFileDomainServiceImpl implements CadreFileDomainService {

    /**
     * 干部档案服务助手
     */
    private static final HRBaseServiceHelper REPOSITORY = HRBaseServiceHelper.create("soebs_cadrefile");

    private static final Log LOG = LogFactory.getLog(CadreFileDomainServiceImpl.class);

    private static final ISIHCCertApplicationService CERT_SERVICE = ServiceFactory.getService(SIHCCertApplicationServiceImpl.class);

    @Override
    public List<DynamicObject> createCadreFile(List<Map<String, Object>> paramList) {
        LOG.info("CadreFile_create param:{}", paramList);

        // The ids are collected once here for the cert check and the current-version query below.
        List<Long> pIdList = paramList.stream().map(this::getPersonIndexIdFromParam).filter(Objects::nonNull).map(pidObj -> Long.parseLong(String.valueOf(pidObj))).collect(Collectors.toList());
        // The cert count is checked for every incoming person before anything is written. A failed
        // check aborts the whole call.
        CertResDTO<String> certResDTO = CERT_SERVICE.verifyCertCount("358CTM781OMD", REPOSITORY.getEntityName(), pIdList);
        LOG.info("CadreFileDomainServiceImpl.verifyCertCount param:{}, result:{}", pIdList, certResDTO);
        if (certResDTO != null && !certResDTO.getSuccess()) {
            throw new KDBizException(certResDTO.getMessage());
        }

        DynamicObject[] cadreFileDOArr = REPOSITORY.queryOriginalArray("id,person.personindexid", new QFilter[]{
                new QFilter("person.personindexid", "in", pIdList),
                new QFilter("iscurrentversion", "=", '1')
        });

        // The lambda cannot reassign a local, so the result is held in a reference. Only the
        // creation branch sets it, so re-employed files are never part of the returned list.
        AtomicReference<List<DynamicObject>> createCadreFileDOList = new AtomicReference<>(Collections.emptyList());

        // Params are split by whether their person already has a current file. true goes to
        // re-employment and false goes to creation. Params whose person index id resolves to 0 are
        // dropped before grouping and are neither created nor updated.
        paramList.stream().filter(map -> getPersonIndexIdFromParam(map) != 0L).collect(Collectors.groupingBy(map -> Arrays.stream(cadreFileDOArr).anyMatch(dy -> Objects.equals(getPersonIndexIdFromParam(map), dy.getLong("person.personindexid"))))).forEach((alreadyExist, param) -> {
            // 如果已有，就改成再聘
            if (alreadyExist) {
                try (TXHandle ignored = TX.required()) {
                    try {
                        modifyCadreFileReEmployment(param);
                        // The cert count is occupied inside the same transaction as the save, so a
                        // rejection from the cert service rolls the re-employment back.
                        occupancyCertCount(param);
                    } catch (Exception e) {
                        ignored.markRollback();
                        throw e;
                    }
                }
            } else {
                long[] ids = ORM.create().genLongIds(REPOSITORY.getEntityName(), param.size());
                long currUserId = RequestContext.get().getCurrUserId();
                Date now = new Date();
                List<DynamicObject> dynamicObjects = new ArrayList<>(paramList.size());
                for (int i = 0; i < param.size(); i++) {
                    DynamicObject dynamicObject = REPOSITORY.generateEmptyDynamicObject();
                    dynamicObjects.add(dynamicObject);
                    Map<String, Object> map = param.get(i);
                    map.forEach((key, value) -> this.updateFromMap(dynamicObject, key, value));

                    // pid may have been copied from the map by updateFromMap. It is cleared so it
                    // does not end up on the saved record.
                    dynamicObject.set("pid", null);

                    // 业务状态
                    setDefaultValue(dynamicObject, param.get(i), "businessstatus", "1");
                    // 干部状态
                    setDefaultValue(dynamicObject, param.get(i), "cadrestatus", "1");
                    // 生效日期
                    setDefaultValue(dynamicObject, param.get(i), "validdate", now);
                    // bsed
                    dynamicObject.set("bsed", HRDateTimeUtils.localDate2Date(LocalDate.of(1900, 1, 1)));
                    // 创建人
                    dynamicObject.set("creator", currUserId);
                    // 创建时间
                    dynamicObject.set("createtime", now);
                    // 修改人
                    dynamicObject.set("modifier", currUserId);
                    // 修改时间
                    dynamicObject.set("modifytime", now);
                    // 数据id
                    if (param.get(i).get("id") == null) {
                        // The pre-generated id is used only when the param carries no id. ids
                        // holds exactly one id per param in this group.
                        dynamicObject.set("id", ids[i]);
                    } else {
                        dynamicObject.set("id", param.get(i).get("id"));
                    }
                    // 初始化状态
                    dynamicObject.set("initstatus", "2");
                    // 初始化数据来源
                    dynamicObject.set("initdatasource", "0");
                }

                try (TXHandle ignored = TX.required()) {
                    try {
                        List<DynamicObject> list = invokeHisModelService(dynamicObjects);
                        createCadreFileDOList.set(list);
                        // The cert count is occupied only when the history service returned
                        // current versions. A failure here rolls back the new files.
                        if (!CollectionUtils.isEmpty(list)) {
                            occupancyCertCount(param);
                        }
                    } catch (Exception e) {
                        ignored.markRollback();
                        throw e;
                    }
                }
            }
        });

        return createCadreFileDOList.get();
    }

    private void occupancyCertCount(List<Map<String, Object>> param) {
        List<Long> pidList = param.stream().map(this::getPersonIndexIdFromParam).filter(Objects::nonNull).map(pidObj -> Long.parseLong(String.valueOf(pidObj))).collect(Collectors.toList());
        CertResDTO<String> certResDTO = CERT_SERVICE.updateUsedCertCount("358CTM781OMD", REPOSITORY.getEntityName(), pidList);
        LOG.info("CadreFileDomainServiceImpl.occupancyCertCount param:{}, result:{}", pidList, certResDTO);
        if (certResDTO != null && !certResDTO.getSuccess()) {
            throw new KDBizException(certResDTO.getMessage());
        }
    }

    @Override
    public List<DynamicObject> createCadreFileInit(List<DynamicObject> cadreFileList) {
        return invokeHisModelService(cadreFileList);
    }

    private void updateFromMap(DynamicObject dynamicObject, String key, Object value) {
        if (Objects.isNull(value)) {
            return;
        }
        setValue(dynamicObject, key, value);
    }

    private void setDefaultValue(DynamicObject dynamicObject, Map<String, Object> param, String key, Object defVal) {
        if (param.get(key) == null) {
            setValue(dynamicObject, key, defVal);
        }
    }

    @Override
    public void modifyCadreFile(List<Map<String, Object>> paramList) {
        LOG.info("CadreFile_modify param:{}", paramList);
        // Only current versions are loaded. Each file then gets a new version with bsed set to the
        // operation time.
        DynamicObject[] alreadyExistFileDOArr = REPOSITORY.loadDynamicObjectArray(new QFilter[]{
                new QFilter("person.personindexid", "in", paramList.stream().map(this::getPersonIndexIdFromParam).collect(Collectors.toList())),
                new QFilter("iscurrentversion", "=", '1')});
        long currUserId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        List<DynamicObject> dynamicObjects = new ArrayList<>(alreadyExistFileDOArr.length);
        for (DynamicObject dynamicObject : alreadyExistFileDOArr) {
            // Only the first param matching the file's person is applied. Params whose person has
            // no current file are skipped without error.
            Optional<Map<String, Object>> paramOp = paramList.stream()
                    .filter(map -> dynamicObject.getLong("person.personindexid") == getPersonIndexIdFromParam(map))
                    .findFirst();
            if (paramOp.isPresent()) {
                Map<String, Object> param = paramOp.get();
                param.forEach((key, value) -> this.updateFromMap(dynamicObject, key, value));

                dynamicObject.set("pid", null);
                // 传进来的业务状态为1时清空失效日期
                String cadreFileStatus = String.valueOf(param.get("businessstatus"));
                if (HRStringUtils.isNotEmpty(cadreFileStatus) && HRStringUtils.equals(cadreFileStatus, "1")) {
                    dynamicObject.set("invaliddate", null);
                }
                // 生效日期bsed取操作时间
                dynamicObject.set("bsed", now);
                dynamicObject.set("modifier", currUserId);
                dynamicObject.set("modifytime", now);

                dynamicObjects.add(getCloneDataForHisModel(dynamicObject));
            }

        }
        // The snapshot refresh and resort run in the same transaction as the save, so a failure in
        // either one undoes the new versions.
        try (TXHandle ignored = TX.required("modifyCadreFile")) {
            try {
                List<DynamicObject> dynamicObjectList = invokeHisModelService(dynamicObjects);
                ServiceFactory.getService(CadreFileApplicationService.class).updateCadreFileSnapLatestVerByNewFiles(dynamicObjectList);
                ServiceFactory.getService(CadreFileApplicationService.class).sortCadreFile(dynamicObjectList);
            } catch (Exception e) {
                ignored.markRollback();
                LOG.error("CadreFile_modifyCadreFile error: ", e);
                throw e;
            }
        }
    }

    @Override
    public void modifyCadreFileReEmployment(List<Map<String, Object>> paramList) {
        LOG.info("modifyCadreFileReEmployment param:{}", paramList);
        DynamicObject[] alreadyExistFileDOArr = REPOSITORY.loadDynamicObjectArray(new QFilter[]{
                new QFilter("person.personindexid", "in", paramList.stream().map(this::getPersonIndexIdFromParam).collect(Collectors.toList())),
                new QFilter("iscurrentversion", "=", '1')});
        long currUserId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        List<DynamicObject> dynamicObjects = new ArrayList<>(alreadyExistFileDOArr.length);
        for (DynamicObject dynamicObject : alreadyExistFileDOArr) {
            Optional<Map<String, Object>> paramOp = paramList.stream()
                    .filter(map -> dynamicObject.getLong("person.personindexid") == getPersonIndexIdFromParam(map))
                    .findFirst();
            if (paramOp.isPresent()) {
                // The status is read before the map is applied, because the param may overwrite
                // businessstatus and the check below needs the stored value.
                String businessStatus = dynamicObject.getString("businessstatus");
                Map<String, Object> param = paramOp.get();
                param.forEach((key, value) -> this.updateFromMap(dynamicObject, key, value));

                dynamicObject.set("pid", null);
                // 生效日期
                setDefaultValue(dynamicObject, param, "validdate", now);
                // 传进来的业务状态为1时清空失效日期
                String cadreFileStatus = String.valueOf(param.get("businessstatus"));
                if (HRStringUtils.isNotEmpty(cadreFileStatus)
                        && HRStringUtils.equals(cadreFileStatus, "1")) {
                    dynamicObject.set("invaliddate", null);
                }

                Object employee = param.get("employee");
                LOG.info("modifyCadreFileReEmployment businessStatus:{}, businessStatus: {}", businessStatus, employee);
                // "-1" is the business status that doQuitCadreFile writes. The re-employment start
                // date is used as bsed only for a file that was quit and is now given an employee.
                // Any other case, including a missing or unreadable start date, uses the current
                // time.
                if ( employee != null
                        && HRStringUtils.equals("-1", businessStatus) ) {
                    Date startDate = this.getEmployeeStartDate(employee);
                    LOG.info("modifyCadreFileReEmployment startDate:{}", startDate);
                    if (startDate != null){
                        // 再聘时取任职记录的开始日期作为bsed
                        dynamicObject.set("bsed", startDate);
                    }else{
                        dynamicObject.set("bsed", now);
                    }
                }else{
                    dynamicObject.set("bsed", now);
                }
                dynamicObject.set("modifier", currUserId);
                dynamicObject.set("modifytime", now);

                dynamicObjects.add(getCloneDataForHisModel(dynamicObject));
            }

        }
        try (TXHandle ignored = TX.required("modifyCadreFile")) {
            try {
                List<DynamicObject> dynamicObjectList = invokeHisModelService(dynamicObjects);
                ServiceFactory.getService(CadreFileApplicationService.class).updateCadreFileSnapLatestVerByNewFiles(dynamicObjectList);
                ServiceFactory.getService(CadreFileApplicationService.class).sortCadreFile(dynamicObjectList);
            } catch (Exception e) {
                ignored.markRollback();
                LOG.error("CadreFile_modifyCadreFile error: ", e);
                throw e;
            }
        }
    }

    private Date getEmployeeStartDate(Object employee) {
        Date startDate;
        try{
            // Any value that is not a DynamicObject throws ClassCastException here. It is logged
            // and treated as "no start date", so bsed falls back to the current time.
            DynamicObject employeeDy = (DynamicObject)employee;
            if (employeeDy == null) {
                return null;
            }
            startDate = employeeDy.getDate("startdate");
        }catch (Exception e){
            LOG.error("getEmployeeStartDate error: ", e);
            return null;
        }

        return startDate;
    }

    /**
     * pid takes precedence over person. A person counts only when it is a DynamicObject. An empty
     * map, neither key set, or any other person type gives 0, never null. Examples: {"pid":"123"}
     * gives 123, {"person":<obj with personindexid 5>} gives 5. A non-numeric pid throws
     * NumberFormatException.
     */
    private Long getPersonIndexIdFromParam(Map<String, Object> param) {
        if (CollectionUtils.isEmpty(param)) {
            return 0L;
        }
        Object pidObj = param.get("pid");
        if (Objects.nonNull(pidObj)) {
            return Long.parseLong(String.valueOf(pidObj));
        }
        Object personObj = param.get("person");
        if (Objects.isNull(personObj)) {
            return 0L;
        }

        if (personObj instanceof DynamicObject) {
            return ((DynamicObject) personObj).getLong("personindexid");
        }
        return 0L;
    }

    @Override
    public void transmitCadreFile(DynamicObject[] cadreFileDOArr, Map<Long, Long> targetManageOrg) {

        if (cadreFileDOArr == null || cadreFileDOArr.length == 0) {
            return;
        }
        List<Long> pidList = Arrays.stream(cadreFileDOArr).map(dy -> dy.getLong("person.personindexid")).collect(Collectors.toList());
        CertResDTO<String> certResDTO = CERT_SERVICE.verifyCertByPid("358CTM781OMD", REPOSITORY.getEntityName(), pidList, ResManager.loadKDString("转交档案", "CadreFileDomainServiceImpl_0", "sihc-soebs-business"));
        LOG.info("CadreFileDomainServiceImpl transmitCadreFile verifyCert param:{} ,result:{}", pidList, certResDTO);
        if (certResDTO != null && !certResDTO.getSuccess()) {
            throw new KDBizException(certResDTO.getMessage());
        }

        LOG.info("CadreFile_transmit param targetManageOrg:{}", targetManageOrg);
        // 修改新管理部门
        try (TXHandle ignored = TX.required("transmitCadreFile")) {
            try {
                // The snapshot is created before the managing org is changed below, inside the
                // same transaction.
                ServiceFactory.getService(CadreFileApplicationService.class).createCadreFileSnap(
                        Arrays.asList(cadreFileDOArr),
                        Arrays.stream(cadreFileDOArr).collect(Collectors.toMap(dy -> dy.getLong("id") ,  dy -> {
                            CadreFileSnapBO cadreFileSnapBO = new CadreFileSnapBO();
                            cadreFileSnapBO.setCreateSource("1");
                            // Every person index id in the array needs an entry in
                            // targetManageOrg. A missing entry becomes the string "null" and fails
                            // in Long.parseLong.
                            cadreFileSnapBO.setNewManagerOrgId(Long.parseLong(String.valueOf(targetManageOrg.get(dy.getLong("person.personindexid")))));
                            return cadreFileSnapBO;
                        }, (V1, V2)->V1))
                );

                // 按员工更新目标管理组织
                Map<Long, Long> emp2ManageOrg = new HashMap<>(cadreFileDOArr.length);
                for (DynamicObject cadreFileDO : cadreFileDOArr) {
                    Long targetManageOrgId = targetManageOrg.get(cadreFileDO.getLong("person.personindexid"));

                    DynamicProperty employeequjoProp = cadreFileDO.getDynamicObjectType().getProperty("employeequjo");
                    // The employee defaults to the employee field. When the entity has an
                    // employeequjo property with a value, that value wins, whether it is held as a
                    // DynamicObject or as a raw id.
                    long employeeId = cadreFileDO.getLong(PropUtils.getIdDot("employee"));
                    if (employeequjoProp != null) {
                        Object employeequjoValue = employeequjoProp.getValue(cadreFileDO);
                        if (Objects.nonNull(employeequjoValue)) {
                            if (employeequjoValue instanceof DynamicObject) {
                                employeeId = ((DynamicObject)employeequjoValue).getLong("id");
                            }else{
                                employeeId = Long.parseLong(String.valueOf(employeequjoValue));
                            }
                        }
                    }
                    // Several files for one employee collapse to one entry, and the last file's
                    // target org wins.
                    emp2ManageOrg.put(employeeId, targetManageOrgId);
                }

                CadreInfoConsumerHelper.updateCadreFileByEmployeeId(emp2ManageOrg);

                // 完成转交待办
                CadreTodoListDomainServiceImpl cadreTodoListService = new CadreTodoListDomainServiceImpl();
                cadreTodoListService.finishTransmitTodo(targetManageOrg);
                DynamicObject[] dynamicObjects = HRBaseServiceHelper.create("soebs_cadretodolist")
                        .loadDynamicObjectArray(new QFilter[]{
                                new QFilter("person.personindexid", "in", pidList),
                                new QFilter("todotype", "=", "3"),
                                new QFilter("operatestatus", "=", "1")
                        });
                cadreTodoListService.invalidTodo(dynamicObjects);
            } catch (Exception e) {
                ignored.markRollback();
                LOG.error("CadreFile_transmitCadreFile error: ", e);
                throw e;
            }
        }

    }

    @Override
    public void update(DynamicObject[] objs) {
        REPOSITORY.update(objs);
    }

    @Override
    public void updateUserSortNum(Map<Long, Integer> userRuleSortNumMap) {
        // Only files whose id is in the map are loaded, so every loaded file has a value for
        // usersortnum.
        DynamicObject[] cadreFileObjs = REPOSITORY.loadDynamicObjectArray(new QFilter("id", "in", userRuleSortNumMap.keySet()).toArray());
        for (DynamicObject cadreFile : cadreFileObjs) {
            long id = cadreFile.getLong("id");
            cadreFile.set("usersortnum",userRuleSortNumMap.get(id));
        }
        // 去除排序值无变化的数据
        List<DynamicObject> removeNoChangeData = removeNoChangeData(Lists.newArrayList(cadreFileObjs));
        updateCadreFileSortNumByHisService(removeNoChangeData);
    }


    @Override
    public List<Long> getUsedManageOrgIdList() {
        // No filter is applied, so all versions are read. distinct keeps each org id once.
        DynamicObject[] dynamicObjects = REPOSITORY.queryOriginalArray("manageorg", new QFilter[]{});
        return Arrays.stream(dynamicObjects).map(dy -> dy.getLong("manageorg")).distinct().collect(Collectors.toList());
    }

    @Override
    public void doQuitCadreFile(DynamicObject[] dataEntities) {
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        for (DynamicObject dataEntity : dataEntities) {
            // Quitting sets businessstatus to "-1", which modifyCadreFileReEmployment checks.
            // cadrestatus is set to a single space, not to an empty string.
            dataEntity.set("businessstatus", "-1");
            dataEntity.set("cadrestatus", " ");
        }
        Date now = new Date();
        // The passed entities themselves are changed as well as the clones sent to the history
        // service.
        List<DynamicObject> dynamicObjectList = Arrays.stream(dataEntities).map(cadreFile -> {
            // 失效日期
            cadreFile.set("invaliddate", now);
            // 生效时间
            cadreFile.set("bsed", now);
            return getCloneDataForHisModel(cadreFile);
        }).collect(Collectors.toList());
        try (TXHandle ignored = TX.required("doQuitCadreFile")) {
            try {
                invokeHisModelService(dynamicObjectList);
                List<Long> pidList = Arrays.stream(dataEntities).map(dynamicObject -> dynamicObject.getLong("person.personindexid")).collect(Collectors.toList());
                // The cert is released only after the history save succeeds, in the same
                // transaction, so a failed release also undoes the quit.
                CERT_SERVICE.releaseCertByPid("358CTM781OMD", REPOSITORY.getEntityName(), pidList);
                LOG.info("CadreFileDomainServiceImpl.releaseCertByPid param:{}", pidList);
            } catch (Exception e) {
                ignored.markRollback();
                LOG.error("CadreFile_doQuitCadreFile error: ", e);
                throw e;
            }
        }

    }

    /**
     * Every version saved through here has usersortnum reset to 0, so any save via this method
     * drops a manually set sort number. updateUserSortNum goes through
     * updateCadreFileSortNumByHisService instead so that the value it sets survives. An empty or
     * null list returns an empty list without calling the history service.
     */
    private List<DynamicObject> invokeHisModelService(List<DynamicObject> dynamicObjectList) {
        if (CollectionUtils.isEmpty(dynamicObjectList)) {
            LOG.warn("invokeHisModelService param:{}", dynamicObjectList);
            return Collections.emptyList();
        }

        for (DynamicObject dynamicObject : dynamicObjectList) {
            setValue(dynamicObject, "usersortnum", 0);
        }

        LOG.info("invokeHisModelService param:{}", dynamicObjectList.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList()));

        HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
        hisVersionParamBo.setHisDyns(dynamicObjectList.toArray(new DynamicObject[0]));

        hisVersionParamBo.setEffImmediately(true);
        hisVersionParamBo.setAtomicTrans(true);
        hisVersionParamBo.setEntityNumber(REPOSITORY.getEntityName());
        hisVersionParamBo.setOperateType(EnumHisOperateType.SAVE_VERSION.getType());
        hisVersionParamBo.setEventId(null);

        try (TXHandle ignored = TX.required("invokeHisModelService")) {
            try {
                HisResponse<VersionChangeRespData> response = HisModelController.getInstance().hisVersionChange(hisVersionParamBo);
                LOG.info("invokeHisModelService result:{},msg:{}", response.getCode(), response.getErrorMessage());
                if (!HRStringUtils.equals(response.getCode(), EnumResponseCode.SUCCESS.getCode())) {
                    throw new KDBizException(String.format(Locale.ROOT, "invoke hisChangeService error：%s", response.getErrorMessage()));
                }
                // Only the current versions in the response are returned. Callers pass this list
                // on to snapshot and sort updates, and createCadreFile returns it.
                return Arrays.stream(response.getData().getNewDynamicObjects()).filter(dy -> dy.getBoolean("iscurrentversion")).collect(Collectors.toList());
            } catch (Exception e) {
                ignored.markRollback();
                throw e;
            }
        }
    }
    
    @Override
    public List<DynamicObject> updateCadreFileSortNumByHisService(List<DynamicObject> cadreFileObjsListParam) {
        if (CollectionUtils.isEmpty(cadreFileObjsListParam)) {
            LOG.warn("updateCadreFileSortNumByHisService param null");
            return Collections.emptyList();
        }
        List<DynamicObject> cadreFileObjsList = cadreFileObjsListParam.stream().map(this::getCloneDataForHisModel).collect(Collectors.toList());
        LOG.info("updateCadreFileSortNumByHisService param:{}", cadreFileObjsList.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList()));

        HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
        hisVersionParamBo.setHisDyns(cadreFileObjsList.toArray(new DynamicObject[0]));

        hisVersionParamBo.setEffImmediately(true);
        hisVersionParamBo.setAtomicTrans(true);
        hisVersionParamBo.setEntityNumber(REPOSITORY.getEntityName());
        hisVersionParamBo.setOperateType(EnumHisOperateType.SAVE_VERSION.getType());
        hisVersionParamBo.setEventId(null);

        try (TXHandle ignored = TX.required("updateCadreFileSortNumByHisService")) {
            try {
                HisResponse<VersionChangeRespData> response = HisModelController.getInstance().hisVersionChange(hisVersionParamBo);
                LOG.info("updateCadreFileSortNumByHisService result:{},msg:{}", response.getCode(), response.getErrorMessage());
                if (!HRStringUtils.equals(response.getCode(), EnumResponseCode.SUCCESS.getCode())) {
                    throw new KDBizException(String.format(Locale.ROOT, "invoke hisChangeService error：%s", response.getErrorMessage()));
                }
                return Arrays.stream(response.getData().getNewDynamicObjects()).filter(dy -> dy.getBoolean("iscurrentversion")).collect(Collectors.toList());
            } catch (Exception e) {
                ignored.markRollback();
                throw e;
            }
        }
    }

    /**
     * The list passed in is changed in place and also returned. Rows whose rulesortnum and
     * usersortnum both equal the stored values are removed. Every id must exist in the database,
     * because a missing one yields a null pair.
     */
    @Override
    public List<DynamicObject> removeNoChangeData(List<DynamicObject> setRuleSortNumObjs) {
        // 已保存的数据无变化则不处理
        List<Long> ids = setRuleSortNumObjs.stream().map(obj -> obj.getLong("id")).collect(Collectors.toList());
        // queryOriginalArray reads the stored values, so the comparison is against the database
        // and not against the already modified objects.
        DynamicObject[] dbNoUpdateObjArr = REPOSITORY.queryOriginalArray("id,rulesortnum,usersortnum", new QFilter("id", "in", ids).toArray());
        Map<Long, Pair<Integer, Integer>> dbSortNumMap = Arrays.stream(dbNoUpdateObjArr).collect(Collectors.toMap(obj -> obj.getLong("id") , obj -> Pair.of(obj.getInt("rulesortnum"), obj.getInt("usersortnum"))));
        setRuleSortNumObjs.removeIf(setSortNumObj -> {
            long id = setSortNumObj.getLong("id");
            int newRuleSortNum = setSortNumObj.getInt("rulesortnum");
            int newUserSortNum = setSortNumObj.getInt("usersortnum");
            Pair<Integer, Integer> dbSortNumPair = dbSortNumMap.get(id);
            return dbSortNumPair.getLeft() == newRuleSortNum && dbSortNumPair.getRight() == newUserSortNum;
        });
        return setRuleSortNumObjs;
    }

    /**
     * 复制一份带新id的数据供hismodel使用
     * @param dynamicObject 数据
     * @return 新数据
     */
    private DynamicObject getCloneDataForHisModel(DynamicObject dynamicObject) {
        String entityName = dynamicObject.getDataEntityType().getName();
        DynamicObject clone = new HRBaseServiceHelper(entityName).generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(dynamicObject, clone,true);
        clone.set("sourcevid", null);
        clone.set("id", ORM.create().genLongId(entityName));
        return clone;
    }

    private void setValue(DynamicObject dynamicObject, String key, Object value) {
        if (dynamicObject.getDynamicObjectType().getProperty(key) != null) {
            dynamicObject.set(key, value);
        }
    }

    
    /**
     * 任免信息消息队列消费  干部档案变更  处理消息时操作干部档案
     * @param eventSource 处理业务描述
     * @param isChangeCadreInfo 是否变更干部档案信息
     * @param perInfo 变更人员信息
     * @return 处理后的业务状态信息
     */
    @Override
    public CadreMsgRes cadmAppRemCadreConsumerApi(String eventSource, boolean isChangeCadreInfo, Map<String, Long> perInfo) {
        LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi start");

        CadreMsgRes msgRes = new CadreMsgRes();
        // 1、是否执行干部档案数据操作  上游配置  false时，直接返回true。
        if (!isChangeCadreInfo) {
            LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi isChangeCadreInfo is false");
            msgRes.setBoolenRes(true);
            return msgRes;
        }
        // 2.1、根据任免调配记录的是否在干部档案中存在有效的数据
        CadreInfoPreDTO cadrePreInfo = CadreInfoConsumerHelper.getCadrePreInfoDTOForCADMApi(perInfo);
        DynamicObject cadreFile = CadreInfoConsumerHelper.getCadreByPersonPid(cadrePreInfo.getPersonPid());
        boolean isHaveCadreFileEffect = CadreInfoConsumerHelper.isHaveCadreFileInEffect(cadreFile);
        if(!isHaveCadreFileEffect){
            //2.2、直接撤销相关待办
            CadreInfoConsumerHelper.invalidCadreToDo(cadrePreInfo.getPersonPid());
        }
        LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi-getCadrePreInfoDTO depempId:{};employeeId:{},PersonName:{}", cadrePreInfo.getDepempId(),
            cadrePreInfo.getEmployeeId(), cadrePreInfo.getPersonName());
        // 2、获取关联干部档案数据
        Map<String, Object> maxGradeEmpposorgrelInfo = CadreInfoConsumerHelper.getMaxGradeEmppByEmployeeId(cadrePreInfo.getEmployeeId());

        if (maxGradeEmpposorgrelInfo == null) {
            // 2.1、不存在任职关系时不新增干部档案数据；已非干部但仍有有效档案时创建待办
            boolean isCadreOrNot = CadreInfoConsumerHelper.isCadreOrNot(cadrePreInfo.getEmployeeId());
            if (!isCadreOrNot && isHaveCadreFileEffect) {
                LOG.info("cadmAppRemCadreConsumerApi-cadreTodo isCadreOrNot is false and isHaveCadreFileEffect is true CadreOut start");
                Map<String, Object> cadreTodoParam = CadreInfoConsumerHelper.getCadreTodoParamByCardreFile(cadreFile);
                cadreTodoParam.put("eventsource", eventSource);
                cadreTodoParam.put("todotype", "3");
                Long manageOrgCadreFile = cadreFile.getDynamicObject("manageorg").getLong("id");
                cadreTodoParam.put("manageorg", manageOrgCadreFile);
                CadreInfoConsumerHelper.createCadreToDo(cadreTodoParam);
                LOG.info("cadmAppRemCadreConsumerApi-cadreTodo CadreOut end");
            }
            msgRes.setBoolenRes(true);
            LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg:getMaxGradeEmppByEmployeeId=null");
            return msgRes;
        }
        //  2.2、存在主兼关系
        //  2.2.1、获取最高级的adminorgid;cadrecategory;
        Long maxGradeEmpposorgrelInfoId = Long.parseLong(maxGradeEmpposorgrelInfo.get("id").toString());
        Long admOrgIdMax = Long.parseLong(maxGradeEmpposorgrelInfo.get("adminorg_id").toString());
        Long cadretypeIdMaxGrade = Long.parseLong(maxGradeEmpposorgrelInfo.get("cadretypeId").toString());
        //匹配当前获取管理权组织
        Long manageOrgMaxGrade = CadreInfoConsumerHelper.getManageOrg(admOrgIdMax, cadretypeIdMaxGrade, cadrePreInfo.getEmployeeId());
        LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi :getMaxGradeEmppByEmployeeId is not noll id={},admOrgIdMaxGrade={},cadretypeIdMaxGrade={}", maxGradeEmpposorgrelInfoId,
            admOrgIdMax, cadretypeIdMaxGrade);
        if (manageOrgMaxGrade == null) {
            msgRes.setBoolenRes(false);
            String errInfo =
                ResManager.loadKDString("未匹配到对应干部管理权组织，请检查干部管理范围配置。", "MsgConsumerInfo_0", "sihc-soebs-business", new Object[0]);
            LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi :manageOrgMaxGrade=null");
            msgRes.setErrInfo(errInfo);
            return msgRes;
        }
        boolean isCadreTodoConfig = CadreInfoConsumerHelper.isCadreToDoOrNot();
        // 3、判断是建档还是有档信息变更
        DynamicObject cadreFileDO = CadreInfoConsumerHelper.getCadreByPersonPid(cadrePreInfo.getPersonPid());
        // 干部中存在有效的数据
        boolean isHaveCadreFileInEffect = CadreInfoConsumerHelper.isHaveCadreFileInEffect(cadreFileDO);
        CadreInfoPreDTO cadreOrTodoInfo = CadreInfoConsumerHelper.getCadrePreInfoDTOByEmpp(maxGradeEmpposorgrelInfo);
        
        if (!isHaveCadreFileInEffect) {
            // 3.1、新建时 创建待办
            LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi :isHaveCadreFileInEffect=false");
            if (isCadreTodoConfig) {
                LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi : createCadreToDo TODO_TYPE is createcader start");
                LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi : isHaveCadreFileInEffect=false,isCadreTodoConfig=true createCadreToDo start");
                Map<String, Object> cadreTodoParam = CadreInfoConsumerHelper.getCadreTodoParam(cadreOrTodoInfo);
                cadreTodoParam.put("manageorg", manageOrgMaxGrade);
                cadreTodoParam.put("cadrecategory", cadretypeIdMaxGrade);
                cadreTodoParam.put("eventsource", eventSource);
                cadreTodoParam.put("todotype", "1");
                CadreInfoConsumerHelper.createCadreToDo(cadreTodoParam);
                LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi : createCadreToDo TODO_TYPE is createcader end");
                LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi : isHaveCadreFile=false,isCadreTodoConfig=true createCadreToDo end");
            }else{// 不配待办时，不新建干部档案
                LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi : isHaveCadreFile=false,isCadreTodoConfig=false createCadreFile start");
            }
            msgRes.setBoolenRes(true);

            return msgRes;
        } else {
            // 3.2、判断更新管理部门流向待办还是更新当前管理权
            // 4.1、管理部门流向待办
            Long manageOrgCadreFile = cadreFileDO.getDynamicObject("manageorg").getLong("id");
            LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi :manageOrgMaxGrade={},manageOrgCadreFile={}}", manageOrgMaxGrade, manageOrgCadreFile);
            boolean isManageOrgChange = CadreInfoConsumerHelper.isManageOrgChange(manageOrgMaxGrade, manageOrgCadreFile);
            LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi :isManageOrgChange={};isUpdateCadreFile={};isCadreTodoConfig={}", isManageOrgChange, isChangeCadreInfo, isCadreTodoConfig);
            // 2.2.1  待办删除 相关待办
            CadreInfoConsumerHelper.invalidCadreToDo(cadreOrTodoInfo.getPersonPid());
            if (isManageOrgChange && isCadreTodoConfig) {
                LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi : isManageOrgChange=true,isCadreTodoConfig=true createCadreToDo start");
                Map<String, Object> cadreTodoParam = CadreInfoConsumerHelper.getCadreTodoParamByCardreFile(cadreFileDO);
                cadreTodoParam.put("eventsource", eventSource);
                cadreTodoParam.put("targetmanageorg", manageOrgMaxGrade);
                cadreTodoParam.put("todotype", "2");
                CadreInfoConsumerHelper.createCadreToDo(cadreTodoParam);
                LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi : isManageOrgChange=true,isCadreTodoConfig=true createCadreToDo end");
            } else if (!isManageOrgChange && isChangeCadreInfo) {
                // 4.2、当前管理权
                LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi : isUpdateCadreFile=true,isCadreTodoConfig=true updateCadreFile start");
                cadreOrTodoInfo.setCadrecategory(cadretypeIdMaxGrade);
                // The file keeps its current managing org. Only the category and the other fields
                // from the highest-grade relation are written.
                cadreOrTodoInfo.setManageOrg(manageOrgCadreFile);
                Map<String, Object> cadreFileParam = CadreInfoConsumerHelper.getCadreFileParam(cadreOrTodoInfo);
                cadreFileParam.put("eventsource", eventSource);
                CadreInfoConsumerHelper.updateCadreFile(cadreFileParam);
                LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi : isUpdateCadreFile=true,isCadreTodoConfig=true updateCadreFile end");
            }
        }

        msgRes.setBoolenRes(true);
        LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi :over");
        return msgRes;
    }
    
    /**
     * 获取干部管理中人员的基本字段 各自拷贝过来一份自己管理
     *
     * @param personIds 获取干部管理中人员的人员列表
     */
    @Override
    public void updateCadreAloneField(List<Long> personIds){
        LOG.info("CadreFileDomainServiceImpl updateCadreAloneField :start personIds length = {}", personIds.size());
        // 已经在干部管理中的人员信息 干部档案详细信息-非列表属性属性(soecs_cafilenontsprop) --当前版本
        HRBaseServiceHelper helperCadre = new HRBaseServiceHelper("soecs_cafilenontsprop");
        DynamicObject[] perCadres = helperCadre.query("person,birthday,age",
            new QFilter[] { new QFilter("person", "in", personIds), new QFilter("iscurrentversion", "=", '1'), });

        // 人员非列表属性(hrpi_pernontsprop)  --启用 --当前版本
        HRBaseServiceHelper helperPer = new HRBaseServiceHelper("hrpi_pernontsprop");
        DynamicObject[] perNonpSrops =
            helperPer.query("person,birthday,age", new QFilter[] { new QFilter("person", "in", personIds), new QFilter("iscurrentversion", "=", '1'), new QFilter("datastatus", "=", "1") });
        List<Long> personIdsAdd = new ArrayList<>(1);
        List<Long> personIdsUpdate = new ArrayList<>(1);
        // A person with rows in both tables is updated. A person present only in hrpi_pernontsprop
        // gets a new row. Persons missing from hrpi_pernontsprop are skipped in both cases.
        for (Long personId : personIds) {
            // 干部管理存在信息，干部人员主表信息
            if (checkIsHavePerson(perCadres, personId) && checkIsHavePerson(perNonpSrops, personId)) {
                personIdsUpdate.add(personId);
            }else if(!checkIsHavePerson(perCadres, personId) && checkIsHavePerson(perNonpSrops, personId)){
                personIdsAdd.add(personId);
            }
        }
        // 需要处理的字段
        List<String> fields = new ArrayList<>(2);
        fields.add("birthday");
        fields.add("age");
        // 更新 数据
        perCadres = cadreDataUpdateHandling(perNonpSrops, perCadres, fields, "person.id", personIdsUpdate);
        // 保存 更新的数据
        helperCadre.save(perCadres);

        // 新增 数据
        DynamicObject[] addDOs = cadreDataAddHandling(perNonpSrops, "soecs_cafilenontsprop", fields, "person.id", personIdsAdd);
        // 保存 新增的数据
        noLineTimeHisSave(addDOs,true);
        
        HRBaseServiceHelper helperPereduexp = new HRBaseServiceHelper("hrpi_pereduexp");
        // The degree flag is copied for every education row of the listed persons, regardless of
        // which branch above each person took.
        DynamicObject[] pereduexpDOs = helperPereduexp.query("person,iscadrehighestdegree,ishighestdegree", new QFilter[] { new QFilter("person", "in", personIds) });
        for (DynamicObject pereduexpDO : pereduexpDOs) {
            // 干部"是否最高学历"直接取人员"是否最高学历"
            pereduexpDO.set("iscadrehighestdegree",pereduexpDO.get("ishighestdegree")); 
        }
        helperPereduexp.save(pereduexpDOs);
        LOG.info("CadreFileDomainServiceImpl updateCadreAloneField :end");
    }
    
    /*****
     * 检查指定人员是否 在扫描的DO中
     * @param dataDos 扫描的DO
     * @param personId 检查人员ID
     * @return true：存在；false:不存在
     */
    public Boolean checkIsHavePerson(DynamicObject[] dataDos,Long personId) {
        Boolean ishavePerson = false;
        // The whole array is scanned even after a match. The result is only whether any row has
        // this person id.
        for (DynamicObject dataDo : dataDos) {
            Long dataDoPersonId = dataDo.getLong("person.id");
            if (personId.equals(dataDoPersonId)) {
                ishavePerson = true;
            }
        }
        return ishavePerson;
    }

    /*****
     * 对 相同人员的字段数据 进行赋值处理
     * @param fromDOs fromDOs
     * @param toDos toDos
     * @param sameKey sameKey
     * @param fields fields
     * @param sameKeyList sameKeyList
     * @return toDos
     */
    public DynamicObject[] cadreDataUpdateHandling(DynamicObject[] fromDOs, DynamicObject[] toDos,List<String> fields,String sameKey,List<Long> sameKeyList) {
        // fromDOs 数据循环
        for (DynamicObject fromDo : fromDOs) {
            Long sameKeyValueFrom = fromDo.getLong(sameKey);
            //是 同key的情况下
            if (sameKeyList.contains(sameKeyValueFrom)) {
                // toDos 数据循环
                for (DynamicObject toDo : toDos) {
                    Long sameKeyValueTo = toDo.getLong(sameKey);
                    // 判断 key 相同情况下 设置字段的值
                    if(sameKeyValueFrom.equals(sameKeyValueTo)){
                        for (String field : fields) {
                            toDo.set(field, fromDo.get(field));
                        }
                    }
                }
            }
        }
        return toDos;
    }

    /*****
     * 为指定人员新建数据并赋值
     * @param fromDOs fromDOs
     * @param entityName entityName
     * @param sameKey sameKey
     * @param fields fields
     * @param sameKeyList sameKeyList
     * @return 新建的数据
     */
    public DynamicObject[] cadreDataAddHandling(DynamicObject[] fromDOs,String entityName, List<String> fields,
        String sameKey, List<Long> sameKeyList) {
        List<DynamicObject> addDos = Lists.newArrayListWithCapacity(fromDOs.length);
        for (DynamicObject fromDo : fromDOs) {
            Long sameKeyValueFrom = fromDo.getLong(sameKey);
            if (sameKeyList.contains(sameKeyValueFrom)) {
                // Only age, birthday and person are copied. initstatus "2" matches the value
                // createCadreFile sets on new files.
                DynamicObject entityDO = HRBaseServiceHelper.create(entityName).generateEmptyDynamicObject();
                entityDO.set("age", fromDo.get("age"));
                entityDO.set("birthday", fromDo.get("birthday"));
                entityDO.set("person", fromDo.get("person.id"));
                // 初始化状态
                entityDO.set("initstatus", "2");
                addDos.add(entityDO);
            }
        }
        return addDos.toArray(new DynamicObject[0]);
    }
    
    /**
     * Each object is saved in its own history call. The clone keeps the source id, but sourcevid
     * is cleared.
     */
    public void noLineTimeHisSave(DynamicObject[] dynamicObjects,boolean isEffect) {
        Arrays.stream(dynamicObjects).forEach(dy -> {
            String entityNumber = dy.getDynamicObjectType().getName();
            HisVersionParamBo paramBo = new HisVersionParamBo();
            paramBo.setEntityNumber(entityNumber);
            paramBo.setEffImmediately(isEffect);
            paramBo.setOperateType(EnumHisOperateType.NO_TIME_SAVE_VERSION.getType());
            paramBo.setMainBoId(dy.getLong("boid"));
            DynamicObject clone = new HRBaseServiceHelper(entityNumber).generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(dy, clone,true);
            clone.set("sourcevid", null);
            paramBo.setHisDyns(new DynamicObject[] {clone});
            NoLineTimeHisVersionChangeService.getInstance().noLineTimeHisVersionChange(paramBo);
        });

    }
}
