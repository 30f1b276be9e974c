// Stand-in for the hbjm (job) app: remote service IHBJMHisVerService, answered from hbjm_jobhr.
package kd.hr.hbjm.mservice;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mservice.RowMaps;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HBJMHisVerService {

    /** {"data": [versions valid at the date (references as name + "_id")]}; no "data" when none is found. */
    public Map<String, Object> selectJobHisinfo(List<Long> boids, Date date) {
        Map<String, Object> result = new HashMap<>(4);
        result.put("success", Boolean.TRUE);
        DynamicObject[] rows = new HRBaseServiceHelper("hbjm_jobhr").loadDynamicObjectArray(
                new QFilter[]{RowMaps.validAt(boids, date)});
        if (rows.length > 0) {
            result.put("data", RowMaps.withNames(rows));
        }
        return result;
    }
}
