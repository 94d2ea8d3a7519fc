package unnamed;

/** Stand-in for kotlinx.coroutines' channel markers. */
public final class ye {
    public static final pa0 l = new pa0("NO_RECEIVE_RESULT");
}
