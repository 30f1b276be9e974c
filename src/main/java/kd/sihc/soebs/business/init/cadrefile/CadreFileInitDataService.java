/*
 * Checks imported cadre-file rows against employment, appointment, position and certificate-quota
 * data, then creates soebs_cadrefile records for the rows that pass. Each failing row gets an
 * error message keyed by its mid-table id, and the output messages decide which rows go on to
 * later steps. Both validate() and save() run businessValidate. businessValidate and save() call
 * generateBO, which builds the per-row business objects once and caches them in a field. Each
 * later call prunes any row that has gained a message since. businessSave then runs several steps
 * in one transaction, and some of them drop rows from the shared list as they fail: update each
 * employee's latest cadre, fill position and organisation references, match the managing
 * organisation, book certificate usage, and save.
 */
package kd.sihc.soebs.business.init.cadrefile;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.kingdee.bos.qing.util.MapUtils;

import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.init.HisModelSingleEntityInitOpServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.init.InitInParam;
import kd.hr.hbp.common.init.InitOutMessage;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.application.cert.ISIHCCertApplicationService;
import kd.sihc.soebs.business.application.external.SihcIHRPIPersonService;
import kd.sihc.soebs.business.application.external.SihcIHSPMService;
import kd.sihc.soebs.business.application.impl.cert.SIHCCertApplicationServiceImpl;
import kd.sihc.soebs.business.application.service.apprem.AppRemApplicationService;
import kd.sihc.soebs.business.application.service.cadre.CadreFileApplicationService;
import kd.sihc.soebs.business.common.utils.FilterUtils;
import kd.sihc.soebs.business.domain.cadrefile.CadreFileDomainService;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileDomainServiceImpl;
import kd.sihc.soebs.business.domain.empcadre.EmpCadreDomainService;
import kd.sihc.soebs.business.domain.manageorg.ManageOrgService;
import kd.sihc.soebs.business.init.bo.CadreFileInitBO;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;
import kd.sihc.soebs.common.exception.CertVerifyException;
import kd.sihc.soebs.common.util.PropUtils;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @description： 干部档案业务数据初始化
 */
public class CadreFileInitDataService extends HisModelSingleEntityInitOpServiceImpl {
    private static final Log LOG = LogFactory.getLog(CadreFileInitDataService.class);

    /**
     * Repositories used to build id-only reference objects through getDyObj; REPOSITORY_EMPENTREL
     * is also queried directly for employment records.
     */
    private static final HRBaseServiceHelper REPOSITORY_ADMINORG = HRBaseServiceHelper.create("haos_adminorghr");
    private static final HRBaseServiceHelper REPOSITORY_POSITION = HRBaseServiceHelper.create("hbpm_positionhr");
    private static final HRBaseServiceHelper REPOSITORY_STD_POSITION = HRBaseServiceHelper.create("hbpm_stposition");
    private static final HRBaseServiceHelper REPOSITORY_JOB = HRBaseServiceHelper.create("hbjm_jobhr");
    private static final HRBaseServiceHelper REPOSITORY_LABORRELTYPE = HRBaseServiceHelper.create("hbss_laborreltype");
    private static final HRBaseServiceHelper REPOSITORY_LABORRELSTATUS = HRBaseServiceHelper.create("hbss_laborrelstatus");
    private static final HRBaseServiceHelper REPOSITORY_CATEGROY = HRBaseServiceHelper.create("hbss_cadrecategory");
    private static final HRBaseServiceHelper REPOSITORY_EMPLOYEE = HRBaseServiceHelper.create("hrpi_employee");
    private static final HRBaseServiceHelper REPOSITORY_DEPEMP = HRBaseServiceHelper.create("hrpi_depemp");
    private static final HRBaseServiceHelper REPOSITORY_EMPENTREL = HRBaseServiceHelper.create("hrpi_empentrel");
    private final CadreFileDomainService cadreFileDomainService = ServiceFactory.getService(CadreFileDomainServiceImpl.class);

    private final CadreFileApplicationService cadreFileApplicationService = ServiceFactory.getService(CadreFileApplicationService.class);
    private final AppRemApplicationService appRemApplicationService = ServiceFactory.getService(AppRemApplicationService.class);
    private final EmpCadreDomainService empCadreDomainService = ServiceFactory.getService(EmpCadreDomainService.class);

    private static final ISIHCCertApplicationService CERT_SERVICE = ServiceFactory.getService(SIHCCertApplicationServiceImpl.class);

    /**
     * Cache shared by businessValidate, save and businessSave; null until generateBO first runs,
     * after which it is the same list object that later calls prune and return.
     */
    private List<CadreFileInitBO> cadreFileInitBOList = null;

    /**
     * Runs the same checks that save() repeats before saving; results are recorded only as per-row
     * output messages.
     */
    public void validate() {
        businessValidate();
    }

