package unnamed;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;

public final class TimestampTypeAdapter extends TypeAdapter<Timestamp> {
    public static final oe1 FACTORY = new oe1();
    public final TypeAdapter<Date> delegate;

    public TimestampTypeAdapter(TypeAdapter<Date> delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Timestamp read(JsonReader reader) throws IOException {
        // Reads a Date through the delegate and keeps its milliseconds in a Timestamp. Null stays
        // null.
        Date date = this.delegate.read(reader);
        if (date != null) {
            return new Timestamp(date.getTime());
        }
        return null;
    }

    @Override
    public final void write(JsonWriter writer, Timestamp value) throws IOException {
        // A value that is not a Timestamp throws ClassCastException.
        this.delegate.write(writer, value);
    }
}
