// Stand-in for the Kingdee Cosmic platform: creates distributed locks of one kind.
package kd.bos.dlock;

public class DLockManager {

    public DLock createLock(String path, String description, boolean reentrant) {
        return new DLock(path, reentrant);
    }
}
