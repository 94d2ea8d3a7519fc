package unnamed;

/** Stand-in for Kotlin's Ref.ObjectRef. */
public final class u51 {
    public Object U;
}
