package unnamed;

/** Stand-in for WorkManager's Data. */
public final class WorkData {
    public static final WorkData EMPTY = new WorkData();
}
