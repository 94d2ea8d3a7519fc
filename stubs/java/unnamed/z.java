package unnamed;

/** Stand-in for concurrent-futures' AbstractResolvableFuture: g() describes a pending future. */
public abstract class z {
    public abstract String g();
}
