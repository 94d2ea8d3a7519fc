package unnamed;

import java.util.Collections;
import java.util.List;

/** Stand-in for Kotlin's listOf(element). */
public final class pq {
    public static <T> List<T> c(T element) {
        return Collections.singletonList(element);
    }
}
