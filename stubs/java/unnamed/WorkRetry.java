package unnamed;

/** Stand-in for WorkManager's Result.retry(). */
public final class WorkRetry extends WorkResult {
}
