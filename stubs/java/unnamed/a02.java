package unnamed;

/** Stand-in for the encoders library's integer encoding. */
public enum a02 {
    DEFAULT
}