    private void businessValidate() {
        // 副校验-资源卡验证
        Map<String, Object> infoWithMap = getInfoWithMap();
        // Raw imported rows, each a map with at least id, number, workstartdate and validdate
        // keys.
        List<Map<String, Object>> dataList = (List<Map<String, Object>>) infoWithMap.get("data");
        int initNumber = dataList.size();
        // Asks the certificate service whether the quota allows this many rows; a null result is
        // treated as a pass.
        CertResDTO<String> certResDTO = CERT_SERVICE.verifyCertCount("358CTM781OMD", "soebs_cadrefile", initNumber);
        LOG.info("CadreFileInitDataService.verifyCertCount param:{}, result:{}", initNumber, certResDTO);
        if (certResDTO != null && !certResDTO.getSuccess()) {
            // On quota failure every row gets the service's message and no further check runs.
            for (Map<String, Object> data : dataList) {
                Long midTableID = (Long) data.get("id");
                getInitOutParam().addErrorMsg(midTableID, certResDTO.getMessage());
            }
            return;
        }
        List<String> numberList = dataList.stream()
                .map(data -> String.valueOf(data.get("number")))
                .collect(Collectors.toList());
        // Loads only open-ended employment records, those whose end date equals the system maximum
        // date, for the imported person numbers.
        DynamicObject[] empEntrelDOArr = REPOSITORY_EMPENTREL.query("startdate,person.number", new QFilter[]{
                new QFilter("person.number", QCP.in, numberList),
                new QFilter("enddate", QCP.equals, HRDateTimeUtils.getSysMaxDate()),
                FilterUtils.CUR_VER_FILTER});
        for (Map<String, Object> data : dataList) {
            // 校验在职记录的开始日期与导入数据的入职日期是否一致，不一致则返回出错id
            Long midTableId = (Long) data.get("id");
            final String number = String.valueOf(data.get("number"));
            // Only the first matching record is compared; a number with no open record gets no
            // message from this step.
            Arrays.stream(empEntrelDOArr)
                    .filter(dy -> HRStringUtils.equals(number, dy.getString("person.number")))
                    .findFirst().ifPresent(dy -> {
                        String dbStartDate = HRDateTimeUtils.format(dy.getDate("startdate"), "yyyy-MM-dd");
                        String workStartDate;
                        try {
                            // An unparsable or missing workstartdate turns into a RuntimeException
                            // that stops the whole run rather than flagging one row.
                            workStartDate = HRDateTimeUtils.format(HRDateTimeUtils.parseDate(String.valueOf(data.get("workstartdate"))), "yyyy-MM-dd");
                        } catch (ParseException e) {
                            throw new RuntimeException(e);
                        }
                        if (!HRStringUtils.equals(dbStartDate, workStartDate)) {
                            getInitOutParam().addErrorMsg(midTableId, ResManager.loadKDString("找不到在职的人员数据。", "CadreFileInitDataService_45", "sihc-soebs-business"));
                        }
                    });
        }

        // Built after the start-date check, so rows flagged above are already excluded from the BO
        // list.
        List<CadreFileInitBO> cadreFileInitList = generateBO();
        //查询人员任免情况表（任免经历），若不存在任免经历，则返回出错id
        //【任免经历】"hrpi_appointremoverel"
        //"单据状态"="有效"
        //"是否当前版本"=true
        //"人员id"in 下列入参
        DynamicObject[] appRemObjs = queryAppRemRelDOArrByInitBO(cadreFileInitList);
        HRBaseServiceHelper cadreFileHelp = HRBaseServiceHelper.create("soebs_cadrefile");
        //【任免经历】关联的任职经历
        List<Long> empPosOrgRelIds = Arrays.stream(appRemObjs)
                .map(obj -> obj.getLong("empposrel"))
                .collect(Collectors.toList());
        List<Map<String, Object>> empPosOrgRelObjs = queryEmpPosOrgRelList(empPosOrgRelIds);
        // Keyed by employee_id; if one employee has several position records, the first one
        // returned wins.
        Map<Long, Map<String, Object>> employeeEmpPosOrgRelMap = empPosOrgRelObjs.stream()
                .collect(Collectors.toMap(obj -> Long.parseLong(String.valueOf(obj.get("employee_id"))),
                        Function.identity(), (k1, k2) -> k1));

        // Checks run in order and each failure stops at the first message, so a row gets at most
        // one error from this loop.
        for (CadreFileInitBO cadreFileInitBO : cadreFileInitList) {
            Long key = cadreFileInitBO.getMidTableId();
            DynamicObject personDO = cadreFileInitBO.getPersonDO();
            DynamicObject employeeDO = cadreFileInitBO.getEmployeeDO();
            // 根据人员编号获取人员id等id数据，若人员不存在，则返回出错id
            if (HRObjectUtils.isEmpty(personDO) || HRObjectUtils.isEmpty(employeeDO)) {
                getInitOutParam().addErrorMsg(key, ResManager.loadKDString("人员不存在。", "CadreFileInitDataService_2", "sihc-soebs-business"));
                continue;
            }
            //查询干部档案台账，判断同一人是否有两个干部档案。若存在重复档案，则返回出错id。
            Object pid = personDO.get("personindexid");
            QFilter person = new QFilter("person.personindexid", QCP.equals, pid);
            DynamicObject[] query = cadreFileHelp.query(person.toArray());
            if (!ArrayUtils.isEmpty(query)) {
                getInitOutParam().addErrorMsg(key, ResManager.loadKDString("导入失败，干部档案已存在。", "CadreFileInitDataService_3", "sihc-soebs-business"));
                continue;
            }
            //判断当前员工是否存在任免经历，若不存在，则返回出错id。
            boolean appointFilter = Arrays.stream(appRemObjs)
                    .anyMatch(appRemRelDO -> appRemRelDO.getLong("employee") == employeeDO.getLong("id"));
            if (!appointFilter) {
                // 当前人员不存在任免经历
                getInitOutParam().addErrorMsg(key, ResManager.loadKDString("找不到任免经历。", "CadreFileInitDataService_27", "sihc-soebs-business"));
                continue;
            }
            long employeeId = cadreFileInitBO.getEmployeeDO().getLong("id");
            Map<String, Object> empPosOrgRelObj = employeeEmpPosOrgRelMap.get(employeeId);
            // 当前人员不存在有效的员工任职经历
            if (MapUtils.isNotEmpty(empPosOrgRelObj)) {
                Object businessStatus = empPosOrgRelObj.get("businessstatus");
                if (businessStatus != null && !HRStringUtils.equals(String.valueOf(businessStatus), "2")) {
                    continue;
                }
                recordFailEmpposOrgValidate(key);
            } else {
                recordFailEmpposOrgValidate(key);
            }

        }
    }

