package unnamed;

/** Stand-in for WorkManager's OneTimeWorkRequest.Builder. */
public final class c01 extends pc1 {
    public c01(Class<?> workerClass, int kind) {
        super(new cw1(workerClass));
    }

    @Override
    public Object b() {
        return new d01(b);
    }
}
