package unnamed;

import java.util.List;

/** Stand-in for WorkManager's WorkContinuationImpl: a() enqueues under the name (APPEND_OR_REPLACE). */
public final class nv1 {
    public final tv1 workManager;
    public final String name;
    public final List<d01> requests;

    public nv1(tv1 workManager, String name, r40 policy, List<d01> requests, int kind) {
        this.workManager = workManager;
        this.name = name;
        this.requests = requests;
    }

    public void a() {
        // The policy argument is ignored; tv1 always appends behind unfinished work of the name.
        for (d01 request : requests) workManager.enqueueUniqueWork(name, request);
    }
}