    /**
     * Employees that were not resolved are skipped so the IN filter receives only real ids.
     */
    private DynamicObject[] queryAppRemRelDOArrByInitBO(List<CadreFileInitBO> cadreFileInitList) {
        List<Long> employeeIdList = cadreFileInitList.stream()
                .map(CadreFileInitBO::getEmployeeDO)
                .filter(Objects::nonNull)
                .map(employee -> employee.getLong("id"))
                .collect(Collectors.toList());
        return queryAppRemRelDOArr(employeeIdList);
    }

    private DynamicObject[] queryAppRemRelDOArr(List<Long> employeeIdList) {
        // Loads only valid (businessstatus "1") current-version appointment records, fetching just
        // the employee and empposrel fields that the caller compares.
        return HRBaseServiceHelper.create("hrpi_appointremoverel").queryOriginalArray("employee,empposrel", new QFilter[]{
                new QFilter("employee", QCP.in, employeeIdList),
                new QFilter("businessstatus", QCP.equals, "1"),
                new QFilter("iscurrentversion", QCP.equals, '1')});
    }

    /**
     * businessValidate must run first: it records errors and fills the cache, and the second
     * generateBO call then strips every row that has a message.
     */
    public void save() {
        businessValidate();
        List<CadreFileInitBO> cadreFileInitList = generateBO();
        // With no row left, nothing is saved and no transaction or certificate booking happens.
        if (CollectionUtils.isEmpty(cadreFileInitList)) {
            return;
        }
        businessSave(cadreFileInitList);
    }

    /**
     * Runs the save steps in a fixed order because each one relies on the previous.
     * assembleEmpPosOrgRelByEmployee sets the admin org and cadre type that
     * matchAndValidateManageOrg needs. The certificate booking must succeed before any file is
     * created.
     */
    public void businessSave(List<CadreFileInitBO> cadreFileInitList) throws CertVerifyException {
        // 主业务操作 - 干部档案创建
        try (TXHandle clearTX = TX.required("saveCadreFileObjs")) {
            try {
                // 更新员工的【最新干部】字段值
                saveEmpCadreObjs(cadreFileInitList);
                // 根据【员工】id，查询对应【任职经历】，赋值公司、组织、岗位、职务、劳动关系等字段
                assembleEmpPosOrgRelByEmployee(cadreFileInitList);
                matchAndValidateManageOrg(cadreFileInitList);
                // Built after the two removal steps, so only rows that are still valid are booked
                // against the quota and saved.
                List<Long> pidList = cadreFileInitList.stream()
                        .map(obj -> obj.getPersonDO().getLong("personindexid"))
                        .collect(Collectors.toList());
                List<Long> personIdList = cadreFileInitList.stream()
                        .map(obj -> obj.getPersonDO().getLong("id"))
                        .collect(Collectors.toList());
                // If every row was removed, booking is skipped; saveCadreFileObjs then returns
                // early on the empty list.
                if (!CollectionUtils.isEmpty(pidList)){
                    CertResDTO<String> certResDTO = CERT_SERVICE.updateUsedCertCount("358CTM781OMD", "soebs_cadrefile",
                            pidList);
                    LOG.info("CadreFileInitDataService.occupancyCertCount param:{},result:{}", pidList, certResDTO);
                    if (certResDTO != null && !certResDTO.getSuccess()) {
                        // Thrown inside the try so the catch below handles it like any other
                        // failure, marking rollback before recording messages.
                        throw new CertVerifyException(certResDTO);
                    }
                }
                saveCadreFileObjs(cadreFileInitList);
                // Runs after the files are saved, for the same people.
                cadreFileDomainService.updateCadreAloneField(personIdList);
            } catch (Exception e) {
                clearTX.markRollback();
                LOG.error("CadreFileInitDataService.businessSave error: ", e);
                // Other exceptions propagate after the rollback mark; a certificate failure is
                // swallowed and reported per row instead.
                if (!(e instanceof CertVerifyException)) {
                    throw e;
                }
                CertResDTO verifyResult = ((CertVerifyException) e).getVerifyResult();
                // Iterates the cached field rather than the parameter. In save() they are the same
                // list object, so this covers the rows that reached the booking step.
                for (CadreFileInitBO cadreFileInitBO : cadreFileInitBOList) {
                    getInitOutParam().addErrorMsg(cadreFileInitBO.getMidTableId(),
                            verifyResult.getMessage());
                }
            }
        }
    }

