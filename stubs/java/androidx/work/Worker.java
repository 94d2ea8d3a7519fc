package androidx.work;

import android.content.Context;

import unnamed.WorkForegroundInfo;
import unnamed.WorkResult;

/** Stand-in for WorkManager's Worker: the unit of work that the unnamed.tv1 stand-in runs. */
public abstract class Worker {
    private final Context context;
    private final WorkerParameters params;

    public Worker(Context context, WorkerParameters workerParams) {
        this.context = context;
        this.params = workerParams;
    }

    public final Context getApplicationContext() {
        return context.getApplicationContext();
    }

    public final int getRunAttemptCount() {
        return params.runAttemptCount;
    }

    public abstract WorkResult doWork();

    public WorkForegroundInfo getForegroundInfo() {
        throw new IllegalStateException("no foreground info");
    }
}
