package unnamed;

/** Stand-in for androidx.core's NotificationCompat.BigTextStyle (kind 0). */
public final class NotificationTextStyle {
    public final int kind;
    public CharSequence bigText;

    public NotificationTextStyle(int kind) {
        this.kind = kind;
    }
}
