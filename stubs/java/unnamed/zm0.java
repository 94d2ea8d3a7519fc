package unnamed;

import com.google.gson.stream.JsonReader;
import java.io.Reader;

/** Gson's JsonReader under its short name. */
public final class zm0 extends JsonReader {
    public zm0(Reader in) {
        super(in);
    }
}
