package unnamed;

/** Stand-in for androidx.biometric's AuthenticatorUtils.isDeviceCredentialAllowed. */
public final class r22 {
    public static boolean a(int authenticators) {
        return (authenticators & 32768) != 0;
    }
}
