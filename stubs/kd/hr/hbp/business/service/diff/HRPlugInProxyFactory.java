// Stand-in for the Kingdee Cosmic HR platform: creates extension plug-in proxies.
package kd.hr.hbp.business.service.diff;

public final class HRPlugInProxyFactory {

    private HRPlugInProxyFactory() {
    }

    public static <T> HRPluginProxy<T> create(T defaultImpl, Class<T> type, String extPoint, Object filter) {
        return new HRPluginProxy<>(defaultImpl);
    }
}
