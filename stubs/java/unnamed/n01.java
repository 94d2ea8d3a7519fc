package unnamed;

/** Stand-in for WorkManager's OutOfQuotaPolicy. */
public enum n01 {
    RUN_AS_NON_EXPEDITED_WORK_REQUEST
}