    /**
     * 匹配和校验管理组织
     */
    private void matchAndValidateManageOrg(List<CadreFileInitBO> cadreFileInitList) {
        // One key per row built from admin org, cadre type, job level and job grade. The BO
        // constructor maps absent objects to 0, so none of these ids is null.
        List<ManageOrgParam> manageOrgParams = cadreFileInitList.stream()
                .map(ManageOrgParam::new).collect(Collectors.toList());
        // Fills manageOrgId on each key in place, calling the matching service once per distinct
        // combination.
        ManageOrgParam.makeUpManageOrgId(manageOrgParams);
        // The lookup below works with a fresh key because equals and hashCode ignore manageOrgId.
        // A null result is stored as 0 so it counts as a failure.
        Map<ManageOrgParam, Long> manageOrgMap = manageOrgParams.stream()
                .collect(Collectors.toMap(param -> param,
                        param -> param.manageOrgId == null ? 0L : param.manageOrgId, (k1, k2) -> k1));
        Set<Long> errorMidTableIds = Sets.newHashSetWithExpectedSize(cadreFileInitList.size());
        for (CadreFileInitBO cadreFileInitBO : cadreFileInitList) {
            long adminOrgId = cadreFileInitBO.getAdminOrgDO().getLong("id");
            long cadreTypeId = cadreFileInitBO.getCadreTypeDO().getLong("id");
            Long manageOrgId = manageOrgMap.get(new ManageOrgParam(cadreFileInitBO));
            // Rows without a match get an error and are collected for removal. Rows with a match
            // get a success message now, before the certificate booking that can still fail.
            if (manageOrgId == null || manageOrgId == 0L) {
                Long midTableId = cadreFileInitBO.getMidTableId();
                getInitOutParam().addErrorMsg(midTableId, ResManager.loadKDString("找不到干部管理权组织。", "CadreFileInitDataService_0", "sihc-soebs-business"));
                errorMidTableIds.add(midTableId);
            } else {
                getInitOutParam().addSuccessMsg(cadreFileInitBO.getMidTableId(), "", "");
                // Stores an id-only reference, not a loaded organisation.
                cadreFileInitBO.setManageOrgDO(getDyObj(REPOSITORY_ADMINORG, manageOrgId));
            }
        }
        // Removes failed rows from the shared list, which shrinks the cached field as well.
        cadreFileInitList.removeIf(obj -> errorMidTableIds.contains(obj.getMidTableId()));
    }

