/*
 * Runs read-only queries over message scene fields, use scenes and template records, and builds
 * the filter that limits templates to the current user's permitted orgs. Each method makes its own
 * HRBaseServiceHelper for one entity, so calls share no state beyond the two constant filters. The
 * permission path runs in a fixed order. queryTplByAppAdminOrg() first asks the HR permission
 * service for the user's admin orgs. It then passes those org ids to the list overload, which
 * looks up superior org teams and keeps templates whose org entries match. Finally it wraps the
 * surviving template ids in an id-in filter.
 */
package kd.sihc.soebs.business.queryservice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 模板配置相关查询
 */
public class TempManageQueryService {

    /**
     * Compares the literal 1 with itself, so it matches every row; it is returned as the
     * unrestricted result.
     */
    public static final QFilter EXP_EQ = new QFilter("1", "=", 1);
    /**
     * Never matches any row; it is returned when the user has no permitted orgs.
     */
    public static final QFilter EXP_NE = new QFilter("1", "!=", 1);

    private static final Log logger = LogFactory.getLog(TempManageQueryService.class);

    /**
     * Lists the variable fields configured for one use scene, sorted by number; a scene with no
     * fields yields an empty array.
     */
    public DynamicObject[] getTempVariables(Long useSceneId) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soebs_msgscenefield");
        String selectFields = "id, name, fieldname";
        QFilter temSceneFilter = new QFilter("usescene", QCP.equals, useSceneId);
        QFilter[] filters = {temSceneFilter};
        return hrBaseServiceHelper.query(selectFields, filters, "number");
    }

    /**
     * Both filters must hold, so only rows of this scene whose fieldname equals fieldName are
     * returned, in no requested order.
     */
    public DynamicObject[] queryVariablesNameByField(String fieldName, Long useSceneId) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soebs_msgscenefield");
        String selectFields = "id, name";
        QFilter filter = new QFilter("fieldname", QCP.equals, fieldName);
        QFilter msgSceneFilter = new QFilter("usescene", QCP.equals, useSceneId);
        QFilter[] filters = {filter, msgSceneFilter};
        DynamicObject[] result = hrBaseServiceHelper.query(selectFields, filters);
        return result;
    }

    public String queryInitFormat(Long useSceneId) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soebs_usescene");
        String selectFields = "id, number, temstylerichtext_tag";
        QFilter qFilter = new QFilter("id", QCP.equals, useSceneId);
        DynamicObject[] result = hrBaseServiceHelper.query(selectFields, qFilter.toArray());
        // Only the first row is read; an empty result yields null instead of throwing.
        return result.length > 0 ? result[0].getString("temstylerichtext_tag") : null;
    }
    public String queryTemManageStyle(Long temManageId) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soebs_temmanage");
        String selectFields = "id, stylerichtext_tag";
        QFilter qFilter = new QFilter("id", QCP.equals, temManageId);
        DynamicObject[] result = hrBaseServiceHelper.query(selectFields, qFilter.toArray());
        // Uses the same first-row-or-null pattern as queryInitFormat, but reads the template's own
        // style text.
        return result.length > 0 ? result[0].getString("stylerichtext_tag") : null;
    }

    public DynamicObject queryTemManageInfo(Long temManageId) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soebs_temmanage");
        // Disabled templates are filtered out, so a disabled id loads the same way a missing one
        // does.
        QFilter qFilter = new QFilter("id", QCP.equals, temManageId).and("enable", QCP.equals, "1");
        return hrBaseServiceHelper.loadDynamicObject(qFilter);
    }

    /**
     * 根据当前用户的授权管理组织找出可用的模板
     *         appadmorgentry.adminorg         授权管理组织
     *         appadmorgentry.iscontainsu      是否包含下级
     * @return 可用模板的过滤条件
     */
    public QFilter queryTplByAppAdminOrg() {
        QFilter orgQFilter = EXP_EQ;
        // The current user id comes first, followed by the app and entity keys this class queries
        // and the fixed literals the permission call takes.
        Object[] permParams = new Object[]{RequestContext.get().getCurrUserId(),"soebs", "soebs_temmanage","47150e89000000ac","admorg",Collections.emptyMap()};
        AuthorizedOrgResult result = (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService", "getUserAdminOrgs", permParams);
        logger.info("TempManageQueryService.queryTplByAppAdminOrg.result->{}",result);
        // A user with all-org permission gets the always-true filter, so no template is hidden.
        if (result.isHasAllOrgPerm()) {
            return orgQFilter;
        } else {
            List<Long> hasPermOrgs = result.getHasPermOrgs();
            // A null or empty org list means no visible templates, which the always-false filter
            // signals.
            if (ObjectUtils.isEmpty(hasPermOrgs)) {
                return EXP_NE;
            } else {
                // Turns the permitted org ids into concrete template ids and restricts by id.
                QFilter qFilter = new QFilter("id", QCP.in, queryTplByAppAdminOrg(hasPermOrgs, "soebs_temmanage"));
                // orgQFilter is still EXP_EQ at this point, so the extra condition does not narrow
                // the id filter.
                if (orgQFilter != null) {
                    qFilter.and(orgQFilter);
                }
                logger.info("TempManageQueryService.queryTplByAppAdminOrg.qFilter->{}",qFilter);
                return qFilter;
            }
        }
    }

    /**
     * 跟据应用授权组织是否包含下级找出可用的模板
     * @param adminOrgIdList 当前用户授权管理的管理组织
     * @param entityKey 实体key
     * @return 满足条件的单据id列表
     */
    public List<Long> queryTplByAppAdminOrg(List<Long> adminOrgIdList, String entityKey) {
        // Looks up superior org teams for the admin orgs as of the current date; each returned map
        // is read for its coopOrgTeamId.
        List<Map<String, Object>> res = (List) HRMServiceHelper.invokeHRMPService("haos", "IHAOSOrgTeamService", "batchGetSupOrgTeamInfo", new Object[]{adminOrgIdList, new Date(), 1010L});
        List<Long> supAdminOrgId=null;
        // With no superior data, the admin orgs themselves become the superior list, so the
        // contains-subordinates branch below can add nothing beyond the direct matches.
        if (org.apache.commons.lang3.ObjectUtils.isEmpty(res)) {
            supAdminOrgId=adminOrgIdList;
        } else {
            supAdminOrgId = res.stream().map(stringObjectMap -> (Long) stringObjectMap.get("coopOrgTeamId")).collect(Collectors.toList());
        }

        // This is a coarse pre-filter: a template qualifies if any entry org is a permitted org or
        // one of their superiors. The loop below makes the exact decision.
        QFilter qFilter = new QFilter("appadmorgentry.adminorg.id", QCP.in, supAdminOrgId).or("appadmorgentry.adminorg.id", QCP.in, adminOrgIdList);
        DynamicObject[] temManages = HRBaseServiceHelper.create(entityKey).query("appadmorgentry.adminorg,  appadmorgentry.iscontainsu ", new QFilter[]{qFilter});
        List<Long> temManageIdList = new ArrayList(temManages.length);
        for (DynamicObject temManage : temManages) {
            DynamicObjectCollection appAdmOrgColl = temManage.getDynamicObjectCollection("appadmorgentry");
            for (DynamicObject appAdmOrg : appAdmOrgColl) {
                Long appAdmOrgId = appAdmOrg.getLong("adminorg.id");
                // Direct match: the entry's org is one the user administers.
                if (adminOrgIdList.contains(appAdmOrgId)) {
                    temManageIdList.add(temManage.getLong("id"));
                } else {
                    // Otherwise the entry counts only if it includes subordinates and its org is a
                    // superior of a permitted org. Example: with permitted [10] and superior [5],
                    // an entry for 10 adds the template, an entry for 5 with iscontainsu true adds
                    // it, and an entry for 5 with it false does not. A template is added once per
                    // matching entry, so it can appear more than once.
                    boolean iscontainsu = appAdmOrg.getBoolean("iscontainsu");
                    if (iscontainsu && supAdminOrgId.contains(appAdmOrgId)) {
                        temManageIdList.add(temManage.getLong("id"));
                    }
                }
            }
        }
        return temManageIdList;
    }

}
