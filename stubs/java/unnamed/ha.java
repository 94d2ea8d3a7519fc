package unnamed;

/** Stand-in for the prompt's failure forward (kind 1): tells the client an attempt failed. */
public final class ha implements Runnable {
    public final wd fragment;

    public ha(int kind, wd fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.calls.add("failed");
    }
}
