package unnamed;

/** Stand-in for WorkManager's launchOperation: runs the operation on the task executor. */
public final class wo2 {
    public static void a(vy2 tracer, String label, gb1 executor, Runnable operation) {
        // Ignores tracer and label and returns nothing, while WorkManager's launchOperation traces
        // the label and returns an Operation.
        executor.execute(operation);
    }
}
