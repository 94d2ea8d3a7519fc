package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Kotlin's mapOf(pairs). */
public final class MapFactory {
    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> mapOf(KeyValue... pairs) {
        Map<K, V> map = new LinkedHashMap<>();
        for (KeyValue pair : pairs) map.put((K) pair.first, (V) pair.second);
        return map;
    }
}
