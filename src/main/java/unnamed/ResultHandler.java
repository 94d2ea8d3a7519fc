package unnamed;

public final class ResultHandler implements ie0 {
    public final Object value;
    public final we owner;
    public final oa1 target;

    public ResultHandler(Object value, we owner, oa1 target) {
        this.value = value;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final Object c(Object failure, Object argument, Object contextObject) {
        Throwable cause = (Throwable) failure;
        zu context = (zu) contextObject;
        pa0 marker = ye.l;
        Object element = this.value;
        // Skips the call when value is the ye.l marker. The cause and context are not used, and
        // vo1.a is always returned.
        if (element != marker) {
            so2.a(this.owner.V, element, this.target.U);
        }
        return vo1.a;
    }
}
