package unnamed;

/** Stand-in for WorkManager's Result.failure(). */
public final class WorkFailure extends WorkResult {
}
