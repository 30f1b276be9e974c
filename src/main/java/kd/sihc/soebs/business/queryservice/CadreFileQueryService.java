/*
 * Read-only queries over cadre files and employment cadre records. Most query methods combine
 * getCurVersionFilter, which keeps the current version and drops datastatus "-1", with their own
 * key filter and pass the array to an HR base helper. The id-list lookups by person or employee
 * all go through one private overload that fixes the selected columns. Other members check whether
 * a bill record is still in business and data status "1", ask the data-permission service about a
 * file's manage org, and collect the person ids that hold effective files.
 */
package kd.sihc.soebs.business.queryservice;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.common.utils.FilterUtils;

/**
 * 干部档案查询外部接口
 */
public class CadreFileQueryService {

    /**
     * Shared helper for the cadre file entity. getCadreFiles builds its own helper for the same
     * entity instead of using this one.
     */
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("soebs_cadrefile");
    /**
     * Helper for employment cadre records, used only by the two queryCadreEmpcadre overloads.
     */
    private static final HRBaseServiceHelper EMPCADRE_HELPER = new HRBaseServiceHelper("hrpi_empcadre");

    /**
     * @param orgLongNumber 行政组织长编码
     * @param filter        附加过滤条件
     * @param includeChild  true：包含以下，false：只包含当前组织
     */
    public DynamicObject[] queryCadreFiles(String orgLongNumber, QFilter filter, boolean includeChild) {
        // A file is listed only when business status and data status are both "1" and init status
        // is "2", in addition to the current-version filter.
        QFilter businessFilter = new QFilter("businessstatus", QCP.equals, "1");
        QFilter dataStatusFilter = new QFilter("datastatus", QCP.equals, "1");
        QFilter initStatus = new QFilter("initstatus", QCP.equals, "2");

        QFilter adminFilter;
        if (includeChild) {
            // The prefix match returns the org itself and every org whose structure long number
            // starts with it; for example "A01" matches both "A01" and "A01B02".
            adminFilter = new QFilter("adminorg.structlongnumber", QCP.like, orgLongNumber + "%");
        } else {
            // The exact match restricts the result to files whose admin org has exactly this long
            // number.
            adminFilter = new QFilter("adminorg.structlongnumber", QCP.equals, orgLongNumber);
        }

        // The caller's filter sits in the same array as the fixed conditions, so all of them apply
        // together. The returned objects carry only the listed fields.
        return HELPER.query("id,rulesortnum,usersortnum,person,cadrecategory,position,stdposition,job,adminorg.name,manageorg,org",
                new QFilter[]{getCurVersionFilter(), businessFilter, dataStatusFilter, initStatus, filter, adminFilter});
    }

    public DynamicObject[] queryCadreFilesByOrgId(String orgLongNumber, long managerOrgId, boolean includeChild) {
        // Narrows queryCadreFiles to one manage org id. Org scope and status rules stay those of
        // queryCadreFiles.
        QFilter managerOrgFilter = new QFilter("manageorg.id", QCP.equals, managerOrgId);
        return queryCadreFiles(orgLongNumber, managerOrgFilter, includeChild);
    }

    public DynamicObject[] queryCadreFilesByOrgName(String orgLongNumber, String name, boolean includeChild) {
        // Matches the manage org by name rather than id, so files under several orgs that share
        // the name are all included.
        QFilter managerOrgFilter = new QFilter("manageorg.name", QCP.equals, name);
        return queryCadreFiles(orgLongNumber, managerOrgFilter, includeChild);
    }

    /**
     * 根据人员PID查询干部档案
     */
    public DynamicObject queryCadreFileByPersonPid(Long personPid) {
        // Returns one file for the person's index id within the current version. Unlike
        // queryCadreFiles, no business status filter applies, and data status is only kept away
        // from "-1".
        return HELPER.queryOne("id,pid,rulesortnum,usersortnum,emprelationtype,laborrelstatus,person,depemp,company,employee,cadrecategory,businessstatus,position,stdposition,job,adminorg.name,manageorg,org,datastatus",
                new QFilter[]{getCurVersionFilter(), new QFilter("person.personindexid", QCP.equals, personPid)});

    }

