package unnamed;

/** Stand-in for androidx.lifecycle's Observer. */
public interface hz0 {
    void a(Object value);
}
