package unnamed;

import java.lang.ref.WeakReference;

/** Stand-in for concurrent-futures' SafeFuture: a weak reference to its completer. */
public final class qf {
    public final WeakReference<Object> U;

    public qf(Object completer) {
        U = new WeakReference<>(completer);
    }
}
