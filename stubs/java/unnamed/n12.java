package unnamed;

import com.google.firebase.encoders.proto.Protobuf;
import java.lang.annotation.Annotation;

/** Stand-in for the encoders library's private protobuf annotation value: a field tag and its encoding. */
public final class n12 implements Protobuf {
    public final int tag;
    public final Protobuf.IntEncoding intEncoding;

    public n12(int tag, Protobuf.IntEncoding intEncoding) {
        this.tag = tag;
        this.intEncoding = intEncoding;
    }

    @Override
    public int tag() {
        return tag;
    }

    @Override
    public Protobuf.IntEncoding intEncoding() {
        return intEncoding;
    }

    /**
     * Lacks the equals and hashCode by member values that the Annotation contract asks of
     * implementations.
     */
    @Override
    public Class<? extends Annotation> annotationType() {
        return Protobuf.class;
    }
}
