// Stand-in for the soecadm (cadre appointment) app SDK: extension point updating an employee's latest cadre row.
package kd.sdk.sihc.soecadm.extpoint;

import kd.bos.dataentity.entity.DynamicObject;

public interface ICadreUpdateService {

    Boolean updateEmployeeLatestCadre(Long employeeId, Long personId);

    DynamicObject calculateEmployeeLatestCadre(Long employeeId);
}
