package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Process;

/** Stand-in for androidx.core's ContextCompat: permission check and receiver registration. */
public final class m5 {
    public static int b(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static void i(Context context, BroadcastReceiver receiver, IntentFilter filter, Handler handler, int flags) {
        // Passes flags unchanged, where ContextCompat.registerReceiver adapts them to the API
        // level.
        context.registerReceiver(receiver, filter, null, handler, flags);
    }
}
