/*
 * Looks up one employee record by employee number and start date, limited to current versions with
 * business status 1.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HRCSEmployeeDomainService {

    private static final HRBaseServiceHelper EMPLOYEE = HRBaseServiceHelper.create("hrpi_employee");

    public DynamicObject queryEmployee(String number, Date workstartdate){
        QFilter qEmployee = new QFilter("businessstatus", "=", "1")
                .and("iscurrentversion", "=", "1")
                .and("empnumber", "=", number)
                .and("startdate","=",workstartdate);
        // Returns id, person, empnumber and startdate of the match; the start date must equal the
        // stored value exactly.
        return EMPLOYEE.queryOne("id,person,empnumber,startdate", qEmployee.toArray());
    }
}
