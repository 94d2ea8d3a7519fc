package unnamed;

/** Stand-in for WorkManager's WorkSpec: worker class, expedited (q), quota policy (r), constraints (j). */
public final class cw1 {
    public final Class<?> workerClass;
    public boolean q;
    public n01 r;
    public ut j;

    public cw1(Class<?> workerClass) {
        this.workerClass = workerClass;
    }
}
