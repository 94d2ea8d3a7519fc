package unnamed;

/** Stand-in for a marker interface of the library that HasErrorCode extends. */
public interface de0 {
}
