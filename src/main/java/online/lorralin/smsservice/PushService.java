/*
 * Runs as a foreground service around a daemon worker thread and turns JSON push payloads into
 * actions. A payload tagged as an SMS-gateway wakeup triggers a sync; any other payload becomes a
 * local notification. onStartCommand checks the "enabled" preference, goes foreground, and starts
 * the "ew-push" thread only if none is alive. onDestroy reverses this: it clears running,
 * disconnects the stored connection and interrupts the thread. The volatile fields are shared
 * between the main thread and other threads.
 */
package online.lorralin.smsservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.net.HttpURLConnection;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DispatchRunnable;
import unnamed.NotificationBuilder;
import unnamed.NotificationPublisher;
import unnamed.NotificationTextStyle;
import unnamed.ServiceCompatHelper;
import unnamed.SmsGatewayUtil;

/**
 * Service de premier plan à l'écoute des notifications push : réveille le pont SMS
 * ou affiche une notification locale.
 */
public final class PushService extends Service {

    /** Libellés lisibles des canaux (repli : nom technique). */
    public static final Map<String, String> CHANNEL_NAMES = MapsKt.mapOf(
            new Pair<>("orders", "Nouvelles commandes"),
            new Pair<>("delivery", "Livraisons"),
            new Pair<>("customers", "Réponses des clients"),
            new Pair<>("alerts", "Alertes"));

    /**
     * Set true before each new worker thread starts and cleared by onDestroy; volatile so other
     * threads see the change.
     */
    public volatile boolean running;
    public volatile Thread workerThread;
    /**
     * onDestroy disconnects whatever connection is stored here, so a read blocked on it can end.
     */
    public volatile HttpURLConnection connection;

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences prefs = getSharedPreferences("ew_push", MODE_PRIVATE);
        // When disabled, the service stops and asks not to be recreated.
        if (!prefs.getBoolean("enabled", false)) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // Passe au premier plan avant de lancer l'écoute.
        try {
            // Must happen promptly after a foreground-service start; if it is refused, the service
            // stops rather than run in the background.
            startForegroundNotification();
        } catch (Exception e) {
            Log.w("EwPush", "premier plan refusé : " + e.getClass().getSimpleName());
            stopSelf();
            return START_NOT_STICKY;
        }

        // Repeated start commands reuse a live worker instead of spawning a second one.
        if (workerThread == null || !workerThread.isAlive()) {
            running = true;
            Thread worker = new Thread(new DispatchRunnable(28, this), "ew-push");
            worker.setDaemon(true);
            worker.start();
            workerThread = worker;
        }

