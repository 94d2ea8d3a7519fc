package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** Stand-in for Kotlin's Charsets. */
public final class sp {
    public static final Charset a = StandardCharsets.UTF_8;
}
