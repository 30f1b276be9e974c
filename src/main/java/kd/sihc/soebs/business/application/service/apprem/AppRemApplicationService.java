/*
 * Service facade for cadre appointment-removal relations, and most of its methods hand straight
 * off to AppRemRelDomainService or EmpCadreDomainService. The disable flows load relation records,
 * write a dismissdate on each one that needs closing, and pass that batch to a single domain call
 * with a null event id. updateEmployeeLatestCadre runs through an extension-point proxy, so a
 * registered plugin can replace the default implementation.
 */
package kd.sihc.soebs.business.application.service.apprem;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.extplugin.PluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sdk.sihc.soecadm.extpoint.ICadreUpdateService;
import kd.sihc.soebs.business.application.service.cadre.CadreUpdateServiceImpl;
import kd.sihc.soebs.business.domain.appremrel.AppRemRelDomainService;
import kd.sihc.soebs.business.domain.empcadre.EmpCadreDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.business.util.AppRemRelDistinctUtil;

import org.apache.commons.collections.CollectionUtils;

public class AppRemApplicationService {

    private static final Log LOG = LogFactory.getLog(AppRemApplicationService.class);

    /**
     * Both domain services are looked up once, when the class loads, and are shared by every
     * instance.
     */
    private static final AppRemRelDomainService appRemRelDomainService = ServiceFactory.getService(AppRemRelDomainService.class);

    private static final EmpCadreDomainService empCadreDomainService = ServiceFactory
        .getService(EmpCadreDomainService.class);

    /**
     * 任免关系不重复匹配逻辑
     *
     * @param empposorgRel 当前这一条兼职信息
     * @param dispbatchNumber 调配批次编号
     * @return Map 任免 key 不重复匹配id value empposorgreldy
     */
    public Map<String, DynamicObject> findAppRemRelByEmpposorgrel(Map<String, Object> empposorgRel,String dispbatchNumber) {
        // A fresh AppRemRelDistinctUtil is fetched from the factory on each call and does all of
        // the matching.
        return ServiceFactory
                .getService(AppRemRelDistinctUtil.class)
                .findAppRemRelByEmpposorgrel(empposorgRel, dispbatchNumber);
    }

    public Boolean updateEmployeeLatestCadre(Long employeeId, Long personId) {
        // The anonymous CadreUpdateServiceImpl subclass is the default implementation, and the
        // string names the extension-point method being proxied.
        PluginProxy<ICadreUpdateService> pluginProxy = PluginProxy
            .create(new CadreUpdateServiceImpl() {
                }, ICadreUpdateService.class,
                "kd.sdk.sihc.soecadm.extpoint.ICadreUpdateService#updateEmployeeLatestCadre");
        List<Boolean> booleans = pluginProxy
            .callReplaceIfPresent(plugin -> plugin.updateEmployeeLatestCadre(employeeId, personId)).stream()
            .filter(Objects::nonNull).collect(Collectors.toList());
        // Nulls are dropped and the first remaining result wins. For example, [null, true] gives
        // true, and an empty list gives false.
        return !CollectionUtils.isEmpty(booleans) && booleans.get(0);
    }

    /**
     * 干部信息状态失效调整离职日期已经设置的人员
     *
     * @param pidQuitDateMap
     */
    public void disableEmpCadre(Map<Long, Date> pidQuitDateMap) {
        empCadreDomainService.disableEmpCadre(pidQuitDateMap);
    }

    /**
     * 离职后，历史任职经历失效日期调整
     *
     * @param quitMap 离职人employee ： quitdate
     */
    public void disableAppointRemoveRel(Map<Long, Date> quitMap) {
        // 查询是否存在待失效干部任免关系
        DynamicObject[] appointRemoveArr = appRemRelDomainService.getAppointRemoveRelByPId(quitMap.keySet());

        // Records are grouped by person.personindexid, and that key is then used to look up
        // quitMap. So quitMap keys must be those values, or else endDate comes out null.
        Map<Long, List<DynamicObject>> employeeIdAppointRemoveMap =
                Arrays.stream(appointRemoveArr).collect(Collectors.groupingBy(obj -> obj.getLong("person.personindexid")));

        List<DynamicObject> waitUpdateAppRem = Lists.newArrayListWithCapacity(appointRemoveArr.length);

        for (Map.Entry<Long, List<DynamicObject>> appRemEntry : employeeIdAppointRemoveMap.entrySet()) {
            // 获取离职日期
            Long employeeId = appRemEntry.getKey();
            Date endDate = quitMap.get(employeeId);

            List<DynamicObject> appRemList = appRemEntry.getValue();

            for (DynamicObject appRemObj : appRemList) {
                Date oldDismissDate = appRemObj.getDate("dismissdate");
                // Only open records get closed: those with an empty dismiss date, or one equal to
                // the system maximum date. A record that already has a real dismiss date is left
                // alone.
                if (!HRObjectUtils.isEmpty(oldDismissDate) && !HRDateTimeUtils.getSysMaxDate().equals(oldDismissDate)) {
                    continue;
                }
                // 失效日期
                appRemObj.set("dismissdate", endDate);
                // bsed is moved to the same quit date as dismissdate.
                appRemObj.set("bsed", endDate);
                waitUpdateAppRem.add(appRemObj);
            }
        }

        // Returning here skips the domain call when nothing needs closing.
        if (CollectionUtils.isEmpty(waitUpdateAppRem)) {
            LOG.info("disableAppointRemoveRel_waitUpdateAppRem is null");
            return;
        }

        Set<Long> waitDisableAppRemRelIds = waitUpdateAppRem
                .stream().map(obj -> obj.getLong("id")).collect(Collectors.toSet());
        LOG.info("disableAppointRemoveRel waitUpdateAppRem ids: {}", waitDisableAppRemRelIds);

        // This path has no change event, so the event id is null.
        disableAppointRemoveRel(waitUpdateAppRem.toArray(new DynamicObject[0]), null);

    }

