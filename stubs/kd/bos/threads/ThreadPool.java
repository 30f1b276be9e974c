// Stand-in for the Kingdee Cosmic platform: thread pool; a task runs at once on the calling thread.
package kd.bos.threads;

public class ThreadPool {

    public void execute(Runnable task) {
        ThreadPools.run(task);
    }
}
