// Stand-in for the Kingdee Cosmic platform: remote (micro-)service dispatch to the stand-ins of other apps' services.
package kd.bos.mservice;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.hr.haos.mservice.HAOSBatchAdminOrgInfoQueryService;
import kd.hr.haos.mservice.HAOSOrgTeamService;
import kd.hr.hbjm.mservice.HBJMHisVerService;
import kd.hr.hbpm.mservice.PositionService;
import kd.hr.hbpm.mservice.StandardPositionQueryService;
import kd.hr.hpfs.mservice.HPFSPersonChgService;
import kd.hr.hrcs.mservice.HRCSBizDataPermissionService;
import kd.hr.hrcs.mservice.HRCSDataPermissionService;
import kd.hr.hrpi.mservice.HRPIDepempService;
import kd.hr.hrpi.mservice.HRPIEmployeeService;
import kd.hr.hrpi.mservice.HRPIPersonGenericService;
import kd.hr.hrpi.mservice.HRPIPersonService;
import kd.hr.hspm.mservice.HSPMService;
import kd.sihc.soecs.mservice.SystemConfigMService;

/**
 * Service name → (app, stand-in). A call is dispatched by method name and argument count to the public method of
 * the stand-in; an unknown service, a service of another app or an unknown method is refused with KDBizException.
 */
public final class MServiceRegistry {

    private static final Map<String, String> APPS = new HashMap<>();
    private static final Map<String, Object> SERVICES = new HashMap<>();

    static {
        register("hrpi", "IHRPIPersonService", new HRPIPersonService());
        register("hrpi", "IHRPIPersonGenericService", new HRPIPersonGenericService());
        register("hrpi", "IHRPIEmployeeService", new HRPIEmployeeService());
        register("hrpi", "IHRPIDepempService", new HRPIDepempService());
        register("hspm", "IHSPMService", new HSPMService());
        register("hpfs", "IHPFSPersonChgService", new HPFSPersonChgService());
        register("hbpm", "IStandardPositionQueryService", new StandardPositionQueryService());
        register("hbpm", "IPositionService", new PositionService());
        register("hbjm", "IHBJMHisVerService", new HBJMHisVerService());
        register("haos", "IHAOSOrgTeamService", new HAOSOrgTeamService());
        register("haos", "IHAOSBatchAdminOrgInfoQueryService", new HAOSBatchAdminOrgInfoQueryService());
        register("hrcs", "IHRCSDataPermissionService", new HRCSDataPermissionService());
        register("hrcs", "IHRCSBizDataPermissionService", new HRCSBizDataPermissionService());
        register("soecs", "SystemConfigMService", new SystemConfigMService());
        // BOS services answer for whatever app the caller runs in
        register(null, "OperationService", new OperationMService());
    }

    private MServiceRegistry() {
    }

    private static void register(String app, String service, Object standIn) {
        APPS.put(service, app);
        SERVICES.put(service, standIn);
    }

    public static Object invoke(String app, String service, String method, Object[] args) {
        Object target = SERVICES.get(service);
        String serviceApp = APPS.get(service);
        if (target == null || (serviceApp != null && !serviceApp.equals(app))) {
            throw new KDBizException("remote service " + app + "/" + service + " is not available");
        }
        Object[] actual = args == null ? new Object[0] : args;
        for (Method candidate : target.getClass().getMethods()) {
            if (candidate.getName().equals(method) && candidate.getParameterCount() == actual.length
                    && candidate.getDeclaringClass() != Object.class) {
                try {
                    return candidate.invoke(target, actual);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException) {
                        throw (RuntimeException) e.getCause();
                    }
                    throw new KDBizException(service + "." + method + " failed: " + e.getCause());
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    throw new KDBizException(service + "." + method + " cannot take these arguments: " + e.getMessage());
                }
            }
        }
        throw new KDBizException("remote service " + app + "/" + service + " has no method " + method
                + " taking " + actual.length + " argument(s)");
    }
}
