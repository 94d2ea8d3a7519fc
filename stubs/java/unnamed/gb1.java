package unnamed;

import java.util.concurrent.Executor;

/** Stand-in for WorkManager's serial task executor: runs each task in turn, under the manager's lock. */
public final class gb1 implements Executor {
    public final Object lock;

    public gb1(Object lock) {
        this.lock = lock;
    }

    @Override
    public void execute(Runnable task) {
        synchronized (lock) {
            // Runs inline on the caller's thread, unlike WorkManager's background serial executor.
            task.run();
        }
    }
}
