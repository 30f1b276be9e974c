/*
 * Immutable address of a remote service method; all four strings are fixed at construction and
 * have no setters.
 */
package kd.sihc.soebs.common.constants.appointeditor;

/**
 * 远程微服务调用参数:云、应用、服务名、方法名
 */
public class InvokeParam {

    private final String cloudId;

    private final String appId;

    private final String serviceName;

    private final String methodName;

    public InvokeParam(String cloudId, String appId, String serviceName, String methodName) {
        this.cloudId = cloudId;
        this.appId = appId;
        this.serviceName = serviceName;
        this.methodName = methodName;
    }

    public String getCloudId() {
        return cloudId;
    }

    public String getAppId() {
        return appId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getMethodName() {
        return methodName;
    }

    @Override
    public String toString() {
        // Example: cloudId "a", appId "b", serviceName "S" and methodName "m" give "a/b/S#m"; a
        // null part prints as "null".
        return cloudId + "/" + appId + "/" + serviceName + "#" + methodName;
    }
}
