package unnamed;

/** Stand-in for androidx.biometric's error message: code and text. */
public final class nd {
    public final int a;
    public final CharSequence b;

    public nd(int code, CharSequence message) {
        a = code;
        b = message;
    }
}
