package unnamed;

import kotlin.jvm.functions.Function1;

/** Stand-in for a coroutines channel: its undelivered-element callback. */
public final class we {
    public final Function1<Object, ?> V;

    public we(Function1<Object, ?> onUndeliveredElement) {
        V = onUndeliveredElement;
    }
}
