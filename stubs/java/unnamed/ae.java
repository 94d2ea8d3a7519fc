package unnamed;

/** Stand-in for androidx.biometric's AuthenticationResult. */
public final class ae {
}
