/*
 * Calls the hrmp/hrpi IHRPIEmployeeService getEmployee business service with an employee id and
 * returns the result as a map.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.Map;

import kd.bos.servicehelper.DispatchServiceHelper;

public class BakCadreHRPIService {

  public static Map<String, Object> getEmployee(Long employeeId) {
    return (Map<String, Object>) DispatchServiceHelper.invokeBizService("hrmp", "hrpi",
        "IHRPIEmployeeService", "getEmployee", new Object[]{employeeId});
  }

}
