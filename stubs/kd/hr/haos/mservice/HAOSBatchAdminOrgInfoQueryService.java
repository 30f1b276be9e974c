// Stand-in for the haos (admin org) app: remote service IHAOSBatchAdminOrgInfoQueryService, from haos_adminorghr.
package kd.hr.haos.mservice;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mservice.RowMaps;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HAOSBatchAdminOrgInfoQueryService {

    /** boid (as string) → the org version valid at the date (references as name + "_id"). */
    public Map<String, Map<String, Object>> adminOrgInfoQuery(List<Long> boids, Date date) {
        Map<String, Map<String, Object>> result = new HashMap<>(boids.size());
        for (DynamicObject row : new HRBaseServiceHelper("haos_adminorghr").loadDynamicObjectArray(
                new QFilter[]{RowMaps.validAt(boids, date)})) {
            result.put(String.valueOf(row.getLong("boid")), RowMaps.withNames(row));
        }
        return result;
    }
}
