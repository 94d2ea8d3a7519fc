package unnamed;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.proto.Protobuf;

public final class ResponseEncoderConfig implements ObjectEncoder<Object> {
    public static final ResponseEncoderConfig INSTANCE = new ResponseEncoderConfig();

    static {
        Class<Protobuf> cls = Protobuf.class;
        Protobuf.IntEncoding encoding = Protobuf.IntEncoding.DEFAULT;
        vu.C(vu.u(cls, new n12(1, encoding)));
        vu.C(vu.u(cls, new n12(2, encoding)));
        vu.C(vu.u(cls, new n12(3, encoding)));
        vu.C(vu.u(cls, new n12(4, encoding)));
        vu.C(vu.u(cls, new n12(5, encoding)));
    }

    @Override
    public final void encode(Object value, ObjectEncoderContext encoderContext) {
        // Always throws, for any value.
        throw vu.h(value);
    }
}
