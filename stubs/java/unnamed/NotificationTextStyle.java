package unnamed;

/** Stand-in for androidx.core's NotificationCompat.BigTextStyle (kind 0). */
public final class NotificationTextStyle {
    /**
     * Not passed through limitLength here, unlike NotificationCompat.BigTextStyle.bigText, which
     * cuts it.
     */
    public CharSequence bigText;

    public NotificationTextStyle(int kind) {
    }
}
