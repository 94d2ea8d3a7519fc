package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for compiler-generated helpers: the encoders' descriptor maps, errors. */
public final class vu {
    /** One property (annotation type → its value) of a field descriptor. */
    public static Map<Class<?>, Object> v(Class<?> type, Object property) {
        Map<Class<?>, Object> map = new HashMap<>();
        map.put(type, property);
        return map;
    }

    public static Map<Class<?>, Object> u(Class<?> type, Object property) {
        return v(type, property);
    }

    public static Map<Class<?>, Object> C(Map<Class<?>, Object> properties) {
        return Collections.unmodifiableMap(properties);
    }

    public static RuntimeException h(Object value) {
        return new IllegalArgumentException("no encoder for " + (value == null ? null : value.getClass().getName()));
    }
}
