package unnamed;

import com.google.gson.stream.JsonWriter;
import java.io.Writer;

/** Gson's JsonWriter under its short name. */
public final class hn0 extends JsonWriter {
    public hn0(Writer out) {
        super(out);
    }
}
