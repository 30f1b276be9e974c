/*
 * Implements the lock contract over the redis DLockManager. Each method first runs the interface
 * default for its null checks, then asks the manager for a DLock on the given path, description
 * and reentrancy flag and acts on it. A nested enum holds one shared instance.
 */
package kd.sihc.soebs.business.domain.lock.impl;

import kd.bos.dlock.DLock;
import kd.bos.dlock.DLockFactory;
import kd.bos.dlock.DLockManager;
import kd.bos.dlock.DLockType;
import kd.sihc.soebs.business.domain.lock.LockService;

public class RedisLockServiceImpl implements LockService {

    private DLockManager redisLockManger = DLockFactory.getDLockerManager(DLockType.redis);

    @Override
    public DLock getLock(String lockPath, String lockDesc, boolean isReentrant) {
        return this.redisLockManger.createLock(lockPath, lockDesc, isReentrant);
    }

    @Override
    public boolean tryLock(Long msTimeout, String lockPath, String lockDesc, boolean isReentrant) {
        // Called only for its argument checks; its false result is discarded.
        LockService.super.tryLock(msTimeout, lockPath, lockDesc, isReentrant);
        DLock lock = this.redisLockManger.createLock(lockPath, lockDesc, isReentrant);
        boolean hasLock = lock.tryLock(msTimeout);
        return hasLock;
    }

    @Override
    public void unLock(String lockPath, String lockDesc, boolean isReentrant) {
        LockService.super.unLock(lockPath, lockDesc, isReentrant);
        // Builds a fresh DLock for the path rather than reusing the object tryLock created, so
        // callers pass the same path, description and flag to both calls.
        DLock lock = this.redisLockManger.createLock(lockPath, lockDesc, isReentrant);
        lock.unlock();
    }

    public enum Singleton {
        INSTANCE;
        private final RedisLockServiceImpl instance;

        /**
         * The enum constant is constructed once when the enum is initialized, so getInstance
         * returns the same object every time.
         */
        Singleton() {
            this.instance = new RedisLockServiceImpl();
        }

        public RedisLockServiceImpl getInstance() {
            return instance;
        }
    }
}
