package unnamed;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function3;

public final class ResultHandler implements Function3<Object, Object, Object, Object> {
    public final Object value;
    public final we owner;
    public final oa1 target;

    public ResultHandler(Object value, we owner, oa1 target) {
        this.value = value;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final Object invoke(Object failure, Object argument, Object contextObject) {
        Throwable cause = (Throwable) failure;
        CoroutineContext context = (CoroutineContext) contextObject;
        pa0 marker = ye.l;
        Object element = this.value;
        // Skips the call when value is the ye.l marker. The cause and context are not used, and
        // Unit is always returned.
        if (element != marker) {
            so2.a(this.owner.V, element, this.target.U);
        }
        return Unit.INSTANCE;
    }
}
