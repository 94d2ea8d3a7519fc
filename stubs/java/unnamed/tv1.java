package unnamed;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for WorkManager, small and working: runs each work's worker on one thread with its
 * attempt count, again after a 30 s doubling backoff on WorkRetry, and each period if periodic.
 * Work under a unique name waits behind, and fails with, unfinished work of that name
 * (APPEND_OR_REPLACE); cancel by name drops it. Constraints are not checked.
 */
public final class tv1 {
    private static tv1 instance;

    public final Context context;
    public final Configuration b = new Configuration();
    public final TaskExecutor d = new TaskExecutor(this);
    /** Unfinished works, in enqueue order. */
    private final List<Work> works = new ArrayList<>();
    private final ScheduledExecutorService runner = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "work-runner");
        thread.setDaemon(true);
        return thread;
    });
    private Work running;

    private tv1(Context context) {
        this.context = context;
    }

    public static synchronized tv1 a(Context context) {
        Context app = context.getApplicationContext();
        // A new application context replaces the instance and stops the old runner, where
        // WorkManager keeps one instance per process.
        if (instance == null || instance.context != app) {
            if (instance != null) instance.runner.shutdownNow();
            instance = new tv1(app);
        }
        return instance;
    }

    public static final class Configuration {
        public final vy2 m = new vy2();
    }

    public static final class TaskExecutor {
        public final gb1 V;

        TaskExecutor(Object lock) {
            V = new gb1(lock);
        }
    }

    public static final class Work {
        public final String name;
        public final Class<?> workerClass;
        public final d01 request;
        public final long periodMillis;
        public int attempt;
        Work next;
        ScheduledFuture<?> due;

        Work(String name, Class<?> workerClass, d01 request, long periodMillis) {
            this.name = name;
            this.workerClass = workerClass;
            this.request = request;
            this.periodMillis = periodMillis;
        }
    }

    public synchronized void enqueueUniqueWork(String name, d01 request) {
        Work work = new Work(name, request.spec.workerClass, request, 0);
        List<Work> same = works(name);
        works.add(work);
        if (same.isEmpty()) {
            schedule(work, 0);
        } else {
            same.get(same.size() - 1).next = work;
        }
    }

    /** Keeps the periodic work already under that name, if any. */
    public synchronized void enqueueUniquePeriodicWork(String name, Class<? extends Worker> workerClass, long periodMinutes) {
        if (!works(name).isEmpty()) return;
        Work work = new Work(name, workerClass, null, TimeUnit.MINUTES.toMillis(periodMinutes));
        works.add(work);
        // The first run waits one period and short periods are kept, where WorkManager runs
        // periodic work at once and raises periods below 15 minutes.
        schedule(work, work.periodMillis);
    }

    public synchronized void cancelUniqueWork(String name) {
        for (Work work : works(name)) {
            works.remove(work);
            // A running worker is not stopped, unlike in WorkManager; run() just drops its result
            // on finding the work gone.
            if (work.due != null) work.due.cancel(false);
        }
    }

    /** The unfinished works of a name, in enqueue order. */
    public synchronized List<Work> works(String name) {
        List<Work> same = new ArrayList<>();
        for (Work work : works) if (work.name.equals(name)) same.add(work);
        return same;
    }

    /** Waits until no work runs or is due now; false if that took longer than the timeout. */
    public boolean awaitIdle(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            if (isIdle()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    private synchronized boolean isIdle() {
        if (running != null) return false;
        for (Work work : works) {
            if (work.due != null && !work.due.isDone() && work.due.getDelay(TimeUnit.MILLISECONDS) <= 0) return false;
        }
        return true;
    }

    private void schedule(Work work, long delayMillis) {
        work.due = runner.schedule(() -> run(work), delayMillis, TimeUnit.MILLISECONDS);
    }

    private void run(Work work) {
        synchronized (this) {
            if (!works.contains(work)) return;
            running = work;
        }
        WorkResult result;
        try {
            Worker worker = (Worker) work.workerClass.getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(context, new WorkerParameters(work.attempt));
            result = worker.doWork();
        } catch (ReflectiveOperationException e) {
            result = new WorkFailure();
        }
        synchronized (this) {
            running = null;
            if (!works.contains(work)) return;
            if (result instanceof WorkRetry) {
                work.attempt++;
                // Delays go 30 s, 60 s, 120 s and stop growing at 30 s << 9 = 15,360 s, where
                // WorkManager's exponential backoff caps at five hours.
                schedule(work, 30000L << Math.min(work.attempt - 1, 9));
            } else if (work.periodMillis > 0) {
                work.attempt = 0;
                schedule(work, work.periodMillis);
            } else {
                finish(work, result instanceof WorkSuccess);
            }
        }
    }

    /** A failed work fails what waits behind it. */
    private void finish(Work work, boolean succeeded) {
        works.remove(work);
        if (work.next == null) return;
        if (succeeded) {
            schedule(work.next, 0);
        } else {
            finish(work.next, false);
        }
    }
}
