// Stand-in for the Kingdee Cosmic platform: permission queries; the current user holds every permission.
package kd.bos.servicehelper.permission;

import kd.bos.mservice.RowMaps;
import kd.bos.permission.api.HasPermOrgResult;

/**
 * The sign-in and permission service is not rebuilt: every user has the permission in every org
 * (all current haos_adminorghr rows).
 */
public final class PermissionServiceHelper {

    private PermissionServiceHelper() {
    }

    public static HasPermOrgResult getUserHasPermOrgs(long userId, boolean includeSubOrgs) {
        return new HasPermOrgResult(true, RowMaps.adminOrgIds());
    }
}
