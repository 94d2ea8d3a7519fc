package unnamed;

/** Stand-in for androidx.biometric's PromptInfo: its negative button text. */
public final class be {
    public CharSequence f;
}
