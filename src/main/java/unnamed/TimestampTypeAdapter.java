package unnamed;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.Date;

public final class TimestampTypeAdapter extends xm1 {
    public static final oe1 FACTORY = new oe1();
    public final xm1 delegate;

    public TimestampTypeAdapter(xm1 delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Object b(zm0 reader) throws MalformedURLException, UnknownHostException, ns0 {
        // Reads a Date through the delegate and keeps its milliseconds in a Timestamp. Null stays
        // null.
        Date date = (Date) this.delegate.b(reader);
        if (date != null) {
            return new Timestamp(date.getTime());
        }
        return null;
    }

    @Override
    public final void c(hn0 writer, Object value) throws IOException {
        // A value that is not a Timestamp throws ClassCastException.
        this.delegate.c(writer, (Timestamp) value);
    }
}