        // START_STICKY lets the system recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public final void onDestroy() {
        // Order matters: running is cleared first, then the connection is closed, then the thread
        // is interrupted.
        running = false;
        try {
            HttpURLConnection c = connection;
            if (c != null) c.disconnect();
        } catch (Exception ignored) {
        }
        Thread w = workerThread;
        if (w != null) w.interrupt();
        super.onDestroy();
    }

    // ─── routage des messages ─────────────────────────────────────────────────

    public final void handleMessage(String payload) throws JSONException {
        JSONObject env;
        try {
            env = new JSONObject(payload);
        } catch (Exception e) {
            return; // non-JSON : ignoré
        }
        // Only envelopes whose "event" is "message" are handled; all others are dropped.
        if (!Intrinsics.areEqual(env.optString("event"), "message")) return;

        String id = env.optString("id");
        // optString returns "" for a missing id, which becomes null here, so no "last_id" is
        // saved.
        if (id.length() <= 0) id = null;
        if (id != null) {
            getSharedPreferences("ew_push", MODE_PRIVATE)
                    .edit().putString("last_id", id).apply();
        }

        String message = env.optString("message");
        JSONObject inner;
        try {
            // The "message" field may itself be JSON. If it is not, a message "Hello" with title
            // "T" becomes {"title":"T","body":"Hello"}.
            inner = new JSONObject(message);
        } catch (Exception e) {
            // Corps brut : enveloppe avec titre et corps.
            inner = new JSONObject()
                    .put("title", env.optString("title"))
                    .put("body", message);
        }

        JSONObject data = inner.optJSONObject("data");
        if (data == null) data = new JSONObject();

        if (Intrinsics.areEqual(data.optString("ew"), "sms_gateway")) {
            // A gateway wakeup never shows a notification, and without a stored token it does
            // nothing.
            if (SmsGatewayUtil.hasToken(this)) SmsGatewayUtil.enqueueNowSync(this);
            return;
        }

        // Toute autre notification → notification locale.
        String channel = inner.optString("channel", "orders");
        // An unlisted channel such as "promo" falls back to "orders".
        if (!CHANNEL_NAMES.containsKey(channel)) channel = "orders"; // canal inconnu

        // Unlike id above, a missing value stays "" here rather than null.
        String envelopeId = env.optString("id");

        String title = inner.optString("title");

        String body = inner.optString("body");

        String orderId = data.optString("order_id");

        // For example, "delivery" gives the channel id "delivery_channel".
        String channelId = channel.concat("_channel");

        NotificationManager nm = getSystemService(NotificationManager.class);

        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel ch = nm.getNotificationChannel(channelId);
            // Created only once; an existing channel keeps its current settings.
            if (ch == null) {
                String label = CHANNEL_NAMES.get(channel);
                if (label == null) label = channel;

                // "alerts" → DEFAULT, sinon HIGH.
                int importance = channel.equals("alerts") ? NotificationManager.IMPORTANCE_DEFAULT
                        : NotificationManager.IMPORTANCE_HIGH;

                NotificationChannel fresh = new NotificationChannel(channelId, label, importance);
                nm.createNotificationChannel(fresh);
            }
        }

        // Without an envelope id, the current time makes each notification distinct; a repeated id
        // replaces the earlier notification.
        String base = envelopeId.length() == 0 ? title + body + System.currentTimeMillis() : envelopeId;
        // Masking with Integer.MAX_VALUE clears the sign bit, so a hash of -5 becomes 2147483643
        // and the id is never negative.
        int notifId = base.hashCode() & Integer.MAX_VALUE;

        Intent launchIntent = new Intent(this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("ew_order_id", orderId);

        // Using notifId as the request code keeps each notification's own extras, and
        // FLAG_UPDATE_CURRENT refreshes them when the code repeats.
        PendingIntent contentIntent = PendingIntent.getActivity(
                this, notifId, launchIntent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        int smallIcon = getApplicationInfo().icon;

        NotificationBuilder builder = new NotificationBuilder(this, channelId);
        builder.notification.icon = smallIcon;

        // An empty title falls back to "ecom-work".
        builder.contentTitle = NotificationBuilder.limitLength(title.length() == 0 ? "ecom-work" : title);

        builder.contentText = NotificationBuilder.limitLength(body);

        NotificationTextStyle big = new NotificationTextStyle(0);
        big.bigText = NotificationBuilder.limitLength(body);
        builder.setStyle(big);

        // Orders get the highest priority; every other channel gets high priority.
        builder.priority = channel.equals("orders") ? Notification.PRIORITY_MAX : Notification.PRIORITY_HIGH;
        builder.category = Notification.CATEGORY_MESSAGE;

        builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);

        builder.contentIntent = contentIntent;

        Notification notification = builder.build();

        try {
            // A SecurityException is swallowed, so the notification is silently dropped.
            new NotificationPublisher(this).notify(null, notifId, notification);
        } catch (SecurityException ignored) {
        }
    }

    public final void startForegroundNotification() {
        NotificationManager nm = getSystemService(NotificationManager.class);

        // Canal discret dédié au service de premier plan.
        if (Build.VERSION.SDK_INT >= 26) {
            // Minimal importance and no badge keep the persistent notification unobtrusive.
            if (nm.getNotificationChannel("push_link_channel") == null) {
                NotificationChannel ch = new NotificationChannel("push_link_channel",
                        "Connexion aux notifications",
                        NotificationManager.IMPORTANCE_MIN);
                ch.setDescription("Garde ecom-work à l'écoute des nouvelles commandes (peut être masquée)");
                ch.setShowBadge(false);
                nm.createNotificationChannel(ch);
            }
        }

        Intent launchIntent = new Intent(this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        // Uses a fixed request code of 0, separate from the per-message codes above.
        PendingIntent pending = PendingIntent.getActivity(
                this, 0, launchIntent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationBuilder builder = new NotificationBuilder(this, "push_link_channel");
        builder.notification.icon = android.R.drawable.stat_notify_sync_noanim;

        builder.contentTitle = NotificationBuilder.limitLength("ecom-work connecté");

        builder.contentText = NotificationBuilder.limitLength("Vous recevez les nouvelles commandes");

        builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
        builder.showWhen = false;
        builder.priority = Notification.PRIORITY_MIN;
        builder.contentIntent = pending;

        Notification notif = builder.build();

        // Type de service de premier plan précisé à partir d'Android 14.
        if (Build.VERSION.SDK_INT >= 34) {
            // From API 34 the foreground start must state a service type; remote messaging is used
            // here.
            ServiceCompatHelper.startForegroundApi34(this, notif, ServiceInfo.FOREGROUND_SERVICE_TYPE_REMOTE_MESSAGING);
        } else if (Build.VERSION.SDK_INT >= 29) {
            ServiceCompatHelper.startForegroundApi29(this, notif, 0);
        } else {
            // 4711 is the fixed id of this ongoing notification on older versions.
            startForeground(4711, notif);
        }
    }
}
