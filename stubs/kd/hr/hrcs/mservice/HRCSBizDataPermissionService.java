// Stand-in for the hrcs (HR permission) app: remote service IHRCSBizDataPermissionService.
package kd.hr.hrcs.mservice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.mservice.RowMaps;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.AuthorizedOrgTeamResult;

/**
 * The sign-in and permission service is not rebuilt: the current user holds every permission in every admin
 * org (all current haos_adminorghr rows).
 */
public class HRCSBizDataPermissionService {

    /** Admin org team type of admin orgs. */
    private static final Long ADMIN_ORG_TEAM_TYPE = 1010L;

    public AuthorizedOrgResult getUserAdminOrgs(Long userId, String appId, String entity, String permItemId,
            String orgProperty, Map<String, Object> params) {
        AuthorizedOrgResult result = new AuthorizedOrgResult();
        result.setHasAllOrgPerm(true);
        result.setHasPermOrgs(RowMaps.adminOrgIds());
        return result;
    }

    /** The orgs the user may pick in an F7 of that form field: the same answer as getUserAdminOrgs. */
    public AuthorizedOrgResult getUserAdminOrgsF7(Long userId, String appId, String entity, String permItemId,
            String orgProperty, Map<String, Object> params) {
        return getUserAdminOrgs(userId, appId, entity, permItemId, orgProperty, params);
    }

    public AuthorizedOrgTeamResult getAuthorizedOrgTeams(Long userId, String appId, String entity,
            String permItemId, String orgProperty) {
        Map<Long, List<Long>> teams = new HashMap<>(2);
        teams.put(ADMIN_ORG_TEAM_TYPE, RowMaps.adminOrgIds());
        AuthorizedOrgTeamResult result = new AuthorizedOrgTeamResult();
        result.setHasAllOrgPerm(true);
        result.setHasPermOrgTeamMap(teams);
        return result;
    }
}
