/*
 * Keeps an employee's current cadre record in line with the highest-graded appointment and removal
 * relation, and reports whether the person's highest cadre changed as a result.
 * updateEmployeeLatestCadre reads the person's highest cadre, gets the winning relation from
 * calculateEmployeeLatestCadre through an extension-point proxy, and then disables, inserts or
 * leaves the employee's cadre row. It then reads the highest cadre again and lets
 * isUpdatedHighestCadreWithPid compare the two reads. calculateEmployeeLatestCadre ranks relations
 * by category grade and breaks ties by post type, primary-appointment flag and creation time.
 */
package kd.sihc.soebs.business.application.service.cadre;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.extplugin.PluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sdk.sihc.soecadm.extpoint.ICadreUpdateService;
import kd.sihc.soebs.business.application.external.SihcEmpPosOrgRelService;
import kd.sihc.soebs.business.application.external.SihcIHRPIPersonService;
import kd.sihc.soebs.business.domain.appointeditor.AppointExternalService;
import kd.sihc.soebs.business.domain.empcadre.EmpCadreDomainService;
import kd.sihc.soebs.business.message.apiconsumer.helper.CadreInfoConsumerHelper;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * 修改历任职务概要表信息服务实体
 *
 */
public class CadreUpdateServiceImpl implements ICadreUpdateService {
    private static final Log LOG = LogFactory.getLog(CadreUpdateServiceImpl.class);
    /**
     * One instance, fetched when the class loads, is shared by both public methods to read cadre
     * rows, relations and categories.
     */
    private static final SihcIHRPIPersonService SIHC_IHRPI_PERSONSERVICE = ServiceFactory.getService(SihcIHRPIPersonService.class);

    /**
     * Returns false without writing anything when no base info is found for personId; otherwise
     * the result comes from isUpdatedHighestCadreWithPid, comparing highest-cadre reads taken
     * before and after the writes below.
     */
    @Override
    public Boolean updateEmployeeLatestCadre(Long employeeId, Long personId) {
        LOG.info("updateEmployeeLatestCadre employeeId:{}, personId:{}", employeeId, personId);
        // 调用历任职务数据服务类
        EmpCadreDomainService empCadreDomainService = ServiceFactory.getService(EmpCadreDomainService.class);
        Map<String, Object> personBaseInfo = CadreInfoConsumerHelper.getPersonBaseInfo(personId);
        if (!HRMapUtils.isEmpty(personBaseInfo)) {
            // This read must happen before any write below, because it is the "before" value of
            // the comparison at the end.
            DynamicObject highestCadreBegin = empCadreDomainService.getHighestCadreWithPersonId((Long) personBaseInfo.get("personindexid"));
            DynamicObject[] empCadre = SIHC_IHRPI_PERSONSERVICE.getEmpCadreWithEmployeeId(employeeId);
            // Several rows are only logged; every later step uses element 0 alone.
            if (!ArrayUtils.isEmpty(empCadre) && empCadre.length > 1) {
                LOG.info("updateEmployeeLatestCadre empCadre size > 1");
            }
            // The proxy wraps a fresh anonymous instance, so a registered extension can replace
            // calculateEmployeeLatestCadre. The nonNull filter turns a null result into an empty
            // list, and only the first element is used afterwards.
            PluginProxy<ICadreUpdateService> pluginProxy = PluginProxy.create(new CadreUpdateServiceImpl() {
            }, ICadreUpdateService.class, "kd.sdk.sihc.soecadm.extpoint.ICadreUpdateService#calculateEmployeeLatestCadre");
            List<DynamicObject> appointRemoveRelDyns = pluginProxy.callReplaceIfPresent(iCadreUpdateService -> iCadreUpdateService.calculateEmployeeLatestCadre(employeeId)
                ).stream().filter(Objects::nonNull).collect(Collectors.toList());
            // Records whether this call wrote anything for this employee; a write can change the
            // highest cadre even when the same employee stays on top.
            boolean isChangedWithCurrentEmployee = false;
            // Three cases are handled: both present means compare and maybe replace, only an
            // existing row means disable it, and only a calculated relation means insert. When
            // both are empty, nothing is written.
            if ((!CollectionUtils.isEmpty(appointRemoveRelDyns)) && (!ArrayUtils.isEmpty(empCadre))) {
                LOG.info("updateEmployeeLatestCadre appointRemoveRelDyns is not null, hrpiEmpcadre is not null");
                long cadrecatId = appointRemoveRelDyns.get(0).getLong("cadrecat.id");
                long cadretypeId = (Long) empCadre[0].get("cadretype.id");
                Date startDate = empCadre[0].getDate("startdate");
                Date appointDate = appointRemoveRelDyns.get(0).getDate("appointdate");
                DynamicObject empposorgrel = SihcEmpPosOrgRelService.getInstance()
                    .getEmpposorgrel(appointRemoveRelDyns.get(0).getLong("empposrel.id"));

                DynamicObject depemp = empposorgrel.getDynamicObject("depemp");
                Long depempId = depemp.getLong("id");
                // A new row is written if any check fails: category differs from cadre type,
                // department employee differs, the row has no linked relation, or start date
                // differs from appoint date. A null start date skips the date check. Example: same
                // category and department, linked relation, and equal dates means no write, so the
                // flag stays false.
                if ((cadrecatId != cadretypeId)
                    || !depempId.equals(empCadre[0].get("depemp.id"))
                    || HRObjectUtils.isEmpty(empCadre[0].get("appremoverel"))
                    || (startDate != null && !startDate.equals(appointDate))) {
                    // Only a row whose businessstatus is "1" is disabled first; in every case a
                    // new row is still inserted from the relation and its department employee.
                    if ("1".equals(empCadre[0].getString("businessstatus"))) {
                        empCadreDomainService.disableCadre(empCadre[0]);
                    }
                    empCadreDomainService.insertNewRowCadre(appointRemoveRelDyns.get(0), depemp);
                    isChangedWithCurrentEmployee = true;
                    LOG.info("updateEmployeeLatestCadre insertNewRowCadre");
                }
            } else if (CollectionUtils.isEmpty(appointRemoveRelDyns) && !ArrayUtils.isEmpty(empCadre)) {
                LOG.info("updateEmployeeLatestCadre appointRemoveRelDyns is null,hrpiEmpcadre is not null");
                // Here the row is disabled whatever its businessstatus, unlike the branch above.
                empCadreDomainService.disableCadre(empCadre[0]);
                isChangedWithCurrentEmployee = true;
                LOG.info("updateEmployeeLatestCadre disableCadre");
            } else if (!CollectionUtils.isEmpty(appointRemoveRelDyns) && ArrayUtils.isEmpty(empCadre)) {
                LOG.info("updateEmployeeLatestCadre appointRemoveRelDyns is not null,hrpiEmpcadre is null");
                // Unlike insertNewRowCadre, only the relation is passed; no department employee is
                // looked up.
                empCadreDomainService.insertNewRowCadreWhenNotExist(appointRemoveRelDyns.get(0));
                isChangedWithCurrentEmployee = true;
                LOG.info("updateEmployeeLatestCadre insertNewRowCadreWhenNotExist");
            }
            // Re-read after the writes so the comparison sees their effect.
            DynamicObject highestCadreEnd = empCadreDomainService.getHighestCadreWithPersonId((Long) personBaseInfo.get("personindexid"));
            boolean isUpdatedHighestCadre = isUpdatedHighestCadreWithPid(highestCadreBegin, highestCadreEnd, isChangedWithCurrentEmployee);
            LOG.info("updateEmployeeLatestCadre isUpdatedHighestCadre: {}", isUpdatedHighestCadre);
            return isUpdatedHighestCadre;
        }
        return false;
    }

