package unnamed;

/** Stand-in for the encoders library's protobuf annotation value: a field tag and its encoding. */
public final class oz1 implements c02 {
    public final int tag;
    public final a02 intEncoding;

    public oz1(int tag, a02 intEncoding) {
        this.tag = tag;
        this.intEncoding = intEncoding;
    }
}
