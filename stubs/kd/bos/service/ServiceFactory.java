// Stand-in for the Kingdee Cosmic platform: platform service lookup.
package kd.bos.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.InMemoryLogService;

public final class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    static {
        // Only ILogService is registered in this stub, so any other type throws KDBizException;
        // the platform's factory serves many more service types.
        SERVICES.put(ILogService.class, new InMemoryLogService());
    }

    private ServiceFactory() {
    }

    public static <T> T getService(Class<T> type) {
        Object service = SERVICES.get(type);
        if (service == null) {
            throw new KDBizException("platform service " + type.getName() + " is not available");
        }
        return type.cast(service);
    }
}
