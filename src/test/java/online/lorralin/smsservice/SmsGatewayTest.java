/*
 * Robolectric tests of the SMS gateway against a local Backend that accepts token t1. They cover
 * pairing through the configure, status and disconnect calls, and the pull cycle that sends queued
 * texts and reports each outcome. They also cover unpairing on a wrong token, retries on other
 * HTTP errors, the outcome of each part of a send, the immediate sync work and the worker's
 * foreground notification. Each test starts with a fresh backend and RadioShadow reset to succeed.
 */
package online.lorralin.smsservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.telephony.SmsManager;

import androidx.work.WorkerParameters;

import java.util.List;
import java.util.Map;

import online.lorralin.smsservice.host.Backend;
import online.lorralin.smsservice.host.RadioShadow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.SmsGatewayUtil;
import unnamed.WorkFailure;
import unnamed.WorkForegroundInfo;
import unnamed.WorkRetry;
import unnamed.WorkSuccess;
import unnamed.cw1;
import unnamed.kx0;
import unnamed.n01;
import unnamed.tv1;

@RunWith(RobolectricTestRunner.class)
public class SmsGatewayTest {
    private static final String SEND_SMS = "android.permission.SEND_SMS";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("ew_sms_gateway", 0);
    private Backend backend;
    private String base;

    @Before
    public void startBackend() throws Exception {
        int port = Dart.freePort();
        backend = new Backend(port, "t1");
        base = "http://127.0.0.1:" + port;
        RadioShadow.sent.clear();
        // Every sent part reports RESULT_OK until a test changes resultCode.
        RadioShadow.resultCode = Activity.RESULT_OK;
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private void pair(String token) {
        prefs.edit().putString("base", base).putString("token", token).commit();
    }

    /**
     * Puts one text on the backend queue; to and message go into the JSON unescaped, so they must
     * not contain a quote.
     */
    private void queue(String to, String message) throws Exception {
        Dart.post(Integer.parseInt(base.substring(base.lastIndexOf(':') + 1)), "/queue",
                "{\"to\":\"" + to + "\",\"message\":\"" + message + "\"}");
    }

    /**
     * Runs the worker once as attempt runAttemptCount and returns its result.
     */
    private static Object work(int runAttemptCount) {
        return new SmsGatewayWorker(RuntimeEnvironment.getApplication(), new WorkerParameters(runAttemptCount)).doWork();
    }

    @Test
    public void configurePairsAndRunsAtOnceStatusReportsAndDisconnectUnpairs() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dart.call(activity, "sms_gateway", "configure", "base", base, "token", "t1", "version", "2.1", "fcm", "f1");
        assertEquals(List.of(base, "t1", "2.1", "f1"), List.of(prefs.getString("base", ""),
                prefs.getString("token", ""), prefs.getString("ver", ""), prefs.getString("fcm", "")));
        tv1 work = tv1.a(app);
        assertEquals(1, work.works("ew_sms_gateway_periodic").size());
        // awaitIdle waits for the immediate sync that configure enqueued, which fills last_run;
        // permission is false because SEND_SMS was never granted.
        assertTrue(work.awaitIdle(10000));
        Map<?, ?> status = (Map<?, ?>) Dart.call(activity, "sms_gateway", "status").answer;
        assertEquals(true, status.get("paired"));
        assertEquals(false, status.get("permission"));
        assertEquals(0, status.get("sent"));
        assertFalse(((String) status.get("last_run")).isEmpty());
        assertEquals("", status.get("last_error"));

        Dart.call(activity, "sms_gateway", "disconnect");
        // Disconnect empties every gateway preference and cancels the periodic work, so status
        // then reports paired false.
        assertTrue(prefs.getAll().isEmpty());
        assertTrue(work.works("ew_sms_gateway_periodic").isEmpty());
        assertEquals(false, ((Map<?, ?>) Dart.call(activity, "sms_gateway", "status").answer).get("paired"));
    }

    @Test
    public void pullCycleSendsEachTextItMayAndReportsEach() throws Exception {
        pair("t1");
        shadowOf(app).grantPermissions(SEND_SMS);
        queue("+33600000001", "Votre commande est prête");
        queue("+33600000002", "Livraison demain");
        // Bonjour repeated 30 times is 240 characters, more than the 160 of a single text, so it
        // goes out in 2 parts of at most 153 characters each.
        queue("+33600000003", "Bonjour ".repeat(30));
        SmsGatewayUtil.runPullCycle(app);
        assertEquals(3, RadioShadow.sent.size());
        assertTrue(RadioShadow.sent.get(2).endsWith("[2 parties]"));
        for (int i = 0; i < 3; i++) {
            // Reports come back in queue order, sms1 to sms3, each marked sent with an empty
            // error.
            assertEquals("{\"id\":\"sms" + (i + 1) + "\",\"status\":\"sent\",\"error\":\"\"}", backend.reports.get(i));
        }
        assertEquals(3, prefs.getInt("sent", 0));

        shadowOf(app).denyPermissions(SEND_SMS);
        queue("+33600000004", "Refusé");
        // With SEND_SMS denied, the text is reported failed with the permission reason and counted
        // in failed. Nothing is sent, and last_error stays empty because the cycle itself
        // succeeded.
        SmsGatewayUtil.runPullCycle(app);
        assertEquals("{\"id\":\"sms4\",\"status\":\"failed\",\"error\":\"permission SMS refusée sur le téléphone\"}",
                backend.reports.get(3));
        assertEquals(1, prefs.getInt("failed", 0));
        assertEquals(3, RadioShadow.sent.size());
        assertEquals("", prefs.getString("last_error", null));
    }