    /**
     * Returns null when the employee has no empposorgrel rows or no relation has a category. A
     * single top-grade relation is returned as is; ties go through the post-type and date rules
     * below.
     */
    @Override
    public DynamicObject calculateEmployeeLatestCadre(Long employeeId) {
        List<Map<String, Object>> listEmpposorgrels = AppointExternalService.getListEmpposorgrelsWithEmployeeId(employeeId);
        if (CollectionUtils.isEmpty(listEmpposorgrels)) {
            return null;
        }
        List<Long> empposorgrelIds = listEmpposorgrels.stream().map(row -> {
            return (Long) row.get("id");
        }).collect(Collectors.toList());
        DynamicObject[] appointRemoveRels = SIHC_IHRPI_PERSONSERVICE.getAppointRemoveRels(empposorgrelIds);
        // Holds every relation tied at the highest grade seen so far. Example: grades 3, 5, 5, 2
        // leave two grade-5 relations and maxCategoryGrade 5. The empty-list branch accepts the
        // first graded relation even when its grade is 0 or below the initial 0.
        List<DynamicObject> highCadreAppRemRel = new ArrayList<>(10);
        int maxCategoryGrade = 0;
        for (DynamicObject appointRemoveRel : appointRemoveRels) {
            // Relations without a category are never candidates.
            if (HRObjectUtils.isEmpty(appointRemoveRel.get("cadrecat"))) {
                continue;
            }
            DynamicObject cadreCategory = SIHC_IHRPI_PERSONSERVICE.getCadrecategory(appointRemoveRel.getLong("cadrecat.id"));
            int thisMaxGrade = cadreCategory.getInt("categorygrade");
            if (highCadreAppRemRel.size() == 0) {
                highCadreAppRemRel.add(appointRemoveRel);
                maxCategoryGrade = thisMaxGrade;
            } else if (thisMaxGrade > maxCategoryGrade) {
                highCadreAppRemRel.clear();
                highCadreAppRemRel.add(appointRemoveRel);
                maxCategoryGrade = thisMaxGrade;
            } else if (thisMaxGrade == maxCategoryGrade) {
                highCadreAppRemRel.add(appointRemoveRel);
            }
        }
        // With one winner, post type and dates are not consulted.
        if (highCadreAppRemRel.size() == 0) {
            LOG.info("calculateEmployeeLatestCadre return is null");
            return null;
        } else if (highCadreAppRemRel.size() == 1) {
            LOG.info("calculateEmployeeLatestCadre highCadreAppRemRel size is one id:{}", highCadreAppRemRel.get(0).getPkValue());
            return highCadreAppRemRel.get(0);
        }
        LOG.info("calculateEmployeeLatestCadre highCadreAppRemRel size:{}", highCadreAppRemRel.size());
        // Maps each empposorgrel id to its postype_id, so a tied relation can be classified
        // through its empposrel.id.
        Map<Long, Long> posTypeMap = new HashMap<>(16);
        listEmpposorgrels.forEach(listEmpposorgrel -> {
            posTypeMap.put((Long) listEmpposorgrel.get("id"), (Long) listEmpposorgrel.get("postype_id"));
        });
        LOG.info("calculateEmployeeLatestCadre posTypeMap:{}", posTypeMap);
        DynamicObject primAppoint = null;
        DynamicObject latestFullTime = null;
        DynamicObject latestPartTime = null;
        for (DynamicObject highCadreRel : highCadreAppRemRel) {
            long empposorgrelId = highCadreRel.getLong("empposrel.id");
            Long posTypeId = posTypeMap.get(empposorgrelId);
            // Tied relations without an appointdate are dropped; if all are dropped, the method
            // falls through to return null.
            if (!HRObjectUtils.isEmpty(highCadreRel.get("appointdate"))) {
                // Post type 1010 goes to primAppoint when isprimappoint is set, otherwise to
                // latestFullTime; other post types go to latestPartTime. Within each bucket the
                // newest createtime wins. Because after is strict, an equal createtime keeps the
                // earlier relation in list order.
                if (posTypeId.equals(Long.valueOf(1010L))) {
                    if (highCadreRel.getBoolean("isprimappoint")) {
                        if (primAppoint == null || highCadreRel.getDate("createtime").after(primAppoint.getDate("createtime"))) {
                            primAppoint = highCadreRel;
                        }
                    } else if (latestFullTime == null || highCadreRel.getDate("createtime").after(latestFullTime.getDate("createtime"))) {
                        latestFullTime = highCadreRel;
                    }
                } else if (latestPartTime == null || highCadreRel.getDate("createtime").after(latestPartTime.getDate("createtime"))) {
                    latestPartTime = highCadreRel;
                }
            }
        }
        // Priority is primAppoint, then latestFullTime, then latestPartTime. Example: one primary
        // relation from last year and a non-primary one from today, both with post type 1010,
        // returns the primary one.
        if (primAppoint != null) {
            LOG.info("calculateEmployeeLatestCadre primAppoint id:{}", primAppoint.getPkValue());
            return primAppoint;
        } else if (latestFullTime != null) {
            LOG.info("calculateEmployeeLatestCadre latestFullTime id:{}", latestFullTime.getPkValue());
            return latestFullTime;
        } else {
            LOG.info("calculateEmployeeLatestCadre latestPartTime is null:{}", Objects.isNull(latestPartTime));
            return latestPartTime;
        }
    }

