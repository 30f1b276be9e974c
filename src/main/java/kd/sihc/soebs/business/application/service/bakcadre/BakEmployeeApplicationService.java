/*
 * Works out which employees fall within an organisation scope by querying personnel files in
 * hspm_ermanfile under one repeated set of conditions. Those conditions are: business status,
 * current version, primary position, main file type, finished initialisation and data status. Some
 * methods expand an organisation into its sub-organisations through
 * AdminorgExternalService.batchGetAllSubOrg, and one also narrows that set to the organisations
 * the current user is authorised for. Results come back either as employee id lists or wrapped in
 * a QFilter on id. Empty, oversized or failed queries are reported as null or as a 1 = 1 filter,
 * depending on the method.
 */
package kd.sihc.soebs.business.application.service.bakcadre;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sdk.hr.hspm.business.helper.CommonQFilterHelper;
import kd.sdk.hr.hspm.common.utils.QFilterUtil;
import kd.sihc.soebs.business.application.external.AdminorgExternalService;
import kd.sihc.soebs.business.application.external.AuthorityExternalService;
import kd.sihc.soebs.business.application.external.SihcIHSPMService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 人员范围数据规则匹配
 *
 */

public class BakEmployeeApplicationService {

    /**
     * Used only by matchDataRule(List, Long) to read primary files by employee number.
     */
    private final SihcIHSPMService sihcIHSPMService = ServiceFactory.getService(SihcIHSPMService.class);
    /**
     * Helper for haos_adminorghr rows, used only by getManageorgObjects.
     */
    private static final HRBaseServiceHelper ADMIN_SERVICE = new HRBaseServiceHelper("haos_adminorghr");
    private static final Log LOG = LogFactory.getLog(BakEmployeeApplicationService.class);

    /**
     * Returns the employee ids among the given employee numbers whose primary file belongs
     * directly to orgId.
     */
    public List<Long> matchDataRule(List<String> empNumberList, Long orgId) {
        DynamicObject[] ermanFilesByEmpnumbers = sihcIHSPMService.listPrimaryErmanFilesByEmpnumber(empNumberList);
        if (!ArrayUtils.isEmpty(ermanFilesByEmpnumbers)) {
            // For example, files with org ids 5, 5 and 7, checked against orgId 5, yield the two
            // employee ids of the first two files.
            List<Long> collect = Arrays.stream(ermanFilesByEmpnumbers).filter(erma -> erma.getLong("org.id") == orgId).map(erma -> erma.getLong("employee.id")).collect(Collectors.toList());
            return collect;
        }
        // Unlike the other list methods here, finding no files gives an empty list rather than
        // null.
        return Lists.newArrayListWithCapacity(0);
    }

