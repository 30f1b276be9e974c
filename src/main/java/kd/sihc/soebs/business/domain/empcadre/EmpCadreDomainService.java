/*
 * Maintains natural-person cadre records in hrpi_empcadre. Queries read only current-version rows,
 * looked up by employee id or by person index id. Changes never edit a stored row in place. Each
 * path builds a new object, either copied from an existing row or started empty, sets the changed
 * fields and gives it a fresh id before saving. Bulk leave goes through lineTimeHisSave and the
 * history-model controller inside one transaction, while single-record changes go through the
 * person service's generic batch save. getHighestCadreWithPersonId ranks a person's cadre rows by
 * category grade, then by start date.
 */
package kd.sihc.soebs.business.domain.empcadre;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.EnumResponseCode;
import kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType;
import kd.hr.hbp.common.util.DateUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.application.external.SihcEmpPosOrgRelService;
import kd.sihc.soebs.business.application.external.SihcIHRPIPersonService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * 自然人干部 领域服务
 */
public class EmpCadreDomainService {

    private static final Log log = LogFactory.getLog(EmpCadreDomainService.class);

    /**
     * Shared helper for hrpi_empcadre, used by the query methods and by bulk leave. The per-record
     * paths build their objects through createNewDynamicObject instead.
     */
    private static final HRBaseServiceHelper HRPI_EMPCADRE_SERVICE_HELPER = new HRBaseServiceHelper("hrpi_empcadre");

    /**
     * Resolved once when the class loads. Other methods fetch the same service through
     * ServiceFactory on each call.
     */
    private static final SihcIHRPIPersonService SIHC_IHRPI_PERSONSERVICE = ServiceFactory.getService(SihcIHRPIPersonService.class);

    /**
     * 根据人员主键id集合 查询人员干部信息
     *
     * @param employeeIds 人员主键id集合
     * @return 人员干部信息
     */
    public DynamicObject[] queryEmpCadreByEmployeeIds(List<Long> employeeIds) {
        QFilter idFilter = new QFilter("employee", "in", employeeIds);
        // Only the current version of each record is returned, so history rows for the same
        // employee are left out.
        QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter[] filters = {idFilter, currentFilter};
        return HRPI_EMPCADRE_SERVICE_HELPER.loadDynamicObjectArray(filters);
    }

    public DynamicObject[] queryEmpCadreByPids(List<Long> personIndexIds) {
        QFilter idFilter = new QFilter("person.personindexid", "in", personIndexIds);
        QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter[] filters = {idFilter, currentFilter};
        return HRPI_EMPCADRE_SERVICE_HELPER.loadDynamicObjectArray(filters);
    }

    /**
     * 根据人员主键id集合 查询人员信息
     *
     * @param employeeIds 人员主键id集合
     * @return 人员干部信息
     */
    public DynamicObject[] queryEmpCadreEmpPosOrgIdByEmployeeIds(List<Long> employeeIds) {
        QFilter idFilter = new QFilter("employee", "in", employeeIds);
        QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter[] filters = {idFilter, currentFilter};
        // Selects three fields only. The employee-position relation id is read through the linked
        // appointment-removal record and returned under the alias id.
        return HRPI_EMPCADRE_SERVICE_HELPER.queryOriginalArray("appremoverel.empposrel.id id,employee.id,cadretype.id", filters);
    }


    /**
     * 将在职的干部记录置为离职
     *
     * @param pidQuitDateMap 人员索引id与离职日期
     */
    public void disableEmpCadre(Map<Long, Date> pidQuitDateMap) {

        log.info("EmpCadreDomainService disableCadre pidQuitDateMap：{}", pidQuitDateMap);

        // Keys are person index ids. Together with the two filters below, only current, active
        // rows (businessstatus "1") are loaded.
        QFilter idFilter = new QFilter("person.personindexid", "in", pidQuitDateMap.keySet());
        QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter businessstatusFilter = new QFilter("businessstatus", "=", "1");
        QFilter[] filters = {idFilter, currentFilter, businessstatusFilter};
        DynamicObject[] empCadres = HRPI_EMPCADRE_SERVICE_HELPER.loadDynamicObjectArray(filters);

        log.info("EmpCadreDomainService disableCadre empCadres：{}", SerializationUtils.toJsonString(empCadres));

        // 在职状态的 empcadre 更新下人员状态 = 2离职
        DynamicObjectCollection hisDyns = new DynamicObjectCollection();
        Arrays.stream(empCadres).forEach(empCadre -> {
            // 离职日期为空，或者离职日期为2999-12-31，
            if (Objects.isNull(empCadre.getDate("enddate")) || DateUtils.stringToDate("2999-12-31").compareTo(empCadre.getDate("enddate")) == 0) {
                // An open-ended row, one with no end date or with the far-future sentinel end
                // date, takes the quit date mapped to its person index id as its end date.
                Date endDate = pidQuitDateMap.get(empCadre.getLong("person.personindexid"));
                DynamicObject newDyn = this.getCloneDataForHisModel(empCadre);
                newDyn.set("enddate", endDate);
                newDyn.set("businessstatus", "2");
                hisDyns.add(newDyn);
                log.info("EmpCadreDomainService disableCadre empCadres up enddate and businessstatus is：{}", empCadre.getLong("id"));
            }else {
                // A row that already has a real end date keeps it; only its status moves to "2".
                DynamicObject newDyn = this.getCloneDataForHisModel(empCadre);
                newDyn.set("businessstatus", "2");
                hisDyns.add(newDyn);
                log.info("EmpCadreDomainService disableCadre empCadres up businessstatus is：{}", empCadre.getLong("id"));
            }
        });

        // All changed rows are saved together as new versions. When no active rows matched,
        // hisDyns is empty and lineTimeHisSave returns without saving.
        this.lineTimeHisSave(hisDyns, true);
    };


