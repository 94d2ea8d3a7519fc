package androidx.work;

/** Stand-in for WorkManager's WorkerParameters: the run-attempt count. */
public final class WorkerParameters {
    public final int runAttemptCount;

    public WorkerParameters(int runAttemptCount) {
        this.runAttemptCount = runAttemptCount;
    }
}