    /**
     * 根据【员工】单据的id，查询对应【任职经历】的【VID】，根据该VID赋值字段。
     */
    public void assembleEmpPosOrgRelByEmployee(List<CadreFileInitBO> cadreFileInitList) {
        List<Long> employeeIds = cadreFileInitList.stream()
                .map(obj -> obj.getEmployeeDO().getLong("id"))
                .collect(Collectors.toList());
        LOG.info("CadreFileInitDataService.assembleEmpPosOrgRelByEmployee employeeIds: {}", employeeIds);
        // Each returned record supplies an employee id, a cadre type id and its own id. That id is
        // used below as the position-record id.
        DynamicObject[] appRemObjs = empCadreDomainService.queryEmpCadreEmpPosOrgIdByEmployeeIds(employeeIds);
        // If an employee has several records, the first cadre type wins.
        Map<Long, Long> employeeCadreTypeMap = Arrays.stream(appRemObjs)
                .collect(Collectors.toMap(obj -> obj.getLong("employee.id"), obj -> obj.getLong("cadretype.id"), (k1, k2) -> k1));
        for (CadreFileInitBO cadreFileInitBO : cadreFileInitList) {
            long employeeId = cadreFileInitBO.getEmployeeDO().getLong("id");
            Long cadreTypeId = employeeCadreTypeMap.get(cadreFileInitBO.getEmployeeDO().getLong("id"));
            LOG.info("CadreFileInitDataService.assembleEmpPosOrgRelByEmployee employeeId: {}, cadreTypeId: {}", employeeId, cadreTypeId);
            // Set for every row; when no record matched, the reference is built with a null id.
            cadreFileInitBO.setCadreTypeDO(getDyObj(REPOSITORY_CATEGROY, cadreTypeId));
        }
        List<Long> empPosOrgRelIds = Arrays.stream(appRemObjs)
                .map(obj -> obj.getLong("id"))
                .collect(Collectors.toList());
        List<Map<String, Object>> empPosOrgRelObjs = queryEmpPosOrgRelList(empPosOrgRelIds);
        Map<Long, Map<String, Object>> employeeEmpPosOrgRelMap = empPosOrgRelObjs.stream()
                .collect(Collectors.toMap(obj -> Long.parseLong(String.valueOf(obj.get("employee_id"))),
                        Function.identity(), (k1, k2) -> k1));
        Set<Long> errorMidTableIds = Sets.newHashSetWithExpectedSize(cadreFileInitList.size());
        // Same status rule as businessValidate: a missing record, a null businessstatus or "2"
        // fails the row. Otherwise company, org, position, job, labour-relation and depemp
        // references are copied as id-only objects.
        for (CadreFileInitBO cadreFileInitBO : cadreFileInitList) {
            long employeeId = cadreFileInitBO.getEmployeeDO().getLong("id");
            Map<String, Object> empPosOrgRelObj = employeeEmpPosOrgRelMap.get(employeeId);
            Long midTableId = cadreFileInitBO.getMidTableId();
            if (MapUtils.isNotEmpty(empPosOrgRelObj)) {
                Object businessStatus = empPosOrgRelObj.get("businessstatus");
                if (businessStatus == null || HRStringUtils.equals(String.valueOf(businessStatus), "2")) {
                    errorMidTableIds.add(midTableId);
                    recordFailEmpposOrgValidate(midTableId);
                } else {
                    cadreFileInitBO.setCompanyDO(getDyObj(REPOSITORY_ADMINORG, empPosOrgRelObj.get("company_id")));
                    cadreFileInitBO.setAdminOrgDO(getDyObj(REPOSITORY_ADMINORG, empPosOrgRelObj.get("adminorg_id")));
                    cadreFileInitBO.setPositionDO(getDyObj(REPOSITORY_POSITION, empPosOrgRelObj.get("position_id")));
                    cadreFileInitBO.setStdPositionDO(getDyObj(REPOSITORY_STD_POSITION, empPosOrgRelObj.get("stdposition_id")));
                    cadreFileInitBO.setJobDO(getDyObj(REPOSITORY_JOB, empPosOrgRelObj.get("job_id")));
                    cadreFileInitBO.setLaborrelTypeDO(getDyObj(REPOSITORY_LABORRELTYPE, empPosOrgRelObj.get("laborreltype_id")));
                    cadreFileInitBO.setLaborrelStatusDO(getDyObj(REPOSITORY_LABORRELSTATUS, empPosOrgRelObj.get("laborrelstatus_id")));
                    cadreFileInitBO.setDepempDO(getDyObj(REPOSITORY_DEPEMP, empPosOrgRelObj.get("depemp_id")));
                }
            } else {
                errorMidTableIds.add(midTableId);
                recordFailEmpposOrgValidate(midTableId);
                LOG.info("CadreFileInitDataService.assembleEmpPosOrgRelByEmployee employeeId: {}, empPosOrgRelObj is null", employeeId);
            }
        }
        // Failed rows are still in the list here but have no depemp, so only rows that passed
        // contribute ids.
        List<Long> depEmpIdList = cadreFileInitList.stream()
                .map(CadreFileInitBO::getDepempDO)
                .filter(Objects::nonNull)
                .map(depempDO -> depempDO.getLong("id"))
                .collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(depEmpIdList)) {
            DynamicObject[] erManFileDOArr = ServiceFactory.getService(SihcIHSPMService.class).getErmanFileByDepEmpId(depEmpIdList);
            LOG.info("CadreFileInitDataService.getErmanFileByDepEmpId param:{},result:{}", depEmpIdList, Arrays.stream(erManFileDOArr).map(dy -> dy.getLong("id")).collect(Collectors.toList()));
            for (CadreFileInitBO initBO : cadreFileInitList) {
                // A row without depemp compares against 0.
                long depEmpId = initBO.getDepempDO() == null ? 0L : initBO.getDepempDO().getLong("id");
                // The first file whose depemp matches supplies the archive-owning org; rows with
                // no match keep a null org.
                Arrays.stream(erManFileDOArr)
                        .filter(erManFileDO -> depEmpId == erManFileDO.getLong("depemp.id"))
                        .findFirst().ifPresent(erManFileDO -> initBO.setOrgDO(erManFileDO.getDynamicObject("org")));
            }
        }
        // Removal happens last so that the error ids collected above are applied in one pass to
        // the shared list.
        cadreFileInitList.removeIf(obj -> errorMidTableIds.contains(obj.getMidTableId()));
    }

    /**
     * Shared failure message for a missing or invalid position record, used by both validation and
     * assembly.
     */
    private void recordFailEmpposOrgValidate(Long midTableId) {
        getInitOutParam().addErrorMsg(midTableId, ResManager.loadKDString("导入失败，最高干部身份关联的任职经历不存在。", "CadreFileInitDataService_28", "sihc-soebs-business"));
    }

    @Override
    public void changeSuccessStatus() {
        super.changeSuccessStatus();
        // 校验成功后触发排序逻辑
        cadreFileApplicationService.sortCadreFile();
    }

    /**
     * 生成并保存干部档案
     */
    private void saveCadreFileObjs(List<CadreFileInitBO> cadreFileInitList) {
        // Guards against an empty list after the earlier removal steps.
        if (CollectionUtils.isEmpty(cadreFileInitList)) {
            LOG.info("CadreFileInitDataService.saveCadreFileObjs cadreFileInitList empty");
            return;
        }
        // Fields are set in this order: business values, import fields, then creator and modifier,
        // before the single create call.
        List<DynamicObject> cadreFileList = generateCadreFileSetBizFields(cadreFileInitList);
        // 设置导入相关系统字段
        setInitParam(cadreFileList);
        // 设置创建人、修改人等系统字段
        setSysFiles(cadreFileList);
        // 保存
        cadreFileDomainService.createCadreFileInit(cadreFileList);
    }

    /**
     * 更新员工当前的【最新干部】字段值
     */
    private void saveEmpCadreObjs(List<CadreFileInitBO> empCadreInitList) {
        // Runs before the later steps remove any rows, so it covers every row passed in, one
        // service call per row.
        for (CadreFileInitBO cadreFileInitBO : empCadreInitList) {
            long personId = cadreFileInitBO.getPersonDO().getLong("id");
            long employeeId = cadreFileInitBO.getEmployeeDO().getLong("id");
            appRemApplicationService.updateEmployeeLatestCadre(employeeId, personId);
        }
    }

    /**
     * Builds one unsaved soebs_cadrefile object per row. Most references are the id-only objects
     * set earlier, while person and employee are the objects from the employment query.
     */
    private List<DynamicObject> generateCadreFileSetBizFields(List<CadreFileInitBO> cadreFileInitList) {
        HRBaseServiceHelper cadreFileHelp = HRBaseServiceHelper.create("soebs_cadrefile");
        List<DynamicObject> cadreFileList = Lists.newArrayListWithCapacity(cadreFileInitList.size());
        for (CadreFileInitBO cadreFileInit : cadreFileInitList) {
            DynamicObject cadreFile = cadreFileHelp.generateEmptyDynamicObject();

            //人员id
            cadreFile.set("person", cadreFileInit.getPersonDO());
            //任职id
            cadreFile.set("depemp", cadreFileInit.getDepempDO());
            //员工id
            cadreFile.set("employee", cadreFileInit.getEmployeeDO());
            //公司id
            cadreFile.set("company", cadreFileInit.getCompanyDO());
            //行政组织id
            cadreFile.set("adminorg", cadreFileInit.getAdminOrgDO());
            //岗位
            cadreFile.set("position", cadreFileInit.getPositionDO());
            //标准岗位
            cadreFile.set("stdposition", cadreFileInit.getStdPositionDO());
            //职务
            cadreFile.set("job", cadreFileInit.getJobDO());
            //管理组织
            cadreFile.set("manageorg", cadreFileInit.getManageOrgDO());
            //档案所属组织
            cadreFile.set("org", cadreFileInit.getOrgDO());

            //干部类别 from 干部类别id
            cadreFile.set("cadrecategory", cadreFileInit.getCadreTypeDO());

            // The sort date is capped at today by getValidDate.
            Date validDate = getValidDate(cadreFileInit.getValidDate());
            //劳动关系状态id
            cadreFile.set("laborrelstatus", cadreFileInit.getLaborrelStatusDO());
            //劳动关系类型id
            cadreFile.set("emprelationtype", cadreFileInit.getLaborrelTypeDO());
            // to 排序日期
            cadreFile.set("validdate", validDate);
            //系统开始日期
            LocalDate sysMinLocalDate = LocalDate.of(1900, 1, 1);
            // Business start date is fixed at 1900-01-01 for every imported file.
            Date sysMinDate = HRDateTimeUtils.localDate2Date(sysMinLocalDate);
            cadreFile.set("bsed", sysMinDate);
            //业务状态
            cadreFile.set("businessstatus", "1");
            //状态
            cadreFile.set("cadrestatus", "1");
            cadreFileList.add(cadreFile);
        }
        return cadreFileList;
    }

    /**
     * 排序日期 取当前日期和excel日期的最小值
     */
    private Date getValidDate(Date excelDate) {
        // A date later than the current moment is replaced by now. For example, a date one week
        // ahead returns now, while a past date, or one equal to now, is returned unchanged.
        Date nowDate = HRDateTimeUtils.getNowDate();
        if (excelDate.after(nowDate)) {
            return nowDate;
        }
        return excelDate;
    }

    /**
     * 设置初始化相关字段
     */
    private void setInitParam(List<DynamicObject> cadreFileList) {
        // Every file is marked with data source "1", the current batch number and init status "0".
        InitInParam initInParam = getInitInParam();
        for (DynamicObject cadreFile : cadreFileList) {
            cadreFile.set("initdatasource", "1");
            cadreFile.set("initbatch", initInParam.getBatchNumber());
            cadreFile.set("initstatus", "0");
        }
    }

    private void setSysFiles(List<DynamicObject> cadreFileList) {
        // One timestamp and the current user are shared by every file in the batch.
        long currUserId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        for (DynamicObject cadreFile : cadreFileList) {
            cadreFile.set("creator", currUserId);
            cadreFile.set("createtime", now);
            cadreFile.set("modifier", currUserId);
            cadreFile.set("modifytime", now);
        }
    }

    /**
     * 人员初始化成功数据 -> 补充bo信息
     */
    private List<CadreFileInitBO> generateBO() {
        // Later calls reuse the cached list, removing any row whose mid-table id has gained a
        // message of any kind since the last call.
        if (this.cadreFileInitBOList != null) {
            Map<Long, InitOutMessage> initOutMessageMap = getInitOutParam().getData();
            this.cadreFileInitBOList.removeIf(bo -> initOutMessageMap.containsKey(bo.getMidTableId()));
            return this.cadreFileInitBOList;
        }
        List<Map<String, Object>> data = getSuccessData();
        // Rows missing a number or workstartdate are left out of the map. When one number appears
        // twice, the first row's date is kept for both.
        Map<String, Date> number2WorkStartDate = data.stream()
                .filter(map -> Objects.nonNull(map.get("number")) && Objects.nonNull(map.get("workstartdate")))
                .collect(Collectors.toMap(map -> String.valueOf(map.get("number"))
                        , map -> {
                            Object workstartdate = map.get("workstartdate");
                            try {
                                return HRDateTimeUtils.parseDate(workstartdate.toString(), "yyyy-MM-dd");
                            } catch (ParseException e) {
                                throw new RuntimeException(e);
                            }
                        }, (v1, v2) -> v1));
        // The query combines all numbers with all dates, so it can return pairs not in the input;
        // the per-row filter below matches number and day together.
        DynamicObject[] empentrelDOArr = REPOSITORY_EMPENTREL.query("person,employee,startdate", new QFilter[]{
                new QFilter("person.number", QCP.in, number2WorkStartDate.keySet()),
                new QFilter("startdate", QCP.in, number2WorkStartDate.values()),
                FilterUtils.CUR_VER_FILTER});
        List<CadreFileInitBO> cadreFileInitBOList = new ArrayList<>(data.size());
        for (Map<String, Object> excelData : data) {
            CadreFileInitBO cadreFileInitBO = new CadreFileInitBO();
            // A BO is added for every row even when no employment record matches. Person and
            // employee then stay null, and businessValidate flags the row.
            cadreFileInitBOList.add(cadreFileInitBO);
            cadreFileInitBO.setMidTableId((Long) excelData.get("id"));
            // person
            String personNumber = String.valueOf(excelData.get("number"));
            cadreFileInitBO.setNumber(personNumber);
            Date workstartdate = number2WorkStartDate.get(personNumber);
            cadreFileInitBO.setWorkStartDate(workstartdate);
            Arrays.stream(empentrelDOArr).filter(dy -> {
                        try {
                            return HRStringUtils.equals(dy.getString(PropUtils.getKeyDot("person", "number")), personNumber) &&
                                    HRDateTimeUtils.dayEquals(workstartdate, HRDateTimeUtils.parseDate(dy.getDate("startdate").toString(), "yyyy-MM-dd"));
                        } catch (ParseException e) {
                            throw new RuntimeException(e);
                        }
                    })
                    .findFirst().ifPresent(dy -> {
                        cadreFileInitBO.setPersonDO(dy.getDynamicObject("person"));
                        cadreFileInitBO.setEmployeeDO(dy.getDynamicObject("employee"));
                    });
            try {
                // An unparsable validdate throws and stops the whole run.
                cadreFileInitBO.setValidDate(HRDateTimeUtils.parseDate(String.valueOf(excelData.get("validdate"))));
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
        }

        // 赋值职级
        List<Object> employeeIdList = cadreFileInitBOList.stream()
                .map(CadreFileInitBO::getEmployeeDO)
                .filter(Objects::nonNull)
                .map(dy -> dy.get("id"))
                .collect(Collectors.toList());
        // Job level and grade come from the first job record per employee; employees without one
        // keep null and later match with 0.
        DynamicObject[] empJobRelDOArr = SihcIHRPIPersonService.getEmpjobrelByEmployeeIds(employeeIdList, "employee,joblevel,jobgrade");
        for (CadreFileInitBO cadreFileInitBO : cadreFileInitBOList) {
            DynamicObject employeeDO = cadreFileInitBO.getEmployeeDO();
            if (employeeDO != null) {
                long employeeId = employeeDO.getLong("id");
                Arrays.stream(empJobRelDOArr).filter(rel -> rel.getLong("employee.id") == employeeId)
                        .findFirst().ifPresent(relDO -> {
                            cadreFileInitBO.setJobGradeDO(relDO.getDynamicObject("jobgrade"));
                            cadreFileInitBO.setJobLevelDO(relDO.getDynamicObject("joblevel"));
                        });
            }
        }

        // Cached so later calls return the same list object instead of querying again.
        this.cadreFileInitBOList = cadreFileInitBOList;
        LOG.info("CadreFileInitDataService.generateBO result:{}", cadreFileInitBOList);
        return cadreFileInitBOList;
    }

    /**
     * Key for grouping rows that share the same organisation-matching inputs; manageOrgId holds
     * the result and takes no part in equality.
     */
    private static class ManageOrgParam {
        private Long adminOrgId;
        private Long cadreTypeId;
        private Long jobLevelId;
        private Long jobGradeId;

        private Long manageOrgId;

        /**
         * Leaves job level and grade null, so such a key never equals one built from a BO, which
         * uses 0.
         */
        public ManageOrgParam(Long adminOrgId, Long cadreTypeId) {
            this.adminOrgId = adminOrgId;
            this.cadreTypeId = cadreTypeId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof ManageOrgParam)) {
                return false;
            }
            ManageOrgParam that = (ManageOrgParam) o;
            return com.google.common.base.Objects.equal(adminOrgId, that.adminOrgId) &&
                    com.google.common.base.Objects.equal(cadreTypeId, that.cadreTypeId) && Objects.equals(jobLevelId, that.jobLevelId) && Objects.equals(jobGradeId, that.jobGradeId);
        }

        @Override
        public int hashCode() {
            return com.google.common.base.Objects.hashCode(adminOrgId, cadreTypeId, jobLevelId, jobGradeId);
        }

        /**
         * Maps an absent object to a null id, which makes makeUpManageOrgId skip the key.
         */
        public ManageOrgParam(DynamicObject adminOrg, DynamicObject cadreType) {
            this.adminOrgId = adminOrg == null ? null : adminOrg.getLong("id");
            this.cadreTypeId = cadreType == null ? null : cadreType.getLong("id");
        }

        public ManageOrgParam(CadreFileInitBO cadreFileInitBO) {
            this.adminOrgId = cadreFileInitBO.getAdminOrgDO() == null ? 0L : cadreFileInitBO.getAdminOrgDO().getLong("id");
            this.cadreTypeId = cadreFileInitBO.getCadreTypeDO() == null ? 0L : cadreFileInitBO.getCadreTypeDO().getLong("id");
            this.jobLevelId = cadreFileInitBO.getJobLevelDO() == null ? 0L : cadreFileInitBO.getJobLevelDO().getLong("id");
            this.jobGradeId = cadreFileInitBO.getJobGradeDO() == null ? 0L : cadreFileInitBO.getJobGradeDO().getLong("id");
        }

        @Override
        public String toString() {
            return "ManageOrgParam{" +
                    "adminOrgId=" + adminOrgId +
                    ", cadreTypeId=" + cadreTypeId +
                    ", manageOrgId=" + manageOrgId +
                    '}';
        }

        /**
         * Groups equal keys so the service runs once per combination. For example, three rows with
         * admin org 10, cadre type 20 and job level and grade 0 cause one call, and all three
         * receive its result.
         */
        public static void makeUpManageOrgId(List<ManageOrgParam> manageOrgParams) {
            Map<ManageOrgParam, List<ManageOrgParam>> groupBy = manageOrgParams.stream()
                    .collect(Collectors.groupingBy(param -> param));
            groupBy.forEach((key, value) -> {
                // Keys with a null admin org or cadre type are skipped, leaving manageOrgId null.
                if (key.adminOrgId == null || key.cadreTypeId == null) {
                    return;
                }
                Long manageOrgId = ServiceFactory.getService(ManageOrgService.class)
                        .matchManageOrg(key.adminOrgId, key.cadreTypeId, key.jobLevelId, key.jobGradeId);
                LOG.info("CadreFileInitDataService.makeUpManageOrgId adminOrgId:{},cadreTypeId:{},jobLevel:{},jobGrade:{},manageOrgId:{}",
                        key.adminOrgId, key.cadreTypeId, key.jobLevelId, key.jobGradeId, manageOrgId);
                for (ManageOrgParam manageOrgParam : value) {
                    manageOrgParam.manageOrgId = manageOrgId;
                }
            });
        }
    }

    /**
     * 校验通过的初始数据
     */
    private List<Map<String, Object>> getSuccessData() {
        Map<String, Object> infoWithMap = getInfoWithMap();
        // Returns the imported rows that have no entry yet in the output messages, in their
        // original order.
        List<Map<String, Object>> data = (List<Map<String, Object>>) infoWithMap.get("data");
        Map<Long, InitOutMessage> initOutMessageMap = getInitOutParam().getData();
        data = data.stream().filter(info -> {
            long id = (long) info.get("id");
            return !initOutMessageMap.containsKey(id);
        }).collect(Collectors.toList());
        return data;
    }

    /**
     * 防止反复查询db
     */
    private DynamicObject getDyObj(HRBaseServiceHelper repository, Object id) {
        // Sets only the id; every other property keeps its default, so these objects serve as
        // references and carry no stored values.
        DynamicObject dynamicObject = repository.generateEmptyDynamicObject();
        dynamicObject.set("id", id);
        return dynamicObject;
    }

    /**
     * 查询关联人员信息
     *
     * @param empPosOrgRelIdList 任职经历表id
     */
    private List<Map<String, Object>> queryEmpPosOrgRelList(List<Long> empPosOrgRelIdList) {
        // Loads full records by id; if none load, an empty list is returned without touching the
        // labour-status cache.
        DynamicObject[] dynamicObjects = HRBaseServiceHelper.create("hrpi_empposorgrel").loadDynamicObjectArray(empPosOrgRelIdList.toArray());
        List<Map<String, Object>> resultList = new ArrayList<>(empPosOrgRelIdList.size());
        if (!HRArrayUtils.isEmpty(dynamicObjects)) {
            QFilter statusQf = new QFilter("enable", QCP.equals, "1");
            // Enabled labour-relation statuses, keyed by id, used to add each record's status
            // class and period.
            Map<Object, DynamicObject> entityCfMap = BusinessDataServiceHelper.loadFromCache("hbss_laborrelstatus", "labrelstatuscls,labrelstatusprd", new QFilter[]{statusQf});
            // The first record's property set is reused for all records, which all come from the
            // same entity.
            IDataEntityType dataEntityType = dynamicObjects[0].getDataEntityType();
            DataEntityPropertyCollection properties = dataEntityType.getProperties();
            for (DynamicObject empInfo : dynamicObjects) {

                Map<String, Object> map = new HashMap<>(properties.size());
                for (IDataEntityProperty property : properties) {
                    // Employee and person properties are skipped here and replaced below by flat
                    // values, so person_id and employee_id are strings that callers parse with
                    // Long.parseLong.
                    if (property.getName().startsWith("employee") || property.getName().startsWith("person")) {
                        continue;
                    }
                    Object propObj = empInfo.get(property);
                    // Localised text is reduced to its value for the current locale.
                    Object mapValue = ((propObj instanceof ILocaleString)) ? ((ILocaleString) propObj).getLocaleValue() : propObj;

                    if (propObj instanceof DynamicObject) {
                        DynamicTransformUtil.setBaseData(property.getName(), empInfo.getDynamicObject(property.getName()), map);
                    } else {
                        map.put(property.getName(), mapValue);
                    }
                }
                map.put("person_id", empInfo.getString("person.id"));
                map.put("employee_id", empInfo.getString("employee.id"));
                map.put("number", empInfo.getString("person.number"));
                map.put("name", empInfo.getString("person.name"));
                map.put("isprimary", empInfo.getBoolean("isprimary"));
                DynamicTransformUtil.setBaseData("postype", empInfo.getDynamicObject("postype"), map);
                DynamicTransformUtil.setBaseData("posstatus", empInfo.getDynamicObject("posstatus"), map);
                DynamicTransformUtil.setBaseData("laborrelstatus", empInfo.getDynamicObject("employee.laborrelstatus"), map);
                DynamicTransformUtil.setBaseData("laborreltype", empInfo.getDynamicObject("employee.laborreltype"), map);
                DynamicTransformUtil.setBaseData("enterprise", empInfo.getDynamicObject("employee.enterprise"), map);
                // Looks up the employee's labour-relation status in the enabled-status map; a
                // status not in that map adds no class or period entries.
                DynamicObject labStatusDy = entityCfMap.get(empInfo.getDynamicObject("employee.laborrelstatus").getLong("id"));
                if (null != labStatusDy) {
                    DynamicTransformUtil.setBaseData("labrelstatusprd", labStatusDy.getDynamicObject("labrelstatusprd"), map);
                    DynamicTransformUtil.setBaseData("labrelstatuscls", labStatusDy.getDynamicObject("labrelstatuscls"), map);
                }
                map.put("startdate", empInfo.getDate("startdate"));
                map.put("sysenddate", empInfo.getDate("sysenddate"));
                resultList.add(map);
            }
        }
        return resultList;
    }
}