    /**
     * Returns the ids of employees whose primary position sits in orgId or any of its
     * sub-organisations.
     */
    public List<Long> matchDataRuleIncludesub(Long orgId) {
        List<Map<String, Object>> orgMaps = AdminorgExternalService.batchGetAllSubOrg(Collections.singletonList(orgId));
        // Organisation ids are read from the "orgId" entry of each map returned by the
        // sub-organisation lookup.
        List<Long> orgIds = orgMaps.stream().map(stringObjectMap -> (Long) stringObjectMap.get("orgId")).collect(Collectors.toList());
        // With more than 2,000,000 organisation ids, the method returns null without running the
        // query.
        if (orgIds.size() > 2000000) {
            return null;
        }
        QFilter qFilter = new QFilter("empposrel.adminorg", "in", orgIds);
        qFilter.and(new QFilter("businessstatus", "=", "1"));
        qFilter.and(new QFilter("iscurrentversion", "=", "1"));
        qFilter.and(new QFilter("empposrel.isprimary", "=", "1"));
        // The file-type, init-status and data-status conditions here are the same ones repeated in
        // the other query methods of this class.
        qFilter.and(CommonQFilterHelper.getErfiletypeMainErfiletypeassign("filetype"));
        qFilter.and(QFilterUtil.getInitStatusFinish());
        qFilter.and(new QFilter("datastatus", "=", "1"));

        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hspm_ermanfile");
        try {
            // Null comes back for no rows, for more than 2,000,000 rows, or for any exception, so
            // a caller cannot tell these cases apart from the result.
            DynamicObject[] query = hrBaseServiceHelper.query("id,employee", qFilter.toArray());
            if (ArrayUtils.isEmpty(query)) {
                return null;
            }
            if (query.length > 2000000) {
                return null;
            }
            // Maps each file to its employee id, not to the file id.
            return Arrays.stream(query).map(q -> q.getLong("employee.id")).collect(Collectors.toList());
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * 记录人员范围数据规则匹配
     */
    public QFilter matchDataRule(Long orgId) {
        // Matches the file's org field directly against orgId, without expanding to
        // sub-organisations or using empposrel.adminorg.
        QFilter qFilter = new QFilter("org", "=", orgId);
        qFilter.and(new QFilter("businessstatus", "=", "1"));
        qFilter.and(new QFilter("iscurrentversion", "=", "1"));
        qFilter.and(new QFilter("empposrel.isprimary", "=", "1"));
        qFilter.and(CommonQFilterHelper.getErfiletypeMainErfiletypeassign("filetype"));
        qFilter.and(QFilterUtil.getInitStatusFinish());
        qFilter.and(new QFilter("datastatus", "=", "1"));

        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hspm_ermanfile");
        // There is no try block here, so any query exception reaches the caller.
        DynamicObject[] query = hrBaseServiceHelper.query("id,employee", qFilter.toArray());
        if (ArrayUtils.isEmpty(query)) {
            return null;
        }
        if (query.length > 2000000) {
            // Above 2,000,000 rows, it returns the filter "1" = 1 instead of an id list.
            return new QFilter("1", "=", 1);
        }
        // The returned filter tests id against the employee ids collected from the matching files.
        return new QFilter("id", "in", Arrays.stream(query).map(q -> q.getLong("employee.id")).toArray());
    }

    /**
     * 记录人员范围数据规则匹配-包含下级
     */
    public QFilter matchDataRuleForIncludesub(Long orgId) {
        List<Map<String, Object>> orgMaps = AdminorgExternalService.batchGetAllSubOrg(Collections.singletonList(orgId));
        List<Long> orgIds = orgMaps.stream().map(stringObjectMap -> (Long) stringObjectMap.get("orgId")).collect(Collectors.toList());
        // Too many organisations, too many rows and any exception all produce the 1 = 1 filter.
        // Only an empty query result gives null.
        if (orgIds.size() > 2000000) {
            return new QFilter("1", "=", 1);
        }
        QFilter qFilter = new QFilter("empposrel.adminorg", "in", orgIds);
        qFilter.and(new QFilter("businessstatus", "=", "1"));
        qFilter.and(new QFilter("iscurrentversion", "=", "1"));
        qFilter.and(new QFilter("empposrel.isprimary", "=", "1"));
        qFilter.and(CommonQFilterHelper.getErfiletypeMainErfiletypeassign("filetype"));
        qFilter.and(QFilterUtil.getInitStatusFinish());
        qFilter.and(new QFilter("datastatus", "=", "1"));

        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hspm_ermanfile");
        try {
            DynamicObject[] query = hrBaseServiceHelper.query("id,employee", qFilter.toArray());
            if (ArrayUtils.isEmpty(query)) {
                return null;
            }
            if (query.length > 2000000) {
                return new QFilter("1", "=", 1);
            }
            return new QFilter("id", "in", Arrays.stream(query).map(q -> q.getLong("employee.id")).toArray());
        } catch (Exception exception) {
            return new QFilter("1", "=", 1);
        }
    }

    /**
     * 人员范围-按照权限过滤
     */
    public List<Long> matchAuthorScopeEmployee(Long orgId, String appId) {
        // Arguments for the authority lookup, in order: current user, appId, entity
        // "soebs_reportappr", a fixed string, field "reportorg" and an empty map.
        Object[] params = new Object[6];
        params[0] = RequestContext.get().getCurrUserId();
        params[1] = appId;
        params[2] = "soebs_reportappr";
        params[3] = "47150e89000000ac";
        params[4] = "reportorg";
        params[5] = new HashMap<>();
        AuthorizedOrgResult authorizedAdminOrgs = AuthorityExternalService.getUserAdminOrgsF7(params);
        LOG.info("BakEmployeeApplicationService.matchAuthorScopeEmployee  authorizedAdminOrgs -> {}",authorizedAdminOrgs);
        List<Long> userAdminOrgIdList = authorizedAdminOrgs.getHasPermOrgs();
        List<Map<String, Object>> orgMaps = AdminorgExternalService.batchGetAllSubOrg(Collections.singletonList(orgId));
        // A sub-organisation is kept when the user has all-organisation permission, in which case
        // the permitted list is not consulted. Otherwise it must appear in that list. For example,
        // sub-organisations 10, 11 and 12 with permitted list [11] leave only [11].
        List<Long> orgIds = orgMaps.stream().map(stringObjectMap -> (Long) stringObjectMap.get("orgId")).filter(id -> authorizedAdminOrgs.isHasAllOrgPerm() || userAdminOrgIdList.contains(id)).collect(Collectors.toList());
        if (orgIds.size() > 2000000) {
            return null;
        }
        // From here on, the query and its null results match matchDataRuleIncludesub, but run over
        // the authorised organisations only.
        QFilter qFilter = new QFilter("empposrel.adminorg", "in", orgIds);
        qFilter.and(new QFilter("businessstatus", "=", "1"));
        qFilter.and(new QFilter("iscurrentversion", "=", "1"));
        qFilter.and(new QFilter("empposrel.isprimary", "=", "1"));
        qFilter.and(CommonQFilterHelper.getErfiletypeMainErfiletypeassign("filetype"));
        qFilter.and(QFilterUtil.getInitStatusFinish());
        qFilter.and(new QFilter("datastatus", "=", "1"));

        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hspm_ermanfile");
        try {
            DynamicObject[] query = hrBaseServiceHelper.query("id,employee", qFilter.toArray());
            if (ArrayUtils.isEmpty(query)) {
                return null;
            }
            if (query.length > 2000000) {
                return null;
            }
            return Arrays.stream(query).map(q -> q.getLong("employee.id")).collect(Collectors.toList());
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Keeps only the given employees whose primary file lies in orgId or its sub-organisations,
     * and returns their employee objects.
     */
    public List<DynamicObject> filterEmployee(Long orgId, List<Long> employeeId) {
        List<Map<String, Object>> orgMaps = AdminorgExternalService.batchGetAllSubOrg(Collections.singletonList(orgId));
        List<Long> orgIds = orgMaps.stream().map(stringObjectMap -> (Long) stringObjectMap.get("orgId")).collect(Collectors.toList());
        if (orgIds.size() > 2000000) {
            return null;
        }
        QFilter qFilter = new QFilter("empposrel.adminorg", "in", orgIds);
        qFilter.and(new QFilter("businessstatus", "=", "1"));
        qFilter.and(new QFilter("iscurrentversion", "=", "1"));
        qFilter.and(new QFilter("empposrel.isprimary", "=", "1"));
        qFilter.and(CommonQFilterHelper.getErfiletypeMainErfiletypeassign("filetype"));
        qFilter.and(QFilterUtil.getInitStatusFinish());
        qFilter.and(new QFilter("datastatus", "=", "1"));
        // Adds the restriction to the caller's employee ids on top of the shared conditions.
        qFilter.and(new QFilter("employee.id", "in", employeeId));

        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hspm_ermanfile");
        try {
            DynamicObject[] query = hrBaseServiceHelper.query("id,employee", qFilter.toArray());
            if (ArrayUtils.isEmpty(query)) {
                return null;
            }
            if (query.length > 2000000) {
                return null;
            }
            // Returns the referenced employee objects, not ids.
            return Arrays.stream(query).map(q -> q.getDynamicObject("employee")).collect(Collectors.toList());
        } catch (Exception exception) {
            return null;
        }
    }

    public DynamicObject[] getManageorgObjects(List<Long> orgIds) {
        // Loads the given organisations that are current, enabled, in data status 1 and in init
        // status 2.
        QFilter qFilter = new QFilter("datastatus", "=", "1")
                .and("id", "in", orgIds)
                .and("initstatus", "=", "2")
                .and("iscurrentversion", "=", "1")
                .and("enable", "=", "1");
        return ADMIN_SERVICE.loadDynamicObjectArray(new QFilter[]{qFilter});
    }


    /**
     * Checks a single employee against the shared personnel-file conditions.
     */
    public Boolean filterEmployee(Long employeeId) {
        QFilter qFilter = new QFilter("businessstatus", "=", "1");
        qFilter.and(new QFilter("iscurrentversion", "=", "1"));
        qFilter.and(new QFilter("empposrel.isprimary", "=", "1"));
        qFilter.and(CommonQFilterHelper.getErfiletypeMainErfiletypeassign("filetype"));
        qFilter.and(QFilterUtil.getInitStatusFinish());
        qFilter.and(new QFilter("datastatus", "=", "1"));
        qFilter.and(new QFilter("employee.id", "=", employeeId));

        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hspm_ermanfile");
        DynamicObject one = hrBaseServiceHelper.queryOne("id,employee", qFilter.toArray());
        // Returns the emptiness check, so true means no qualifying file was found for the
        // employee.
        return HRObjectUtils.isEmpty(one);
    }
}
