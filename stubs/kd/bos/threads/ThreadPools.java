// Stand-in for the Kingdee Cosmic platform: thread pools; tasks run at once on the calling thread.
package kd.bos.threads;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * As on the platform the submitter does not see a task's failure: it is logged.
 */
public final class ThreadPools {

    private static final Log LOG = LogFactory.getLog(ThreadPools.class);

    private ThreadPools() {
    }

    public static void executeOnce(String name, Runnable task) {
        run(task);
    }

    public static ThreadPool newFixedThreadPool(String name, int size) {
        return new ThreadPool();
    }

    static void run(Runnable task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            LOG.error("background task failed", e);
        }
    }
}
