/*
 * Robolectric tests of MainActivity and its channel handler. They cover the secure window and the
 * order taken from the launch intent, and the engine's plugin and channel setup. They also cover
 * delivery of opened orders, the SMS permission round trip, the battery exemption screens, and the
 * push start and stop commands. Each is driven through Dart.call the way Dart would call it.
 */
package online.lorralin.smsservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.view.WindowManager;

import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowResolveInfo;

import unnamed.FlutterEngineInstance;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String SEND_SMS = "android.permission.SEND_SMS";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() takes the activity through create, start and resume; a null orderId launches without
     * the ew_order_id extra.
     */
    private static ActivityController<MainActivity> launch(String orderId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (orderId != null) intent.putExtra("ew_order_id", orderId);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    @Test
    public void launchIsSecureAndKeepsTheOrderOfItsIntent() {
        MainActivity activity = launch("42").get();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertEquals("42", activity.pendingOrderId);
        // An empty order id counts as no order.
        assertNull(launch("").get().pendingOrderId);
    }

    @Test
    public void engineGetsThePluginsUnlessTheHostGaveItAndBothChannels() {
        MainActivity activity = launch(null).get();
        assertEquals(1, activity.flutterEngine.pluginRegistrations);
        assertEquals(Set.of("lorralin/push", "lorralin/sms_gateway"),
                activity.flutterEngine.dartExecutor.binaryMessenger.handlers.keySet());
        // When the engine comes from the host, configureFlutterEngine must not register plugins
        // again. This holds whether the fragment is reached through the field or through its tag,
        // so two calls still leave the count at 0.
        activity.flutterFragment.delegate.isFlutterEngineFromHost = true;
        FlutterEngineInstance hosted = new FlutterEngineInstance();
        activity.configureFlutterEngine(hosted);
        // Without the field, the fragment is found by its tag.
        activity.flutterFragment = null;
        activity.configureFlutterEngine(hosted);
        assertEquals(0, hosted.pluginRegistrations);
    }

    @Test
    public void anOpenedOrderGoesToDartOrWaitsForIt() {
        ActivityController<MainActivity> controller = launch(null);
        MainActivity activity = controller.get();
        controller.newIntent(new Intent().putExtra("ew_order_id", "7"));
        // With the channel present the order goes straight to Dart as openOrder; toDart records
        // the channel, the method and the argument.
        assertEquals(List.of("lorralin/push openOrder 7"), activity.flutterEngine.dartExecutor.binaryMessenger.toDart);
        // Without a channel the order is kept for pendingOrder instead, and the later empty id
        // does not replace 8.
        activity.flutterChannel = null;
        controller.newIntent(new Intent().putExtra("ew_order_id", "8"));
        controller.newIntent(new Intent().putExtra("ew_order_id", ""));
        assertEquals("8", Dart.call(activity, "push", "pendingOrder").answer);
        assertNull(Dart.call(activity, "push", "pendingOrder").answer);
    }

    @Test
    public void smsPermissionIsAskedThenAnsweredOnceWithItsState() {
        MainActivity activity = launch(null).get();
        Dart asked = Dart.call(activity, "sms_gateway", "requestPermission");
        assertEquals(4712, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Request code 1 is not the activity's code, so the pending Dart call stays unanswered.
        activity.onRequestPermissionsResult(1, new String[]{SEND_SMS}, new int[]{0});
        assertEquals("unanswered", asked.answer);
        shadowOf(app).grantPermissions(SEND_SMS);
        // The answer follows the real permission state, not the grant array: -1 here is a denial,
        // yet the granted permission makes the answer true.
        activity.onRequestPermissionsResult(4712, new String[]{SEND_SMS}, new int[]{-1});
        assertEquals(true, asked.answer);
        assertNull(activity.pushCallback);
        assertEquals(true, Dart.call(activity, "sms_gateway", "requestPermission").answer);
    }

    @Test
    public void batteryExemptionIsAskedOnlyWhenNeededWithItsFallback() {
        MainActivity activity = launch(null).get();
        Dart.call(activity, "push", "batteryExemption");
        // While the app is not yet exempt, the first call opens the exemption request for this
        // package.
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", asked.getAction());
        assertEquals("package:online.lorralin.smsservice", asked.getDataString());

        // checkActivities(true) makes starting an activity that nothing handles fail, so nothing
        // starts until the fallback settings screen can be resolved, and that screen is then
        // opened instead.
        shadowOf(app).checkActivities(true);
        Dart.call(activity, "push", "batteryExemption");
        assertNull(shadowOf(app).getNextStartedActivity());
        Intent fallback = new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(fallback,
                ShadowResolveInfo.newResolveInfo("Batterie", "com.android.settings"));
        Dart.call(activity, "push", "batteryExemption");
        assertEquals(fallback.getAction(), shadowOf(app).getNextStartedActivity().getAction());

        // Once the app ignores battery optimizations, no screen is opened at all.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        Dart.call(activity, "push", "batteryExemption");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pushStartAndStopDriveTheServiceAndOtherCallsAreNotImplemented() {
        MainActivity activity = launch(null).get();
        SharedPreferences push = app.getSharedPreferences("ew_push", 0);
        Dart.call(activity, "push", "start", "url", "http://127.0.0.1:1/shop/json");
        assertEquals("http://127.0.0.1:1/shop/json", push.getString("url", null));
        assertTrue(push.getBoolean("enabled", false));
        assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Dart.call(activity, "push", "stop");
        assertFalse(push.getBoolean("enabled", true));
        assertNotNull(shadowOf(app).getNextStoppedService());
        // Each channel knows only its own methods, so start on the gateway channel and configure
        // on the push channel are not implemented.
        assertEquals("not implemented", Dart.call(activity, "push", "configure").answer);
        assertEquals("not implemented", Dart.call(activity, "sms_gateway", "start").answer);
    }
}
