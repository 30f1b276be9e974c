/*
 * Lazily created singleton over hrpi_empposorgrel. queryMainPosByEmployee returns the primary,
 * current-version, effective assignments of a set of employees, newest start date first, and never
 * returns null. getEmpposorgrel loads a single record by id.
 */
package kd.sihc.soebs.business.application.external;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 任职经历（hrpi_empposorgrel）查询
 */
public class SihcEmpPosOrgRelService {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("hrpi_empposorgrel");

    private static final String MAIN_POS_FIELDS = "id,isprimary,startdate,enddate,person,employee,depemp,depemp.boid,"
            + "company,adminorg,position,job,stdposition,workplace";

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and the JVM's class
     * initialisation makes that thread-safe.
     */
    private static class Instance {
        private static final SihcEmpPosOrgRelService INSTANCE = new SihcEmpPosOrgRelService();
    }

    public static SihcEmpPosOrgRelService getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * 员工的主任职（当前版本、生效），开始日期新的在前；无则为空数组
     */
    public DynamicObject[] queryMainPosByEmployee(List<?> employeeIds) {
        // All five conditions must hold. An employee with several matching rows appears once per
        // row rather than once per employee.
        QFilter filter = new QFilter("employee", "in", employeeIds)
                .and(new QFilter("isprimary", "=", "1"))
                .and(new QFilter("iscurrentversion", "=", "1"))
                .and(new QFilter("datastatus", "=", "1"))
                .and(new QFilter("businessstatus", "=", "1"));
        DynamicObject[] rows = HELPER.query(MAIN_POS_FIELDS, filter.toArray(), "startdate desc");
        // A null result from the helper becomes an empty array, so callers can iterate without a
        // check.
        return rows == null ? new DynamicObject[0] : rows;
    }

    /**
     * Runs the same query under a List<Long> signature.
     */
    public DynamicObject[] queryMainPosByEmployees(List<Long> employeeIds) {
        return queryMainPosByEmployee(employeeIds);
    }

    public DynamicObject getEmpposorgrel(long empposrelId) {
        // Returns null when no row has this id.
        return HELPER.loadDynamicObject(new QFilter("id", "=", empposrelId));
    }
}
