// Stand-in for the hbpm (position) app: remote service IPositionService, answered from hbpm_positionhr.
package kd.hr.hbpm.mservice;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mservice.RowMaps;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PositionService {

    /** {"data": {"hisdata": [versions valid at the date (references as name + "_id")]}}; no "data" when none. */
    public Map<String, Object> queryPositionHis(List<Long> boids, Date date) {
        Map<String, Object> result = new HashMap<>(4);
        result.put("success", Boolean.TRUE);
        DynamicObject[] rows = new HRBaseServiceHelper("hbpm_positionhr").loadDynamicObjectArray(
                new QFilter[]{RowMaps.validAt(boids, date)});
        if (rows.length > 0) {
            Map<String, Object> data = new HashMap<>(2);
            data.put("hisdata", RowMaps.withNames(rows));
            result.put("data", data);
        }
        return result;
    }
}
