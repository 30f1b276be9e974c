// Stand-in for the Kingdee Cosmic platform: intent-lock switch of the mutex service.
package kd.bos.form.operate;

/**
 * Intent locks are a deployment setting of the platform's mutex service; none is configured in the stand-in,
 * so they are reported as off (only MutexHelper's plain locks exist).
 */
public final class CoreMutexHelper {
    private CoreMutexHelper() {
    }

    public static boolean isOpenIntentLocks() {
        return false;
    }
}
