package unnamed;

/** Stand-in for Kotlin's Function3. */
public interface ie0 {
    Object c(Object a, Object b, Object c);
}
