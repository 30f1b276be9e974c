/*
 * Builds, versions and looks up appointment/removal relation records of entity
 * hrpi_appointremoverel. New records are filled either from an onboarding source bill, loaded by
 * id from the entity named by the caller, or from an appointment/removal affairs bill. The two
 * update methods never save the passed record itself: they edit it, copy it into a fresh object
 * with a newly generated id, and save that copy. Disabling works the same way in batch, copying
 * each record with business status 2 and bsed set to its dismiss date. Writes go through the
 * person service obtained from ServiceFactory, and both queries share one filter set: current
 * version, business status 1 and data status 1 or 0.
 */
package kd.sihc.soebs.business.domain.appremrel;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.sihc.soebs.business.application.external.SihcIHRPIPersonService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

public class AppRemRelDomainService {

    private static final Log LOG = LogFactory.getLog(AppRemRelDomainService.class);


    /**
     * Shared helper bound to hrpi_appointremoverel, used by every method here except
     * disableAppointRemoveRel to create empty objects and to load records.
     */
    private HRBaseServiceHelper appointRemoveRelHelper = HRBaseServiceHelper.create("hrpi_appointremoverel");

    /**
     *  根据入职来源单据新增hrpi_appointremoverel，异常只记录日志
     * @param billSourceDynMap
     * @param hrpiEmpposorgRel
     * @param entityName
     */
    public void createAppointRemoveRelWithOnBrd(Map<String, Object> billSourceDynMap, Map<String, Object> hrpiEmpposorgRel,
                                                 String  entityName) {
        LOG.info("AppRemRelDomainService createAppointRemoveRelWithOnBrd billSourceDynMap.id:{} entityName:{}", billSourceDynMap.get("id"), entityName);


        // The source bill is read with a helper for the caller's entityName. This query runs
        // outside the try below, so its failures reach the caller, while failures during filling
        // or saving are only logged.
        HRBaseServiceHelper hrBaseServiceHelper = HRBaseServiceHelper.create(entityName);
        DynamicObject sourceDynObj = hrBaseServiceHelper.queryOne(billSourceDynMap.get("id"));

        LOG.info("AppRemRelDomainService createAppointRemoveRelWithOnBrd sourceDynObj");


        DynamicObject appointRemoveRel = appointRemoveRelHelper.generateEmptyDynamicObject();
        // The id is generated before the try so it can be logged; if filling fails the id is
        // simply never used.
        long id = ORM.create().genLongId("hrpi_appointremoverel");

        try {
            appointRemoveRel.set("id", id);
            appointRemoveRel.set("postype_id", sourceDynObj.get("postype_id"));
            // Company, position, standard position, job and admin org are taken from the boid of
            // each source reference and written into the matching _id field, while postype and
            // cadre type copy the source's own _id values.
            appointRemoveRel.set("company_id", sourceDynObj.get("acompany.boid"));
            appointRemoveRel.set("cadrecat_id", sourceDynObj.get("cadretype_id"));

            // With a null relation map the empposrel, person and employee fields stay unset and
            // the record is still saved.
            if (hrpiEmpposorgRel != null) {
                appointRemoveRel.set("empposrel_id", hrpiEmpposorgRel.get("id"));
                appointRemoveRel.set("person_id", hrpiEmpposorgRel.get("person_id"));
                appointRemoveRel.set("employee_id", hrpiEmpposorgRel.get("employee_id"));
                LOG.info("AppRemRelDomainService createAppointRemoveRelWithOnBrd id:{}, personId:{}", id , hrpiEmpposorgRel.get("person_id"));
            }

            appointRemoveRel.set("positionvid_id", sourceDynObj.get("aposition.boid"));
            // Primary-appointment, appoint status, business status, init status and data source
            // are fixed literals here, the same codes written by
            // createAppointRemoveRelWithOnAppRem except that isprimappoint there comes from the
            // bill.
            appointRemoveRel.set("isprimappoint", "1");
            appointRemoveRel.set("stdpositionvid_id", sourceDynObj.get("stdposition.boid"));
            appointRemoveRel.set("jobvid_id", sourceDynObj.get("ajob.boid"));
            appointRemoveRel.set("adminorgvid_id", sourceDynObj.get("aadminorg.boid"));
            appointRemoveRel.set("appointtypestatus", "1");
            appointRemoveRel.set("appointdate", sourceDynObj.get("effectdate"));
            appointRemoveRel.set("apositiontype", sourceDynObj.get("apositiontype"));
            appointRemoveRel.set("appointdispatchnymber", sourceDynObj.get("appdispatchnum"));
            appointRemoveRel.set("businessstatus", "1");
            appointRemoveRel.set("bsed", sourceDynObj.get("effectdate"));
            // Dismiss date is the system maximum date, so the new record has no end until a later
            // dismiss date is set on it.
            appointRemoveRel.set("dismissdate", HRDateTimeUtils.getSysMaxDate());
            appointRemoveRel.set("initstatus", "2");
            appointRemoveRel.set("initdatasource", "0");

            LOG.info("AppRemRelDomainService createAppointRemoveRelWithOnBrd:{}", id);
            saveAppointRemoveRel(appointRemoveRel);
        } catch (Exception exceptions) {
            // Any exception, including a failed save, is logged at info level and swallowed, so
            // the caller gets no sign that nothing was stored.
            LOG.info("AppRemRelDomainService createAppointRemoveRelWithOnBrd error:{}", exceptions);
        }




    }

