/*
 * Hands out one cached instance per service class, created reflectively through its no-argument
 * constructor the first time that class is requested.
 */
package kd.sihc.soebs.business.servicehelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 服务定位器：每个服务类缓存一个实例。
 * 构造时不持锁、不用 computeIfAbsent：服务的（静态）字段初始化会相互调用本方法，先构造再 putIfAbsent，取已存放的实例。
 */
public class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>(64);

    public static <T> T getService(Class<T> clazz) {
        Object service = SERVICES.get(clazz);
        if (service == null) {
            try {
                // Two threads, or a nested call made while constructing, may each build an
                // instance here; only the first one stored is kept, and every caller gets that one
                // back.
                service = clazz.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // A missing or failing no-arg constructor becomes an unchecked
                // IllegalStateException that carries the cause.
                throw new IllegalStateException("ServiceFactory cannot create " + clazz.getName(), e);
            }
            Object stored = SERVICES.putIfAbsent(clazz, service);
            if (stored != null) {
                service = stored;
            }
        }
        return clazz.cast(service);
    }
}
