// Stand-in for the Kingdee Cosmic platform: extension plug-in proxy; no customer plug-ins are installed.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * With no plug-in installed only the standard implementation given to the proxy (if any) runs.
 */
public class PluginProxy<T> {

    private final T defaultImpl;

    private PluginProxy(T defaultImpl) {
        this.defaultImpl = defaultImpl;
    }

    public static <T> PluginProxy<T> create(Class<T> type, String extPoint) {
        return new PluginProxy<>(null);
    }

    public static <T> PluginProxy<T> create(T defaultImpl, Class<T> type, String extPoint) {
        return new PluginProxy<>(defaultImpl);
    }

    /** Empty without a standard implementation, else a one-element list with its result. */
    public <R> List<R> callReplace(Function<T, R> call) {
        List<R> results = new ArrayList<>(1);
        if (defaultImpl != null) {
            results.add(call.apply(defaultImpl));
        }
        return results;
    }

    public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
        return callReplace(call);
    }
}
