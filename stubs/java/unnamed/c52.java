package unnamed;

import java.io.Closeable;

/** Stand-in for Kotlin's closeFinally: closes, keeping the first throwable. */
public final class c52 {
    public static void a(Closeable closeable, Throwable cause) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Throwable t) {
            cause.addSuppressed(t);
        }
    }
}
