package androidx.work.impl.workers;

import androidx.work.Worker;

/** Stand-in for WorkManager's ConstraintTrackingWorker: runs the worker that it wraps. */
public final class ConstraintTrackingWorker {
    public final Worker delegate;

    public ConstraintTrackingWorker(Worker delegate) {
        this.delegate = delegate;
    }

    public static Object e(ConstraintTrackingWorker worker) {
        // Runs the delegate with no constraint check, unlike WorkManager's
        // ConstraintTrackingWorker.
        return worker.delegate.doWork();
    }
}
