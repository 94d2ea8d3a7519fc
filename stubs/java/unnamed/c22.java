package unnamed;

/** Stand-in for the encoders library's integer encoding. */
public enum c22 {
    DEFAULT
}
