package unnamed;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** Stand-in for Kotlin's Iterable.toSet(). */
public final class oq {
    public static <T> Set<T> F(Iterable<T> items) {
        Set<T> set = new LinkedHashSet<>();
        for (T item : items) set.add(item);
        return Collections.unmodifiableSet(set);
    }
}