    /**
     * 获取 高级任职经历 新的复制对象
     */
    private DynamicObject getCloneDataForHisModel(DynamicObject dynamicObject) {
        // Works for any entity type: an empty object of the source's own entity is filled with a
        // copy of the source's fields.
        String entityName = dynamicObject.getDataEntityType().getName();
        DynamicObject clone = (new HRBaseServiceHelper(entityName)).generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(dynamicObject, clone, true);
        // The source version link is cleared and a fresh id is assigned, so the clone does not
        // reuse the source row's identity.
        clone.set("sourcevid", null);
        clone.set("id", ORM.create().genLongId(entityName));
        return clone;
    }


    /**
     * Writes the rows through the history-model controller as one save-version request that takes
     * effect at once and is atomic. Every row must belong to the same entity, because the entity
     * number is taken from the first row.
     */
    public void lineTimeHisSave(List<DynamicObject> dynamicObjectList, boolean isEffect) {
        if (dynamicObjectList == null || dynamicObjectList.size() == 0) {
            return;
        } else {
            HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
            hisVersionParamBo.setHisDyns(dynamicObjectList.toArray(new DynamicObject[0]));
            hisVersionParamBo.setEffImmediately(true);
            hisVersionParamBo.setAtomicTrans(true);
            hisVersionParamBo.setEntityNumber(dynamicObjectList.get(0).getDataEntityType().getName());
            hisVersionParamBo.setOperateType(EnumHisOperateType.SAVE_VERSION.getType());
            hisVersionParamBo.setEventId(null);
            // Runs in a required transaction. Any failure is marked for rollback and rethrown to
            // the caller, including a null response or a non-success code, which is turned into a
            // KDBizException.
            try (TXHandle txHandle = TX.required("invokeHisModelService")) {
                try {
                    HisResponse<VersionChangeRespData> response = HisModelController.getInstance().hisVersionChange(hisVersionParamBo);
                    Objects.requireNonNull(response);
                    log.info("invokeHisModelService result:{},msg:{}", response.getCode(), response.getErrorMessage());
                    if (!HRStringUtils.equals(response.getCode(), EnumResponseCode.SUCCESS.getCode())) {
                        throw new KDBizException(String.format(Locale.ROOT, "invoke hisChangeService error：%s", response.getErrorMessage()));
                    }
                } catch (Exception exception) {
                    txHandle.markRollback();
                    throw exception;
                }
            }
        }
    }

