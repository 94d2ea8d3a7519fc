package unnamed;

/** Stand-in for a coroutines select clause owner: its coroutine context. */
public final class oa1 {
    public final zu U;

    public oa1(zu context) {
        U = context;
    }
}
