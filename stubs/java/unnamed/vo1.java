package unnamed;

/** Stand-in for Kotlin's Unit. */
public final class vo1 {
    public static final kotlin.Unit a = kotlin.Unit.INSTANCE;
}