    /**
     * 新增一行任职经历
     *
     * @param appointRemoveRelDyn 人员任免信息
     * @param depempDyn           任职组织
     */
    public void insertNewRowCadre(DynamicObject appointRemoveRelDyn, DynamicObject depempDyn) {
        //前提条件 判断是否生成新的任职经历 如果没有任命日期则不生成
        if (HRObjectUtils.isEmpty(appointRemoveRelDyn.get("appointdate"))) {
            return;
        }
        //查询高基
        DynamicObject[] empCadre = ServiceFactory.getService(SihcIHRPIPersonService.class).getEmpCadreWithEmployeeId(appointRemoveRelDyn.getLong("employee.id"));
        // Without an existing cadre row for the employee there is no template to copy, so nothing
        // is written.
        if (ArrayUtils.isEmpty(empCadre)) {
            log.info("insertNewRowCadre new empCadre is null");
            return;
        }
        //获取原来的任命台账日期
        Date appointDate = appointRemoveRelDyn.getDate("appointdate");
        //新增任职经历
        DynamicObject newDyn = createNewDynamicObject(Boolean.TRUE, empCadre[0]);
        // The copy of the first returned row serves as a template. The fields set below overwrite
        // its person, organisation, dates, status and type with values from the appointment
        // record.
        newDyn.set("person", appointRemoveRelDyn.get("person"));
        newDyn.set("employee", appointRemoveRelDyn.get("employee"));
        newDyn.set("depemp", depempDyn);
        // The start date and the business start date both take the appointment date. The three end
        // fields all take the same far-future date, which makes the row open-ended.
        newDyn.set("startdate", appointDate);
        newDyn.set("bsed", appointDate);
        newDyn.set("businessstatus", "1");
        newDyn.set("iscadre", 1);
        Date endDate = kd.bos.login.utils.DateUtils.parseDate("2999-12-31");
        newDyn.set("bsled", endDate);
        newDyn.set("sysenddate", endDate);
        newDyn.set("enddate", endDate);
        // The cadre type comes from the appointment record's cadrecat field, not from the copied
        // template.
        newDyn.set("cadretype", appointRemoveRelDyn.get("cadrecat"));
        newDyn.set("initstatus", 2);
        // Links the new row back to its appointment record; disableCadre later uses this link to
        // find the dismissal date.
        newDyn.set("appremoverel", appointRemoveRelDyn);
        beginPersonGenericSaveBatch(newDyn);
    }

    /**
     * 根据任免信息 当不存在任命和离退关系表时，新增一行任职经历
     *
     * @param appointRemoveRelDyn 人员任免信息
     */
    public void insertNewRowCadreWhenNotExist(DynamicObject appointRemoveRelDyn) {
        //前提条件 判断是否生成新的任职经历 如果没有任命日期则不生成
        if (HRObjectUtils.isEmpty(appointRemoveRelDyn.get("appointdate"))) {
            log.info("insertNewRowCadreWhenNotExist appointdate is null");
            return;
        }
        //获取原来的任命台账日期
        Date appointDate = appointRemoveRelDyn.getDate("appointdate");
        //查询人员信息
        DynamicObject empposorgrel = SihcEmpPosOrgRelService.getInstance().getEmpposorgrel(appointRemoveRelDyn.getLong("empposrel_id"));
        //新增任职经历
        DynamicObject newDyn = createNewDynamicObject(Boolean.FALSE, null);
        newDyn.set("person", appointRemoveRelDyn.get("person"));
        newDyn.set("employee", appointRemoveRelDyn.get("employee"));
        // Unlike insertNewRowCadre, the row starts empty. Its organisation comes from the
        // employee-position relation looked up by empposrel_id.
        newDyn.set("depemp", empposorgrel.get("depemp"));
        newDyn.set("startdate", appointDate);
        newDyn.set("bsed", appointDate);
        newDyn.set("businessstatus", "1");
        newDyn.set("iscadre", 1);
        Date endDate = kd.bos.login.utils.DateUtils.parseDate("2999-12-31");
        newDyn.set("bsled", endDate);
        newDyn.set("sysenddate", endDate);
        newDyn.set("enddate", endDate);
        newDyn.set("cadretype", appointRemoveRelDyn.get("cadrecat"));
        newDyn.set("initstatus", 2);
        newDyn.set("appremoverel", appointRemoveRelDyn);
        beginPersonGenericSaveBatch(newDyn);
    }


    /**
     * 只修改任职经历状态
     * 将状态改为离职
     *
     * @param cadreDyn table任职经历
     */
    public void disableCadreOnlyModifyBusinessstatus(DynamicObject cadreDyn) {
        // The copy keeps every field, including the end date; only the status becomes 2, and the
        // row gets a new id when saved.
        DynamicObject newDyn = createNewDynamicObject(Boolean.TRUE,cadreDyn);
        newDyn.set("businessstatus", 2);
        beginPersonGenericSaveBatch(newDyn);
    }

