// Stand-in for the Kingdee Cosmic platform: remote calls to other apps' services (dispatched to stand-ins).
package kd.bos.servicehelper;

import kd.bos.mservice.MServiceRegistry;

public final class DispatchServiceHelper {

    private DispatchServiceHelper() {
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... args) {
        return MServiceRegistry.invoke(appId, serviceName, methodName, args);
    }

    public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... args) {
        return MServiceRegistry.invoke(appId, serviceName, methodName, args);
    }
}
