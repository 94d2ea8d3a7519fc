package unnamed;

import android.app.KeyguardManager;
import android.content.Context;

/** Stand-in for androidx.biometric's KeyguardUtils. */
public final class do0 {
    public static KeyguardManager a(Context context) {
        return context.getSystemService(KeyguardManager.class);
    }

    public static boolean b(KeyguardManager keyguardManager) {
        return keyguardManager.isDeviceSecure();
    }
}
