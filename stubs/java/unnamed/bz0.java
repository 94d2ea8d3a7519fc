package unnamed;

/** Stand-in for the encoders library's ObjectEncoder. */
public interface bz0 {
    void encode(Object value, Object encoderContext);
}
