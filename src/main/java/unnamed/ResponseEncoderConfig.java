package unnamed;

public final class ResponseEncoderConfig implements bz0 {
    public static final ResponseEncoderConfig INSTANCE = new ResponseEncoderConfig();

    static {
        Class<c02> cls = c02.class;
        a02 encoding = a02.DEFAULT;
        vu.C(vu.u(cls, new oz1(1, encoding)));
        vu.C(vu.u(cls, new oz1(2, encoding)));
        vu.C(vu.u(cls, new oz1(3, encoding)));
        vu.C(vu.u(cls, new oz1(4, encoding)));
        vu.C(vu.u(cls, new oz1(5, encoding)));
    }

    @Override
    public final void encode(Object value, Object encoderContext) {
        // Always throws, for any value.
        throw vu.h(value);
    }
}
