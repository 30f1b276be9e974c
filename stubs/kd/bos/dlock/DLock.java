// Stand-in for the Kingdee Cosmic platform: distributed lock, here one in-JVM lock per key.
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * All DLock handles of one key share one lock, so any handle of the key can release it (as with a redis lock).
 */
public class DLock implements AutoCloseable {

    private static final Map<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();

    private final String key;
    private final boolean reentrant;
    private final ReentrantLock lock;
    private int holds;

    DLock(String key, boolean reentrant) {
        this.key = key;
        this.reentrant = reentrant;
        this.lock = LOCKS.computeIfAbsent(key, k -> new ReentrantLock());
    }

    public static DLock create(String key) {
        return new DLock(key, true);
    }

    public boolean tryLock(long timeoutMillis) {
        if (!reentrant && lock.isHeldByCurrentThread()) {
            return false;
        }
        try {
            if (!lock.tryLock(timeoutMillis, TimeUnit.MILLISECONDS)) {
                return false;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
        holds++;
        return true;
    }

    public void unlock() {
        if (!lock.isHeldByCurrentThread()) {
            throw new IllegalStateException("DLock " + key + " is not held by the current thread");
        }
        lock.unlock();
        if (holds > 0) {
            holds--;
        }
    }

    /** Releases what this handle still holds. */
    @Override
    public void close() {
        while (holds > 0 && lock.isHeldByCurrentThread()) {
            unlock();
        }
        holds = 0;
    }
}
