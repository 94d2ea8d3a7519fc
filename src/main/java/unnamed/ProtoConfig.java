package unnamed;

public final class ProtoConfig implements bz0 {
    public static final ProtoConfig INSTANCE = new ProtoConfig();

    static {
        Class<f22> cls = f22.class;
        c22 encoding = c22.DEFAULT;
        vu.C(vu.v(cls, new n12(1, encoding)));
        vu.C(vu.v(cls, new n12(2, encoding)));
        vu.C(vu.v(cls, new n12(3, encoding)));
        vu.C(vu.v(cls, new n12(4, encoding)));
        vu.C(vu.v(cls, new n12(5, encoding)));
        vu.C(vu.v(cls, new n12(6, encoding)));
        vu.C(vu.v(cls, new n12(7, encoding)));
    }

    @Override
    public final void encode(Object value, Object encoderContext) {
        // Always throws, for any value.
        throw vu.h(value);
    }
}
