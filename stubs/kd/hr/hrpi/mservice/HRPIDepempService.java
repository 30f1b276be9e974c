// Stand-in for the hrpi (HR person) app: remote service IHRPIDepempService (the assignment of a depemp).
package kd.hr.hrpi.mservice;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.mservice.RowMaps;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Answers with the current hrpi_empposorgrel rows of the depemps, references as ids (also under "_id").
 */
public class HRPIDepempService {

    private static final HRBaseServiceHelper EMPPOSORGREL = new HRBaseServiceHelper("hrpi_empposorgrel");

    /** The depemp's current assignment (the latest by startdate); throws when it has none. */
    public Map<String, Object> getEmpOrgrel(Long depempId) {
        DynamicObject[] rows = EMPPOSORGREL.query("", new QFilter[]{new QFilter("depemp", "=", depempId),
                RowMaps.current()}, "startdate desc");
        if (rows.length == 0) {
            throw new KDBizException("depemp " + depempId + " has no current assignment (hrpi_empposorgrel)");
        }
        return RowMaps.withIds(rows[0]);
    }

    public List<Map<String, Object>> listEmpOrgrels(List<Long> depempIds) {
        return RowMaps.withIds(EMPPOSORGREL.loadDynamicObjectArray(new QFilter[]{
                new QFilter("depemp", "in", depempIds), RowMaps.current()}));
    }
}