    /**
     * 失效最新生效的生效记录
     *
     * @param appointRemoveRels appointRemoveRels
     */
    public void disableAppointRemoveRel(DynamicObject[] appointRemoveRels, Date quiteffectdate, Long eventId) {
        // A null or empty array does nothing.
        if (ArrayUtils.isEmpty(appointRemoveRels)) {
            return;
        }

        for (DynamicObject appRemObj : appointRemoveRels) {
            // The same date, which may be null, overwrites dismissdate on every record before the
            // batch is disabled.
            appRemObj.set("dismissdate", quiteffectdate);
        }

        disableAppointRemoveRel(appointRemoveRels, eventId);
    }

    /**
     * 失效任免关系
     *
     * @param appointRemoveRels appointRemoveRels
     * @param eventId            变动事件
     */
    public void disableAppointRemoveRel(DynamicObject[] appointRemoveRels, Long eventId) {
        // All three disable overloads end up here; this is the only point where the batch goes to
        // the domain layer.
        appRemRelDomainService.disableAppointRemoveRel(appointRemoveRels, eventId);
    }

    public void createAppointRemoveRelWithOnBrd(Map<String, Object> billSourceDynMap, Map<String, Object> hrpiEmpposorgRel, String entityName) {
        appRemRelDomainService.createAppointRemoveRelWithOnBrd(billSourceDynMap, hrpiEmpposorgRel, entityName);
    }

    public void createAppointRemoveRelWithAppRem(DynamicObject appRemAffairsBill, Long empPosOrgRelId) {
        appRemRelDomainService.createAppointRemoveRelWithOnAppRem(appRemAffairsBill, empPosOrgRelId);
    }

    public void updateAppointRemoveRelWithHrBill(Map<String, Object> hrpiEmpposorgRel, DynamicObject appointRemoveRel) {
        appRemRelDomainService.updateAppointRemoveRelWithHrBill(hrpiEmpposorgRel, appointRemoveRel);
    }

    public void updateAppointRemoveRelWithOnAppRem(DynamicObject appRemAffairsBill, DynamicObject appointRemoveRel) {
        appRemRelDomainService.updateAppointRemoveRelWithOnAppRem(appRemAffairsBill, appointRemoveRel);
    }

    public void disableAppointRemoveRelByEmpCadre(DynamicObject[] cadreFileObjArr, Map<Long, Date> pidQuitDateMap) {
        // People listed in pidQuitDateMap are left out, so only cadre files without a quit date in
        // that map are processed.
        Set<DynamicObject> cadreFileObjArrNoDate = Arrays.stream(cadreFileObjArr).filter(
                obj -> !pidQuitDateMap.containsKey(obj.getLong("person.personindexid"))
        ).collect(Collectors.toSet());

        //查询非离职人员的任职记录
        List<Long> personPids = cadreFileObjArrNoDate.stream()
                .map(obj -> obj.getLong("person.personindexid")).collect(Collectors.toList());

        LOG.info("disableAppointRemoveRelByEmpCadre personindexid : {}", personPids);

        DynamicObject[] empCadreInfoArr = empCadreDomainService.queryEmpCadreByPids(personPids);

        // Each employee_id maps to its cadre end date. If an id appears twice, the first record's
        // date is kept.
        Map<Long, Date> empCadreInfoQuitDateMap = Arrays.stream(empCadreInfoArr).collect(Collectors.toMap(
                obj -> obj.getLong("employee_id"), obj -> obj.getDate("enddate"), (k1, k2) -> k1
        ));

        // 查询是否存在待失效干部任免关系
        DynamicObject[] appRemRelArr = appRemRelDomainService.getAppointRemoveRelByPId(personPids);
        List<DynamicObject> waitDisableAppRemRel = Lists.newArrayListWithCapacity(appRemRelArr.length);
        for (DynamicObject appRemRel : appRemRelArr) {
            // 失效日期不早于任职日期
            Date appointdate = appRemRel.getDate("appointdate");

            // 找到离职日期
            long employeeId = appRemRel.getLong("employee_id");
            // The lookup uses the relation's employee_id, although the relations were fetched by
            // personindexid.
            Date empCadreQuitDate = empCadreInfoQuitDateMap.get(employeeId);
            // A relation is skipped when its employee has no end date, or when the end date is the
            // system maximum date (still open).
            if (empCadreQuitDate == null || HRDateTimeUtils.getSysMaxDate().equals(empCadreQuitDate)) {
                continue;
            }
            // The dismiss date is kept from falling before the appoint date. If the appointment is
            // on day 10 and the quit is on day 5, dismissdate becomes day 10; a quit on day 12
            // gives day 12.
            if (empCadreQuitDate.before(appointdate)) {
                appRemRel.set("dismissdate", appointdate);
            } else {
                appRemRel.set("dismissdate", empCadreQuitDate);
            }
            waitDisableAppRemRel.add(appRemRel);
        }

        if (CollectionUtils.isEmpty(waitDisableAppRemRel)) {
            LOG.info("disableAppointRemoveRelByEmpCadre waitDisableAppRemRel null");
            return;
        }

        Set<Long> waitDisableAppRemRelIds = waitDisableAppRemRel
                .stream().map(obj -> obj.getLong("id")).collect(Collectors.toSet());
        LOG.info("disableAppointRemoveRelByEmpCadre waitDisableAppRemRel ids: {}", waitDisableAppRemRelIds);
        // As in the quit flow, this disable has no event id.
        disableAppointRemoveRel(waitDisableAppRemRel.toArray(new DynamicObject[0]), null);
    }

}
