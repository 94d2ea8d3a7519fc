package unnamed;

/** Stand-in for kotlinx.coroutines' internal Symbol: a named marker. */
public final class pa0 {
    public final String name;

    public pa0(String name) {
        this.name = name;
    }
}
