package unnamed;

/** Stand-in for WorkManager's operation bodies; kind 2 cancels the unique work of a name. */
public final class uc implements Runnable {
    public final int kind;
    public final String name;
    public final tv1 workManager;

    public uc(int kind, String name, tv1 workManager) {
        this.kind = kind;
        this.name = name;
        this.workManager = workManager;
    }

    @Override
    public void run() {
        if (kind == 2) workManager.cancelUniqueWork(name);
    }
}