    @Test
    public void wrongTokenUnpairsAndOtherStatusesFailUntilTheWorkerGivesUp() throws Exception {
        pair("wrong");
        tv1.a(app).enqueueUniquePeriodicWork("ew_sms_gateway_periodic", SmsGatewayWorker.class, 15);
        // A token the backend rejects unpairs the phone: token and base are removed, the periodic
        // work is cancelled and last_error explains what happened.
        SmsGatewayUtil.runPullCycle(app);
        assertFalse(SmsGatewayUtil.hasToken(app));
        assertNull(prefs.getString("base", null));
        assertTrue(tv1.a(app).works("ew_sms_gateway_periodic").isEmpty());
        assertEquals("Téléphone déconnecté de la boutique", prefs.getString("last_error", null));

        prefs.edit().putString("base", base + "/old").putString("token", "t1").commit();
        // A base under /old gets HTTP 404, so attempts 0 to 2 retry and attempt 3 gives up and
        // records the error; with the right base, even attempt 3 succeeds.
        for (int attempt = 0; attempt < 3; attempt++) assertTrue(work(attempt) instanceof WorkRetry);
        assertTrue(work(3) instanceof WorkFailure);
        assertEquals("RuntimeException HTTP 404", prefs.getString("last_error", null));
        pair("t1");
        assertTrue(work(3) instanceof WorkSuccess);
    }

    @Test
    public void sendSmsTakesItsOutcomeFromEachPartsSentIntent() {
        // Null means every part was sent; 400 characters take 3 parts of at most 153 characters
        // each.
        assertNull(SmsGatewayUtil.sendSms(app, "+33600000001", "Bonjour ".repeat(50)));
        assertTrue(RadioShadow.sent.get(0).endsWith("[3 parties]"));
        RadioShadow.resultCode = SmsManager.RESULT_ERROR_RADIO_OFF;
        assertEquals("réseau mobile coupé (mode avion ?)", SmsGatewayUtil.sendSms(app, "+33600000001", "Bonjour"));
        RadioShadow.resultCode = SmsManager.RESULT_ERROR_GENERIC_FAILURE;
        // Code 1 is not one of the named radio codes, so the generic text carries the number.
        assertEquals("échec de l'envoi (code 1)", SmsGatewayUtil.sendSms(app, "+33600000001", "Bonjour ".repeat(30)));
    }

    @Test
    public void syncNowIsOneExpeditedNetworkWorkUnderItsNameAndNeedsAToken() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tv1 work = tv1.a(app);
        synchronized (work) {
            Dart.call(activity, "sms_gateway", "syncNow");
            assertTrue(work.works("ew_sms_gateway_now").isEmpty());
            pair("t1");
            Dart.call(activity, "sms_gateway", "syncNow");
            Dart.call(activity, "sms_gateway", "syncNow");
            // With a token, each syncNow enqueues one more immediate sync, so two calls give two
            // entries while the monitor is held.
            List<tv1.Work> now = work.works("ew_sms_gateway_now");
            assertEquals(2, now.size());
            cw1 spec = now.get(1).request.spec;
            assertEquals(SmsGatewayWorker.class, spec.workerClass);
            // The request runs SmsGatewayWorker as expedited work with
            // RUN_AS_NON_EXPEDITED_WORK_REQUEST as its policy, and it needs a connected network.
            assertTrue(spec.q);
            assertEquals(n01.RUN_AS_NON_EXPEDITED_WORK_REQUEST, spec.r);
            assertEquals(kx0.CONNECTED, spec.j.requiredNetworkType);
        }
        assertTrue(work.awaitIdle(10000));
        // Once run, the immediate work leaves the list.
        assertTrue(work.works("ew_sms_gateway_now").isEmpty());
    }

    @Test
    public void workerForegroundInfoIsTheGatewayNotification() {
        WorkForegroundInfo info = new SmsGatewayWorker(app, new WorkerParameters(0)).getForegroundInfo();
        // The worker's foreground notification uses id 4711, the same id as PushService's
        // foreground notification, on a channel of minimum importance.
        assertEquals(4711, info.notificationId);
        assertEquals("sms_gateway_channel", info.notification.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_MIN,
                app.getSystemService(NotificationManager.class).getNotificationChannel("sms_gateway_channel").getImportance());
    }
}