    /**
     * 根据人员PID集合批量查询干部档案
     */
    public DynamicObject[] queryCadreFilesByPersonPids(List<Long> personPids) {
        // Batch form of the pid lookup using an IN filter. It again has no business status
        // condition, so files in any business status are returned.
        return HELPER.query("id,pid,rulesortnum,usersortnum,emprelationtype,laborrelstatus,person,depemp,company,employee,cadrecategory,businessstatus,position,stdposition,job,adminorg.name,manageorg,org,datastatus",
                new QFilter[]{getCurVersionFilter(), new QFilter("person.personindexid", QCP.in, personPids)});
    }

    /**
     * 根据人员PID集合批量查询生效干部档案
     */
    public DynamicObject[] queryCadreFilesByPersonPidsEffect(List<Long> personPids) {
        // Adds business status "1" to the batch pid lookup. Data status is only checked by the
        // version filter.
        QFilter busFilter = new QFilter("businessstatus",QCP.equals,"1");
        return HELPER.query("id,pid,rulesortnum,usersortnum,emprelationtype,laborrelstatus,person,depemp,company,employee,cadrecategory,businessstatus,position,stdposition,job,adminorg.name,manageorg,org,datastatus",
                new QFilter[]{getCurVersionFilter(), busFilter,new QFilter("person.personindexid", QCP.in, personPids)});
    }

    /**
     * 根据人员id集合查询干部档案
     *
     * @param personIds 人员id集合
     */
    public DynamicObject[] queryCadreFilesByPersonIds(List<Long> personIds) {
        // Matches the person field directly. It reuses the private array overload, which accepts
        // any filters despite its name.
        return queryCadreFilesByEmployeeIds(new QFilter[]{getCurVersionFilter(), new QFilter("person", QCP.in, personIds)});
    }

    /**
     * 根据任职记录id集合查询干部档案
     *
     * @param employeeIds 任职记录集合
     */
    public DynamicObject[] queryCadreFilesByEmployeeIds(List<Long> employeeIds) {
        return queryCadreFilesByEmployeeIds(new QFilter[]{getCurVersionFilter(), new QFilter("employee", QCP.in, employeeIds)});
    }

    /**
     * 根据人员id集合查询生效干部档案
     *
     * @param personIds 人员id集合
     */
    public DynamicObject[] queryCadreFilesByPersonIdsEffect(List<Long> personIds) {
        // Starts from the effective current-version filter list supplied by FilterUtils and
        // appends the person id condition before converting to an array, so that list must accept
        // additions.
        List<QFilter> curVerEffectFilter = FilterUtils.getCurVerEffectFilter();
        curVerEffectFilter.add(new QFilter("person.id", QCP.in, personIds));
        return queryCadreFilesByEmployeeIds(curVerEffectFilter.toArray(new QFilter[0]));
    }

    /**
     * 根据任职记录id集合查询生效干部档案
     *
     * @param employeeIds 任职记录集合
     */
    public DynamicObject[] queryCadreFilesByEmployeeIdsEffect(List<Long> employeeIds) {
        List<QFilter> curVerEffectFilter = FilterUtils.getCurVerEffectFilter();
        // Same as the person variant, keyed on employee.id.
        curVerEffectFilter.add(new QFilter("employee.id", QCP.in, employeeIds));
        return queryCadreFilesByEmployeeIds(curVerEffectFilter.toArray(new QFilter[0]));
    }

    /**
     * Common sink for the id-list queries. It fixes the selected columns so that every caller gets
     * objects with the same field set.
     */
    private DynamicObject[] queryCadreFilesByEmployeeIds(QFilter[] qFilters) {
        return HELPER.query("id,pid,rulesortnum,usersortnum,emprelationtype,laborrelstatus,person,depemp,company,employee,cadrecategory,businessstatus,position,stdposition,job,adminorg.name,manageorg,org,datastatus",
                qFilters);
    }

    /**
     * 任职经历查询
     *
     * @param employeeId 任职经历Id
     * @return iscadre/cadretype/businessstatus/enddate/person/employee/depemp
     */
    public DynamicObject queryCadreEmpcadre(Long employeeId) {
        // Returns the single current employment cadre record for the employee with business status
        // "1". The business condition is chained onto the employee filter inside one array
        // element.
        return EMPCADRE_HELPER.queryOne("id,person,employee,iscadre,cadretype,depemp,businessstatus,enddate",
                new QFilter[]{getCurVersionFilter(), new QFilter("employee", "=", employeeId).and("businessstatus", "=", "1")});
    }