    /**
     *  复制hrpi_appointremoverel并更新
     * @param hrpiEmpposorgRel
     * @param appointRemoveRel
     */
    public void updateAppointRemoveRelWithHrBill(Map<String, Object> hrpiEmpposorgRel, DynamicObject appointRemoveRel) {
        // These sets change the caller's object too. If it had id 100, afterwards it still has id
        // 100 but carries the new person, employee and relation ids, while the saved record is a
        // copy with a fresh id.
        appointRemoveRel.set("empposrel_id", hrpiEmpposorgRel.get("id"));
        appointRemoveRel.set("person_id", hrpiEmpposorgRel.get("person_id"));
        appointRemoveRel.set("employee_id", hrpiEmpposorgRel.get("employee_id"));

        DynamicObject clone = appointRemoveRelHelper.generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(appointRemoveRel, clone, true);

        // The id is replaced after the copy; without this the copy would be saved under the
        // original record's id.
        clone.set("id", ORM.create().genLongId("hrpi_appointremoverel"));

        LOG.info("AppRemRelDomainService updateAppointRemoveRelWithHrBill:{}", clone.get("id"));
        saveAppointRemoveRel(clone);
    }



    /**
     *  通过人事业务新增hrpi_appointremoverel
     * @param appRemAffairsBill
     * @param empPosOrgRelId
     */
    public void createAppointRemoveRelWithOnAppRem(DynamicObject appRemAffairsBill, Long empPosOrgRelId) {
        // Unlike the onboarding path, whole reference objects from the bill are set on fields
        // without the _id suffix, and nothing is caught, so a failed save propagates.
        LOG.info("AppRemRelDomainService createAppointRemoveRelWithOnAppRem appRemAffairsBillId:{}", appRemAffairsBill.getLong("id"));

        DynamicObject appointRemoveRel = appointRemoveRelHelper.generateEmptyDynamicObject();
        long id = ORM.create().genLongId("hrpi_appointremoverel");
        appointRemoveRel.set("id", id);
        appointRemoveRel.set("company", appRemAffairsBill.get("acompany"));
        appointRemoveRel.set("adminorgvid", appRemAffairsBill.get("adepartment"));
        appointRemoveRel.set("apositiontype", appRemAffairsBill.get("apostpattern"));
        appointRemoveRel.set("positionvid", appRemAffairsBill.get("aposition"));
        appointRemoveRel.set("stdpositionvid", appRemAffairsBill.get("astposition"));
        appointRemoveRel.set("jobvid", appRemAffairsBill.get("ajob"));
        appointRemoveRel.set("postype", appRemAffairsBill.get("apostype"));
        appointRemoveRel.set("cadrecat", appRemAffairsBill.get("appcadrecategory"));
        appointRemoveRel.set("isprimappoint", appRemAffairsBill.get("isamainpost"));
        appointRemoveRel.set("appointtypestatus", "1");
        appointRemoveRel.set("appointdate", appRemAffairsBill.get("aeffectdate"));
        appointRemoveRel.set("appointdispatchnymber", appRemAffairsBill.get("adispbatchnum"));
        appointRemoveRel.set("appointtype", appRemAffairsBill.get("aappointtype"));
        appointRemoveRel.set("apptreasonggroup", appRemAffairsBill.get("aapptreasongroup"));
        appointRemoveRel.set("person", appRemAffairsBill.get("hrperson"));
        appointRemoveRel.set("employee", appRemAffairsBill.get("employee"));
        appointRemoveRel.set("businessstatus", "1");
        appointRemoveRel.set("bsed", appRemAffairsBill.get("aeffectdate"));
        appointRemoveRel.set("dismissdate", HRDateTimeUtils.getSysMaxDate());
        appointRemoveRel.set("initstatus", "2");
        appointRemoveRel.set("initdatasource", "0");


        // The relation link is written only for a non-null id; a null leaves it unset.
        if (Objects.nonNull(empPosOrgRelId)) {
            appointRemoveRel.set("empposrel_id", empPosOrgRelId);
        }

        LOG.info("AppRemRelDomainService createAppointRemoveRelWithOnAppRem appointRemoveRelId:{}", id);
        saveAppointRemoveRel(appointRemoveRel);
    }

