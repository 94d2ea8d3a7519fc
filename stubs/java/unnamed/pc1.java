package unnamed;

/** Stand-in for WorkManager's WorkRequest.Builder: its spec (b), and build (b()). */
public abstract class pc1 {
    public final cw1 b;

    protected pc1(cw1 spec) {
        b = spec;
    }

    public abstract Object b();
}
