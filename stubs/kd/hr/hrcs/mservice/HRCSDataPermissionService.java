// Stand-in for the hrcs (HR permission) app: remote service IHRCSDataPermissionService.
package kd.hr.hrcs.mservice;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The sign-in and permission service is not rebuilt: the current user holds every permission, so no data
 * rule restricts him and every row matches.
 */
public class HRCSDataPermissionService {

    /** Row id → true for every row of the entity that the filters select. */
    public Map<Long, Boolean> matchDataRule(Long userId, String appId, String entity, String permItemId,
            QFilter[] filters, Map<String, Object> params) {
        Map<Long, Boolean> result = new HashMap<>();
        for (DynamicObject row : new HRBaseServiceHelper(entity).query("id", filters)) {
            result.put(row.getLong("id"), Boolean.TRUE);
        }
        return result;
    }

    /** No data rule: null (no restriction). */
    public QFilter getDataRule(Long userId, String appId, String entity, String permItemId,
            Map<String, Object> params) {
        return null;
    }
}