    /**
     *  通过人事业务更新hrpi_appointremoverel
     * @param appRemAffairsBill
     * @param appointRemoveRel
     */
    public void updateAppointRemoveRelWithOnAppRem(DynamicObject appRemAffairsBill, DynamicObject appointRemoveRel) {
        // Only the organisation, position, job, cadre, appointment type, reason group, date and
        // dispatch number fields are overwritten; postype, isprimappoint, person and employee keep
        // the record's values. The caller's object is also modified.
        LOG.info("AppRemRelDomainService updateAppointRemoveRelWithOnAppRem appRemAffairsBillId:{}", appRemAffairsBill.get("id"));

        appointRemoveRel.set("company", appRemAffairsBill.get("acompany"));
        appointRemoveRel.set("adminorgvid", appRemAffairsBill.get("adepartment"));
        appointRemoveRel.set("apositiontype", appRemAffairsBill.get("apostpattern"));
        appointRemoveRel.set("positionvid", appRemAffairsBill.get("aposition"));
        appointRemoveRel.set("stdpositionvid", appRemAffairsBill.get("astposition"));
        appointRemoveRel.set("jobvid", appRemAffairsBill.get("ajob"));
        appointRemoveRel.set("cadrecat", appRemAffairsBill.get("appcadrecategory"));

        appointRemoveRel.set("appointtype", appRemAffairsBill.get("aappointtype"));
        appointRemoveRel.set("apptreasonggroup", appRemAffairsBill.get("aapptreasongroup"));

        appointRemoveRel.set("appointdate", appRemAffairsBill.get("aeffectdate"));
        appointRemoveRel.set("appointdispatchnymber", appRemAffairsBill.get("adispbatchnum"));

        DynamicObject clone = appointRemoveRelHelper.generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(appointRemoveRel, clone, true);
        clone.set("id", ORM.create().genLongId("hrpi_appointremoverel"));

        LOG.info("AppRemRelDomainService updateAppointRemoveRelWithOnAppRem appointRemoveRelId:{}", clone.get("id"));
        saveAppointRemoveRel(clone);
    }

