/*
 * Defines a path-keyed lock contract whose default methods only check that arguments are non-null
 * and then return null, return false or do nothing, so implementations override them and call
 * these defaults for the checks.
 */
package kd.sihc.soebs.business.domain.lock;

import kd.bos.dlock.DLock;

import org.apache.http.util.Asserts;

public interface LockService {

	default DLock getLock(String lockPath, String lockDesc, boolean isReentrant) {
		Asserts.notNull(lockPath, "lockPath");
		return null;
	}

	default boolean tryLock(Long msTimeout, String lockPath, String lockDesc, boolean isReentrant) {
		Asserts.notNull(msTimeout, "msTimeout");
		Asserts.notNull(lockPath, "lockPath");
		return false;
	}

	default void unLock(String lockPath, String lockDesc, boolean isReentrant) {
		Asserts.notNull(lockPath, "lockPath");
	}

	default boolean tryLock() {
		return false;
	}
}
