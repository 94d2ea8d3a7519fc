package unnamed;

/** Stand-in for a protobuf field annotation type of the encoders library. */
public interface c02 {
}
