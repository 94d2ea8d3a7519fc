package unnamed;

import java.util.concurrent.Executor;

/** Stand-in for androidx.biometric's BiometricViewModel: the prompt's state. */
public final class ge {
    public bw0 r;
    public bw0 u;
    public bw0 x;
    public Executor d;
    public be f;
    public CharSequence k;
    public int l;
    public boolean n;
    public boolean w;
    public int authenticators;
    /** The pending error or help event; d(null) marks it handled. */
    public Object event;
    public boolean lockout;

    public static void h(bw0 holder, Object value) {
        holder.value = value;
    }

    public int c() {
        return authenticators;
    }

    public void d(Object value) {
        event = value;
    }

    public void g(boolean value) {
        lockout = value;
    }
}