    /**
     * 批量查询任职经历
     *
     * @param employeeIdList 任职经历ids
     * @return iscadre/cadretype/businessstatus/enddate/person/employee/depemp
     */
    public DynamicObject[] queryCadreEmpcadre(List<Long> employeeIdList) {
        // List form of the lookup above, with the same current-version and business status
        // conditions.
        return EMPCADRE_HELPER.query("id,person,employee,iscadre,cadretype,depemp,businessstatus,enddate",
                new QFilter[]{getCurVersionFilter(), new QFilter("employee", "in", employeeIdList).and("businessstatus", "=", "1")});
    }

    private QFilter getCurVersionFilter() {
        // Keeps current-version rows only and drops rows whose datastatus is "-1"; any other data
        // status passes.
        return new QFilter("iscurrentversion", QCP.equals, "1").and(new QFilter("datastatus", QCP.not_equals, "-1"));
    }

    public DynamicObject[] getCadreFileObjByOrgIds(List<Long> adminOrgIds) {

        // Unlike the other cadre file queries, no business status filter applies here, and
        // createtime is selected as well.
        return HELPER.query("createtime,id,rulesortnum,usersortnum,person,cadrecategory,position,job,adminorg,manageorg", new QFilter[]{getCurVersionFilter(), new QFilter("adminorg.id", QCP.in, adminOrgIds)});
    }

    public DynamicObject[] getCadreFiles(List<Long> appRemRegIdList) {
        // Loads full records by primary id with no version or status filter, so each listed id is
        // loaded whatever its version or status.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soebs_cadrefile");
        QFilter qFilter = new QFilter("id", QCP.in, appRemRegIdList);
        return hrBaseServiceHelper.loadDynamicObjectArray(qFilter.toArray());
    }

    public Boolean getCadreFileChanged(String billFormId, Long cadreFileId) {
        // With no form id there is nothing to load, so false is returned.
        if (HRStringUtils.isEmpty(billFormId)) {
            return Boolean.FALSE;
        }
        // The default is true: a missing record, or one lacking these properties, counts as
        // changed.
        Boolean statusBoolean = Boolean.TRUE;
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(billFormId);
        DynamicObject dynamicObject = hrBaseServiceHelper.queryOne(cadreFileId);
        if (Objects.nonNull(dynamicObject)) {
            // Only when both properties exist and equal "1" does the result become false; for
            // example businessstatus "1" with datastatus "0" still yields true.
            if (dynamicObject.containsProperty("businessstatus") && HRStringUtils.equals(dynamicObject.getString("businessstatus"), "1")) {
                if (dynamicObject.containsProperty("datastatus") && HRStringUtils.equals(dynamicObject.getString("datastatus"), "1")) {
                    statusBoolean = Boolean.FALSE;
                }
            }
        }
        return statusBoolean;
    }

    /**
     * 是否可改任免机构
     *
     * @param id 干部档案id
     * @return true：可改，false：不可改
     */
    public boolean isChangeManageOrg(Long id) {
        // Calls the data-permission service remotely with the current user, the soecadm app id,
        // the cadre file entity and an id filter. The service returns a map from id to match
        // result.
        String appId = AppMetadataCache.getAppInfo("soecadm").getId();
        Map<Long, Boolean> result = (Map) HRMServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSDataPermissionService", "matchDataRule", new Object[]{RequestContext.get().getCurrUserId(), appId, "soebs_cadrefile", "47150e89000000ac", new QFilter[]{new QFilter("id", "in", id)}, Maps.newHashMapWithExpectedSize(1)});
        // The service answer is inverted: a true entry for this id makes the method return false.
        return !result.get(id);
    }

    /**
     * 获取有生效干部档案的人员ID列表
     *
     * @return 有生效干部档案的人员ID列表
     */
    public List<Long> getPersonIdsWithEffectiveCadreFiles() {
        // Effective here means business status and data status are both "1" in the current
        // version.
        QFilter businessFilter = new QFilter("businessstatus", QCP.equals, "1");
        QFilter dataStatusFilter = new QFilter("datastatus", QCP.equals, "1");

        DynamicObject[] cadreFiles = HELPER.query("id,person",
                new QFilter[]{getCurVersionFilter(), businessFilter, dataStatusFilter});

        // An empty result returns a new empty list.
        if (ArrayUtils.isEmpty(cadreFiles)) {
            return Lists.newArrayListWithCapacity(0);
        }

        // There is one entry per file, with no deduplication, in query result order.
        return Arrays.stream(cadreFiles)
                .map(file -> file.getLong("person.id"))
                .collect(Collectors.toList());
    }
}
