package unnamed;

/** Stand-in for WorkManager's OneTimeWorkRequest. */
public final class d01 {
    public final cw1 spec;

    public d01(cw1 spec) {
        this.spec = spec;
    }
}
