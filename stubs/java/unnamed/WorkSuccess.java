package unnamed;

/** Stand-in for WorkManager's Result.success(data). */
public final class WorkSuccess extends WorkResult {
    public final WorkData data;

    public WorkSuccess(WorkData data) {
        this.data = data;
    }
}
