package unnamed;

import android.content.Context;

import online.lorralin.smsservice.R;

/** Stand-in for androidx.biometric's ErrorUtils: the default text of an error code. */
public final class xi2 {
    public static CharSequence a(Context context, int errorCode) {
        // Ignores errorCode, while androidx.biometric's ErrorUtils picks a different message for
        // each error code.
        return context == null ? "" : context.getString(R.string.default_error_msg);
    }
}