    /**
     * 将结束日期改为离职日期
     * 将状态改为离职
     *
     * @param cadreDyn table任职经历
     */
    public void disableCadre(DynamicObject cadreDyn) {
        //根据 dismissdate 的时间 判断任职经历的离职时间，如果 dismissdate 为空取当天日期，如果小于开始日期取开始日期
        Date startDate = cadreDyn.getDate("startdate");
        DynamicObject newDyn = createNewDynamicObject(Boolean.TRUE, cadreDyn);
        Date nowDate = HRDateTimeUtils.getNowDate();
        Date endDate;
        if (HRObjectUtils.isEmpty(cadreDyn.get("appremoverel"))) {
            //结束日期取当天日期和开始日期中较晚者
            endDate = nowDate.after(startDate) ? nowDate : startDate;
        } else {
            //从关联关系上获取原始数据的离职日期
            DynamicObject appointRemoveRelDynWithId = ServiceFactory.getService(SihcIHRPIPersonService.class).getAppointRemoveRelDynWithId(cadreDyn.getLong("appremoverel.id"));
            Date dismissDate = appointRemoveRelDynWithId.getDate("dismissdate");
            // A missing dismissal date falls back to today.
            endDate = HRObjectUtils.isEmpty(dismissDate) ? nowDate : dismissDate;
            // Example: a start on day 10 and a dismissal on day 5 give an end date of day 10,
            // because an end before the start is lifted to the start. A dismissal on day 20 is
            // kept as it is.
            endDate = endDate.after(startDate) ? endDate : startDate;
        }
        newDyn.set("enddate", endDate);
        newDyn.set("businessstatus", 2);
        beginPersonGenericSaveBatch(newDyn);
    }

    /**
     * 创建一个新的干部对象，按需从原对象复制
     */
    private DynamicObject createNewDynamicObject(Boolean isCopyFromOldDyn, DynamicObject dynamicObject) {
        // Always builds an hrpi_empcadre object. When isCopyFromOldDyn is false the source
        // argument is not read and may be null, as insertNewRowCadreWhenNotExist passes it.
        DynamicObject newDyn = HRBaseServiceHelper.create("hrpi_empcadre").generateEmptyDynamicObject();
        if (isCopyFromOldDyn) {
            HRDynamicObjectUtils.copy(dynamicObject, newDyn, true);
        }
        return newDyn;
    }

    private void beginPersonGenericSaveBatch(DynamicObject newDyn) {
        // Every save path gets a brand-new id here, so a copy never carries its source row's id
        // into the save.
        long newId = ORM.create().genLongId("hrpi_empcadre");
        newDyn.set("id", newId);
        ServiceFactory.getService(SihcIHRPIPersonService.class).beginPersonGenericSaveBatch(newDyn);
    }

    /**
     * 根据人员索引id 查询 此人的最高干部信息
     *
     * @param pId 人员索引id
     * @return 最高干部信息，无则为null
     */
    public DynamicObject getHighestCadreWithPersonId(Long pId) {
        // hrpi_person
        DynamicObject[] personsWithPid = ServiceFactory.getService(SihcIHRPIPersonService.class).getPersonsWithPid(pId);
        // No person rows for the index id means there is no cadre information, so null is
        // returned.
        if (ArrayUtils.isEmpty(personsWithPid)) return null;
        //根据主键id 查询干部表
        List<Long> personIds = Arrays.stream(personsWithPid).map(person -> person.getLong("id")).collect(Collectors.toList());
        DynamicObject[] empCadre = SIHC_IHRPI_PERSONSERVICE.getEmpCadreWithPersonIds(personIds);

        if (ArrayUtils.isEmpty(empCadre)) return null;
        if (empCadre.length == 1) return empCadre[0];

        //排序获取最高级别的干部类别
        Optional<DynamicObject> mostCadre = Arrays.stream(empCadre)
                .max(Comparator.comparingInt(this::getCategorygrade).thenComparing(this::getCadreStartdate));

        // max keeps the row with the highest category grade and, between equal grades, the later
        // start date. For example, grades 3 and 5 give the grade-5 row, and two grade-5 rows give
        // the one that started later. On a full tie, Stream.max keeps the earlier row in the
        // array.
        return mostCadre.orElse(null);
    }

    /**
     * 查询干部类别的 等级
     *
     * @param empCadre hrpi_empcadre
     * @return hbss_cadrecategory categorygrade
     */
    private int getCategorygrade(DynamicObject empCadre) {
        // Looked up through the person service on every call, so each comparison made while
        // ranking queries the category again.
        DynamicObject cadrecategory = SIHC_IHRPI_PERSONSERVICE.getCadrecategory(empCadre.getLong("cadretype.id"));
        // A row whose category is not found gets -1, which ranks it below any category with grade
        // 0 or more.
        if (HRObjectUtils.isEmpty(cadrecategory)) return -1;
        return cadrecategory.getInt("categorygrade");
    }

    /**
     * 查询干部起始日期 如果相同干部类别 选择最新发生的
     *
     * @param empCadre hrpi_empcadre
     * @return 干部起始日期
     */
    private Date getCadreStartdate(DynamicObject empCadre) {
        // A missing start date counts as time 0, so at equal grade that row loses to any row
        // starting after it.
        if (empCadre.get("startdate") == null) return new Date(0);
        return empCadre.getDate("startdate");
    }

}
