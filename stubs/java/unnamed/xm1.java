package unnamed;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

/** Stand-in for Gson's TypeAdapter: b reads, c writes. */
public abstract class xm1 {
    public abstract Object b(zm0 reader) throws MalformedURLException, UnknownHostException, ns0;

    public abstract void c(hn0 writer, Object value) throws IOException;
}
