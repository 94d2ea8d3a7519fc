package unnamed;

/** Stand-in for the prompt's delayed error report (kind 1): sends the error and dismisses. */
public final class od implements Runnable {
    public final wd fragment;
    public final int code;
    public final CharSequence message;

    public od(wd fragment, int code, CharSequence message, int kind) {
        this.fragment = fragment;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        fragment.Y(code, message);
    }
}
