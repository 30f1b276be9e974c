// Stand-in for the Kingdee Cosmic platform: kind of distributed lock.
package kd.bos.dlock;

public enum DLockType {
    redis
}
