package unnamed;

/** Stand-in for concurrent-futures' Completer: its tag. */
public final class nf {
    public Object a;
}
