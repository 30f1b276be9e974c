// Stand-in for the soecadm (cadre appointment) app SDK: service lookup with cached instances.
package kd.sdk.sihc.soecadm.business.servicehelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    private ServiceFactory() {
    }

    /** One instance per class, created with its no-argument constructor on first use. */
    public static <T> T getService(Class<T> type) {
        Object service = SERVICES.get(type);
        if (service == null) {
            try {
                service = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create service " + type.getName(), e);
            }
            Object previous = SERVICES.putIfAbsent(type, service);
            service = previous == null ? service : previous;
        }
        return type.cast(service);
    }
}
