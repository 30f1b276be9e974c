// Stand-in for the Kingdee Cosmic platform: context of the current request (one per JVM; ids 1).
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CONTEXT = new RequestContext();

    private final long currUserId = 1L;
    private final String accountId = "1";
    private final String tenantId = "1";
    private final String client = "web";
    private final String loginIP = "127.0.0.1";

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getClient() {
        return client;
    }

    public String getLoginIP() {
        return loginIP;
    }
}
