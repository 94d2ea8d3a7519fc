package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;

/** Stand-in for kotlinx.coroutines' callUndeliveredElement. */
public final class so2 {
    public static void a(Function1<Object, ?> onUndeliveredElement, Object element, CoroutineContext context) {
        // Ignores context and lets a throw escape, unlike kotlinx.coroutines.
        onUndeliveredElement.invoke(element);
    }
}
