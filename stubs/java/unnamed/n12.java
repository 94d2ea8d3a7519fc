package unnamed;

/** Stand-in for the encoders library's protobuf annotation value: a field tag and its encoding. */
public final class n12 implements f22 {
    public final int tag;
    public final c22 intEncoding;

    public n12(int tag, c22 intEncoding) {
        this.tag = tag;
        this.intEncoding = intEncoding;
    }
}
