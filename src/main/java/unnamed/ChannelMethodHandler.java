/*
 * Answers method calls from Dart for two channels, and kind picks which command set applies. Push
 * calls start or stop PushService and hand over state that MainActivity holds. Gateway calls store
 * pairing settings and schedule the gateway work. Settings go to the private preference files
 * "ew_push" and "ew_sms_gateway". Each branch answers its result once before it returns, except a
 * permission request that is still open, whose result MainActivity keeps and answers later.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import online.lorralin.smsservice.MainActivity;
import online.lorralin.smsservice.PushService;
import online.lorralin.smsservice.SmsGatewayWorker;

/**
 * Appels de Dart : kind 0 sur lorralin/push, kind 1 sur lorralin/sms_gateway.
 */
public final class ChannelMethodHandler implements PlatformChannel.MethodCallHandler {
    public final MainActivity activity;
    /**
     * 0 picks the push commands; any other value, not only 1, picks the gateway commands.
     */
    public final int kind;

    public ChannelMethodHandler(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onMethodCall(String method, Object arguments, ChannelResult result) {
        Context ctx = activity.getApplicationContext();
        if (kind == 0) {
            onPushCall(ctx, method, arguments, result);
        } else {
            onGatewayCall(ctx, method, arguments, result);
        }
    }

    private void onPushCall(Context ctx, String method, Object arguments, ChannelResult result) {
        Intent service = new Intent(ctx, PushService.class);
        switch (method) {
            case "start":
                // The push link reads the URL on each connection; PushService and
                // PushBootReceiver check the flag.
                ctx.getSharedPreferences("ew_push", Context.MODE_PRIVATE).edit()
                        .putString("url", argument(arguments, "url"))
                        .putBoolean("enabled", true)
                        .apply();
                // apply() updates the in-memory preferences at once, so the PushService started
                // here already reads the new URL and flag; only the disk write is deferred.
                ServiceCompatHelper.startForegroundService(ctx, service);
                result.success(null);
                return;
            case "stop":
                // The cleared flag is what keeps the service down after a reboot, since the boot
                // receiver starts it whenever the flag is set.
                ctx.getSharedPreferences("ew_push", Context.MODE_PRIVATE).edit().putBoolean("enabled", false).apply();
                ctx.stopService(service);
                result.success(null);
                return;
            case "pendingOrder":
                // The order opened before Dart was listening, answered once.
                String orderId = activity.pendingOrderId;
                // After order 8 arrived while no channel was there, the first call answers "8" and
                // every later one answers null.
                activity.pendingOrderId = null;
                result.success(orderId);
                return;
            case "batteryExemption":
                activity.requestBatteryOptimizationExemption();
                result.success(null);
                return;
            default:
                result.notImplemented();
        }
    }

    private void onGatewayCall(Context ctx, String method, Object arguments, ChannelResult result) {
        switch (method) {
            case "configure":
                // An empty token is stored too: the phone then stays unpaired.
                ctx.getSharedPreferences("ew_sms_gateway", Context.MODE_PRIVATE).edit()
                        .putString("base", argument(arguments, "base"))
                        .putString("token", argument(arguments, "token"))
                        .putString("ver", argument(arguments, "version"))
                        .putString("fcm", argument(arguments, "fcm"))
                        .apply();
                // This is scheduled even with an empty token; the immediate sync then enqueues
                // nothing, as the tests show that syncNow adds no work until a token is stored.
                tv1.a(ctx).enqueueUniquePeriodicWork("ew_sms_gateway_periodic", SmsGatewayWorker.class, 15);
                SmsGatewayUtil.enqueueNowSync(ctx);
                result.success(null);
                return;
            case "status":
                SharedPreferences prefs = ctx.getSharedPreferences("ew_sms_gateway", Context.MODE_PRIVATE);
                // Unset counters read 0 and unset texts read "", so a gateway that never ran
                // answers zero counts with empty last_run and last_error.
                result.success(MapsKt.mapOf(
                        new Pair<>("paired", SmsGatewayUtil.hasToken(ctx)),
                        new Pair<>("permission", SmsGatewayUtil.hasSmsPermission(ctx)),
                        new Pair<>("sent", prefs.getInt("sent", 0)),
                        new Pair<>("failed", prefs.getInt("failed", 0)),
                        new Pair<>("last_run", prefs.getString("last_run", "")),
                        new Pair<>("last_error", prefs.getString("last_error", ""))));
                return;
            case "requestPermission":
                if (SmsGatewayUtil.hasSmsPermission(ctx)) {
                    result.success(true);
                    return;
                }
                // MainActivity.onRequestPermissionsResult answers it.
                activity.pushCallback = result;
                activity.requestPermissions(new String[]{Manifest.permission.SEND_SMS}, activity.permissionRequestCode);
                return;
            case "syncNow":
                SmsGatewayUtil.enqueueNowSync(ctx);
                result.success(null);
                return;
            case "disconnect":
                // Besides cancelling the work, this empties the gateway preferences, as the tests
                // show, so status then answers paired false.
                SmsGatewayUtil.cancelWorkers(ctx);
                result.success(null);
                return;
            default:
                result.notImplemented();
        }
    }

    /**
     * Gives "" for arguments that are not a Map, for absent keys and for null values, and the
     * toString of anything else, so a number 2 is stored as "2" and a stored value is never null.
     */
    private static String argument(Object arguments, String key) {
        Object value = arguments instanceof Map ? ((Map<?, ?>) arguments).get(key) : null;
        return value == null ? "" : value.toString();
    }
}
