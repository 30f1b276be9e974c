// Stand-in for the hbpm (position) app: remote service IStandardPositionQueryService, answered from hbpm_stposition.
package kd.hr.hbpm.mservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mservice.RowMaps;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * A standard position belongs to the admin org in its field adminorg.
 */
public class StandardPositionQueryService {

    private static final HRBaseServiceHelper STPOSITION = new HRBaseServiceHelper("hbpm_stposition");

    /**
     * {"code": 200, "data": [{"orgId", "standardPositions": [positions]}]}, one entry per org. The positions are
     * answered per business object: a current row whose id is set to its boid (when it has one).
     */
    public Map<String, Object> queryStandardPositionByOrg(List<Long> orgIds) {
        List<Map<String, Object>> data = new ArrayList<>(orgIds.size());
        for (Long orgId : orgIds) {
            DynamicObject[] rows = STPOSITION.loadDynamicObjectArray(new QFilter[]{
                    new QFilter("adminorg", "=", orgId), RowMaps.current()});
            for (DynamicObject row : rows) {
                if (row.getLong("boid") != 0L) {
                    row.set("id", row.getLong("boid"));
                }
            }
            Map<String, Object> entry = new HashMap<>(4);
            entry.put("orgId", orgId);
            entry.put("standardPositions", new ArrayList<>(Arrays.asList(rows)));
            data.add(entry);
        }
        Map<String, Object> result = new HashMap<>(4);
        result.put("code", 200);
        result.put("data", data);
        return result;
    }

    /** {"data": [versions valid at the date (references as name + "_id")]}; no "data" when none is found. */
    public Map<String, Object> queryStandardPosition(List<Long> boids, Date date) {
        Map<String, Object> result = new HashMap<>(4);
        result.put("success", Boolean.TRUE);
        DynamicObject[] rows = STPOSITION.loadDynamicObjectArray(new QFilter[]{RowMaps.validAt(boids, date)});
        if (rows.length > 0) {
            result.put("data", RowMaps.withNames(rows));
        }
        return result;
    }
}