    /**
     * If both reads are empty, returns false. If exactly one is empty, returns true. If both are
     * present, returns true when their employee ids differ or isChangedWithCurrentEmployee is set.
     * Example: the same employee in both reads but a row was rewritten, so it returns true.
     */
    private boolean isUpdatedHighestCadreWithPid(DynamicObject highestCadreBegin, DynamicObject highestCadreEnd, boolean isChangedWithCurrentEmployee) {
        if (HRObjectUtils.isEmpty(highestCadreBegin) && HRObjectUtils.isEmpty(highestCadreEnd)) {
            LOG.info("isUpdatedHighestCadreWithPid all is null");
            return false;
        }
        if (HRObjectUtils.isEmpty(highestCadreBegin) && !HRObjectUtils.isEmpty(highestCadreEnd)) {
            LOG.info("isUpdatedHighestCadreWithPid only highestCadreEnd not null id:{}", highestCadreEnd.getPkValue());
            return true;
        }
        if (!HRObjectUtils.isEmpty(highestCadreBegin) && HRObjectUtils.isEmpty(highestCadreEnd)) {
            LOG.info("isUpdatedHighestCadreWithPid only highestCadreBegin not null id:{}", highestCadreBegin.getPkValue());
            return true;
        }
        if (!HRObjectUtils.isEmpty(highestCadreBegin) && !HRObjectUtils.isEmpty(highestCadreEnd)) {
            LOG.info("isUpdatedHighestCadreWithPid all is not null highestCadreBegin id:{} , highestCadreEnd id:{}", highestCadreBegin.getPkValue(), highestCadreEnd.getPkValue());
            return highestCadreBegin.getLong("employee.id") != highestCadreEnd.getLong("employee.id")
                || isChangedWithCurrentEmployee;
        }
        return false;
    }
}
