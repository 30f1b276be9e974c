// Stand-in for the Kingdee Cosmic platform: distributed lock managers by lock type.
package kd.bos.dlock;

import java.util.EnumMap;
import java.util.Map;

public final class DLockFactory {

    private static final Map<DLockType, DLockManager> MANAGERS = new EnumMap<>(DLockType.class);

    private DLockFactory() {
    }

    public static synchronized DLockManager getDLockerManager(DLockType type) {
        return MANAGERS.computeIfAbsent(type, t -> new DLockManager());
    }
}
