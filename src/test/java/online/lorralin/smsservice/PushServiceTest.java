/*
 * Robolectric tests of PushService and PushBootReceiver. They cover the foreground start with a
 * single link thread, reconnecting with since against a local Backend, and turning pushed
 * envelopes into notifications on their channels. They also cover waking the SMS gateway and the
 * start at boot. The "ew_push" preferences carry the state between them: the enabled flag decides
 * whether anything starts, and last_id holds the newest envelope handled.
 */
package online.lorralin.smsservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;

import online.lorralin.smsservice.host.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import unnamed.tv1;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("ew_push", 0);
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    /**
     * Builds one envelope line whose message is itself a string, so a JSON payload travels quoted
     * inside it as escaped text.
     */
    private static String push(String id, String message) {
        return "{\"id\":\"" + id + "\",\"event\":\"message\",\"message\":" + JSONObject.quote(message) + "}";
    }

    @Test
    public void startRunsOneLinkInTheForegroundUntilDestroyed() throws Exception {
        // Nothing listens on the free port, so the link only fails and retries; this test checks
        // the service lifecycle, not the stream.
        prefs.edit().putBoolean("enabled", true).putString("url", "http://127.0.0.1:" + Dart.freePort() + "/shop/json").commit();
        ServiceController<PushService> controller = Robolectric.buildService(PushService.class).create();
        PushService service = controller.get();
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
        assertEquals(4711, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("push_link_channel", shadowOf(service).getLastForegroundNotification().getChannelId());
        assertEquals(512, service.getForegroundServiceType());
        Thread link = service.workerThread;
        assertEquals("ew-push", link.getName());
        // A second start command keeps the same link thread rather than starting another one.
        service.onStartCommand(null, 0, 2);
        assertSame(link, service.workerThread);
        // Destroying the service must end the link thread within 5 s.
        controller.destroy();
        link.join(5000);
        assertFalse(link.isAlive());

        // With the flag off, the service stops itself and asks not to be restarted.
        prefs.edit().putBoolean("enabled", false).commit();
        PushService off = Robolectric.buildService(PushService.class).create().get();
        assertEquals(Service.START_NOT_STICKY, off.onStartCommand(null, 0, 1));
        assertTrue(shadowOf(off).isStoppedBySelf());
    }

    @Test
    public void linkReconnectsAndAsksForWhatCameAfterTheLastId() throws Exception {
        int port = Dart.freePort();
        prefs.edit().putBoolean("enabled", true).putString("url", "http://127.0.0.1:" + port + "/shop/json").commit();
        ServiceController<PushService> controller = Robolectric.buildService(PushService.class).create();
        controller.startCommand(0, 1);
        // Nothing listens yet: the link waits, then connects again.
        Backend backend = new Backend(port, "t1");
        try {
            // Two orders are published, and the first one's id is stored as last_id before the
            // link's next attempt, so the reconnect asks only for what came after it.
            String seen = new JSONObject(Dart.post(port, "/shop", "{\"title\":\"Vue\",\"body\":\"déjà\"}")).getString("id");
            Dart.post(port, "/shop", "{\"title\":\"Manquée\",\"body\":\"rejouée\"}");
            prefs.edit().putString("last_id", seen).commit();
            // Polls for up to 10 s, in 100 ms steps, while the link reconnects.
            for (int i = 0; i < 100 && shadowOf(notifications).size() < 2; i++) Thread.sleep(100);
            assertNotNull(controller.get().connection);
            assertEquals(2, shadowOf(notifications).size());
            // Notification ids are the envelope id's hashCode with the sign bit cleared; no
            // notification under the seen id means that envelope was not replayed.
            assertNull(shadowOf(notifications).getNotification(null, seen.hashCode() & Integer.MAX_VALUE));
        } finally {
            controller.destroy();
            backend.stop();
        }
    }

    @Test
    public void eachPushIsOneNotificationOnItsChannelThatOpensTheOrder() throws Exception {
        PushService service = Robolectric.buildService(PushService.class).create().get();
        service.handleMessage(push("a1", "{\"title\":\"Commande 12\",\"body\":\"3 articles\",\"data\":{\"order_id\":\"12\"}}"));
        // The same id a1 replaces the first notification, so one notification remains, showing the
        // later text 4 articles.
        service.handleMessage(push("a1", "{\"title\":\"Commande 12\",\"body\":\"4 articles\",\"data\":{\"order_id\":\"12\"}}"));
        assertEquals(1, shadowOf(notifications).size());
        Notification order = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("orders_channel", order.getChannelId());
        assertEquals("4 articles", order.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(2, order.priority);
        assertTrue((order.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent opens = shadowOf(order.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("12", opens.getStringExtra("ew_order_id"));
        assertEquals("Nouvelles commandes", notifications.getNotificationChannel("orders_channel").getName());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel("orders_channel").getImportance());

        // A message text that is not JSON still becomes a notification with the default title. An
        // unknown channel falls back to orders_channel, and alerts goes to alerts_channel at
        // priority 1. A whole line that is not JSON, or a keepalive, shows nothing, so a1 to a4
        // make four notifications.
        service.handleMessage(push("a2", "Sans titre"));
        service.handleMessage(push("a3", "{\"title\":\"Promo\",\"channel\":\"promo\"}"));
        service.handleMessage(push("a4", "{\"title\":\"Alerte\",\"channel\":\"alerts\"}"));
        service.handleMessage("pas du json");
        service.handleMessage("{\"id\":\"k1\",\"event\":\"keepalive\"}");
        assertEquals(4, shadowOf(notifications).size());
        Notification untitled = shadowOf(notifications).getNotification(null, "a2".hashCode() & Integer.MAX_VALUE);
        assertEquals("ecom-work", untitled.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(1, shadowOf(notifications).getNotification(null, "a4".hashCode()).priority);
        assertEquals("orders_channel", shadowOf(notifications).getNotification(null, "a3".hashCode()).getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, notifications.getNotificationChannel("alerts_channel").getImportance());
        // last_id holds a4, not k1, because the keepalive envelope is not recorded.
        assertEquals("a4", prefs.getString("last_id", null));
    }

    @Test
    public void aGatewayPushWakesThePairedGatewayAndShowsNothing() throws Exception {
        PushService service = Robolectric.buildService(PushService.class).create().get();
        String wake = push("w1", "{\"data\":{\"ew\":\"sms_gateway\"}}");
        tv1 work = tv1.a(app);
        // The wake checks run while holding the work object's monitor, as the sync test does
        // before awaitIdle sees the list emptied.
        synchronized (work) {
            service.handleMessage(wake);
            // Without a gateway token the wake enqueues nothing; with a token it enqueues one
            // immediate sync.
            assertTrue(work.works("ew_sms_gateway_now").isEmpty());
            app.getSharedPreferences("ew_sms_gateway", 0).edit().putString("token", "t1").commit();
            service.handleMessage(wake);
            assertEquals(1, work.works("ew_sms_gateway_now").size());
        }
        // A gateway wake shows no notification but still advances last_id.
        assertEquals(0, shadowOf(notifications).size());
        assertEquals("w1", prefs.getString("last_id", null));
    }

    @Test
    public void bootStartsTheServiceOnlyWhenEnabledAndNeverThrows() {
        PushBootReceiver receiver = new PushBootReceiver();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        receiver.onReceive(app, boot);
        assertNull(shadowOf(app).getNextStartedService());
        prefs.edit().putBoolean("enabled", true).commit();
        receiver.onReceive(app, boot);
        assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // This context's foreground start throws, and the test passes only if onReceive catches
        // the exception.
        receiver.onReceive(new ContextWrapper(app) {
            @Override
            public ComponentName startForegroundService(Intent service) {
                throw new IllegalStateException("arrière-plan");
            }
        }, boot);
    }
}
