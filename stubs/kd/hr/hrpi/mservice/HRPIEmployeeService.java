// Stand-in for the hrpi (HR person) app: remote service IHRPIEmployeeService, answered from hrpi_employee.
package kd.hr.hrpi.mservice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mservice.RowMaps;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HRPIEmployeeService {

    private static final HRBaseServiceHelper EMPLOYEE = new HRBaseServiceHelper("hrpi_employee");

    /** The hrpi_employee row (references as ids, also under "_id"), null for an unknown id. */
    public Map<String, Object> getEmployee(Long employeeId) {
        DynamicObject employee = EMPLOYEE.loadDynamicObject(new QFilter[]{new QFilter("id", "=", employeeId)});
        return employee == null ? null : RowMaps.withIds(employee);
    }

    public List<Map<String, Object>> listEmployees(List<Long> employeeIds) {
        return RowMaps.withIds(EMPLOYEE.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", employeeIds)}));
    }

    /**
     * Per id (a person id when idType is "person", else an employee id): true while a current hrpi_employee row
     * of it has businessstatus "1" (in service), false otherwise (left).
     */
    public Map<Long, Boolean> checkEmployeeStatus(List<Long> ids, String idType) {
        String field = "person".equals(idType) ? "person" : "id";
        Map<Long, Boolean> status = new HashMap<>(ids.size());
        for (Long id : ids) {
            status.put(id, EMPLOYEE.isExists(new QFilter[]{new QFilter(field, "=", id),
                    new QFilter("businessstatus", "=", "1"), RowMaps.current()}));
        }
        return status;
    }
}
