package unnamed;

/** Stand-in for WorkManager's ExistingWorkPolicy. */
public enum r40 {
    APPEND_OR_REPLACE
}
