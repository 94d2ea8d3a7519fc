package unnamed;

import com.google.gson.JsonParseException;

/** Gson's JsonParseException under a short name: a value that could not be read. */
public final class ns0 extends JsonParseException {
    public ns0(Throwable cause) {
        super(cause);
    }
}
