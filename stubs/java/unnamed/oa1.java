package unnamed;

import kotlin.coroutines.CoroutineContext;

/** Stand-in for a coroutines select clause owner: its coroutine context. */
public final class oa1 {
    public final CoroutineContext U;

    public oa1(CoroutineContext context) {
        U = context;
    }
}
