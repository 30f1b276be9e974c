// Stand-in for the Kingdee Cosmic HR platform: remote calls to other HR apps' services (dispatched to stand-ins).
package kd.hr.hbp.business.servicehelper;

import kd.bos.mservice.MServiceRegistry;

public final class HRMServiceHelper {

    private HRMServiceHelper() {
    }

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object... args) {
        return MServiceRegistry.invoke(appId, serviceName, methodName, args);
    }

    public static Object invokeHRService(String appId, String serviceName, String methodName, Object... args) {
        return MServiceRegistry.invoke(appId, serviceName, methodName, args);
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... args) {
        return MServiceRegistry.invoke(appId, serviceName, methodName, args);
    }
}
