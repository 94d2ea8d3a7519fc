package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/** Stand-in for androidx.core's NotificationManagerCompat: hands on to NotificationManager. */
public final class NotificationPublisher {
    public final NotificationManager manager;

    public NotificationPublisher(Context context) {
        manager = context.getSystemService(NotificationManager.class);
    }

    public void notify(String tag, int id, Notification notification) {
        manager.notify(tag, id, notification);
    }
}