    public void disableAppointRemoveRel(DynamicObject[] appointRemoveRels, Long eventId) {
        DynamicObjectCollection hisDyns = new DynamicObjectCollection();
        ORM orm = ORM.create();
        // One batch of ids sized to the input array; tag below hands them out in input order, so
        // three records get ids[0], ids[1] and ids[2]. An empty array gives zero ids and an empty
        // batch.
        long[] ids = orm.genLongIds("hrpi_appointremoverel", appointRemoveRels. length);

        int tag = 0;
        for (DynamicObject appointRemoveRel : appointRemoveRels) {
            LOG.info("AppRemApplicationService disableAppointRemoveRel id:{} dismissDate:{}", appointRemoveRel.getLong("id"), appointRemoveRel.getDate("dismissdate"));


            // A new helper is created for each record instead of reusing the shared field.
            DynamicObject newDyn = HRBaseServiceHelper.create("hrpi_appointremoverel").generateEmptyDynamicObject();
            // The copy is made without the extra flag the update methods pass to copy.
            HRDynamicObjectUtils.copy(appointRemoveRel, newDyn);

            Long fidNew = ids[tag];
            tag++;

            newDyn.set("id", fidNew);
            // The copy's bsed becomes the original's dismiss date and its business status is set
            // to the integer 2, so the copy records the state from the dismissal onward.
            newDyn.set("bsed", appointRemoveRel.getDate("dismissdate"));
            newDyn.set("businessstatus", 2);
            hisDyns.add(newDyn);

        }
        // All copies are saved in one call tied to eventId; the originals themselves are not saved
        // here.
        ServiceFactory.getService(SihcIHRPIPersonService.class).beginPersonGenericSaveBatch(hisDyns, eventId);
    }

    /**
     * Single-record save without an event id, used by both create and both update methods.
     */
    public void saveAppointRemoveRel(DynamicObject appointRemoveRel) {

        ServiceFactory.getService(SihcIHRPIPersonService.class).beginPersonGenericSaveBatch(appointRemoveRel);
    }

    /**
     *     根据雇员id查询出hrpi_appointremoverel
     * @param employeeIdList employeeIdList
     */
    public DynamicObject[] getAppointRemoveRelByEmployeeId(Collection<Long> employeeIdList) {
        // Matches records whose employee reference id is in the given collection, combined with
        // the same current-version, business status 1 and data status filters as
        // getAppointRemoveRelByPId.
        QFilter empposrelIdFilter = new QFilter("employee.id", "in", employeeIdList);
        QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter businessstatusFilter = new QFilter("businessstatus", "=", "1");
        // Data status 1 and 0 are both accepted; any other data status is left out.
        QFilter datastatusFilter = new QFilter("datastatus", "in", Lists.newArrayList("1", "0"));


        QFilter[] filters = new QFilter[] {empposrelIdFilter, currentFilter, businessstatusFilter, datastatusFilter};

        return appointRemoveRelHelper.loadDynamicObjectArray(filters);
    }

    public DynamicObject[] getAppointRemoveRelByPId(Collection<Long> pid) {
        // Matches on the person reference's personindexid field rather than on employee; the other
        // three filters are identical to getAppointRemoveRelByEmployeeId.
        QFilter empposrelIdFilter = new QFilter("person.personindexid", "in", pid);
        QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter businessstatusFilter = new QFilter("businessstatus", "=", "1");
        QFilter datastatusFilter = new QFilter("datastatus", "in", Lists.newArrayList("1", "0"));


        QFilter[] filters = new QFilter[] {empposrelIdFilter, currentFilter, businessstatusFilter, datastatusFilter};

        return appointRemoveRelHelper.loadDynamicObjectArray(filters);
    }



}
