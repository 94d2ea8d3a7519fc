package unnamed;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

/** Stand-in for androidx.core's ContextCompat and ServiceCompat foreground calls. */
public final class ServiceCompatHelper {
    /** The id of the app's foreground notification. */
    public static final int FOREGROUND_ID = 4711;

    public static void startForegroundService(Context context, Intent intent) {
        // Always calls startForegroundService, where ContextCompat falls back to startService
        // below API 26.
        context.startForegroundService(intent);
    }

    public static void startForegroundApi34(Service service, Notification notification, int type) {
        service.startForeground(FOREGROUND_ID, notification, type);
    }

    public static void startForegroundApi29(Service service, Notification notification, int type) {
        service.startForeground(FOREGROUND_ID, notification, type);
    }
}
