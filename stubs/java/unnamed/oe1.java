package unnamed;

/** Stand-in for the factory that Gson registers for java.sql.Timestamp. */
public final class oe1 {
}
