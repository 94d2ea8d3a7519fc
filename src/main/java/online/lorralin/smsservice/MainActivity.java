/*
 * Hosts the Flutter screen, opens two method channels on the engine's messenger, and passes order
 * ids from launch intents to Flutter. onCreate stores an incoming order id in pendingOrderId.
 * Later intents either call "openOrder" on the push channel or, before configureFlutterEngine has
 * run, store the id in the same field. A permission result with code 4712 answers the stored
 * pushCallback with the current SMS permission state. requestBatteryOptimizationExemption opens
 * system settings when the app is not yet exempt.
 */
package online.lorralin.smsservice;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.WindowManager;

import unnamed.ChannelResult;
import unnamed.DartBinaryMessenger;
import unnamed.FlutterEngineInstance;
import unnamed.FlutterHostActivity;
import unnamed.FlutterHostFragment;
import unnamed.PlatformChannel;
import unnamed.PluginRegistrant;
import unnamed.ChannelMethodHandler;
import unnamed.SmsGatewayUtil;

/**
 * Activité Flutter : canaux lorralin/push et lorralin/sms_gateway.
 */
public final class MainActivity extends FlutterHostActivity {

    public static final int DEFAULT_CODE = 0;

    /**
     * onRequestPermissionsResult only acts on requests made with this code; results for any other
     * code are passed to the superclass and otherwise ignored.
     */
    public final int permissionRequestCode = 4712;
    public String pendingOrderId;
    /**
     * Answered at most once, in onRequestPermissionsResult, and cleared right after.
     */
    public ChannelResult pushCallback;
    /**
     * Stays null until configureFlutterEngine runs; onNewIntent treats null as "Flutter not wired
     * yet".
     */
    public PlatformChannel flutterChannel;

    @Override
    public final void configureFlutterEngine(FlutterEngineInstance flutterEngine) {
        FlutterHostFragment fragment = this.flutterFragment;
        // Falls back to looking the fragment up by its tag when the field is not set.
        if (fragment == null) {
            fragment = (FlutterHostFragment) getSupportFragmentManager().findFragmentByTag("flutter_fragment");
        }
        // Plugins générés, sauf si le moteur a été fourni par l'hôte.
        if (fragment == null || !fragment.delegate.isFlutterEngineFromHost) {
            PluginRegistrant.registerGeneratedPlugins(flutterEngine);
        }

        DartBinaryMessenger messenger = flutterEngine.dartExecutor.binaryMessenger;

        // Kept in a field so onNewIntent can send calls to Dart later; the sms_gateway channel is
        // not kept.
        this.flutterChannel = new PlatformChannel(messenger, "lorralin/push");
        this.flutterChannel.setMethodCallHandler(new ChannelMethodHandler(this, 0));

        new PlatformChannel(messenger, "lorralin/sms_gateway").setMethodCallHandler(new ChannelMethodHandler(this, 1));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Empêche les captures d'écran de l'application.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
        );
        Intent intent = getIntent();
        // Reset first so a launch without the extra leaves no stale id; an empty string counts as
        // absent.
        this.pendingOrderId = null;
        if (intent != null) {
            String orderId = intent.getStringExtra("ew_order_id");
            if (orderId != null && orderId.length() > 0) {
                this.pendingOrderId = orderId;
            }
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Here the intent itself is not null-checked, unlike in onCreate.
        String orderId = intent.getStringExtra("ew_order_id");
        if (orderId != null) {
            String nonEmptyOrderId = null;
            if (orderId.length() > 0) nonEmptyOrderId = orderId;

            if (nonEmptyOrderId != null) {
                PlatformChannel channel = this.flutterChannel;
                // Tapping a notification for order "A12" while the engine is configured calls
                // openOrder("A12") with no result callback; before that, "A12" is stored instead.
                if (channel != null) {
                    channel.invokeMethod("openOrder", nonEmptyOrderId, null);
                } else {
                    this.pendingOrderId = nonEmptyOrderId;
                }
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == this.permissionRequestCode) {
            ChannelResult callback = this.pushCallback;
            if (callback != null) {
                callback.success(SmsGatewayUtil.hasSmsPermission(getApplicationContext()));
            }
            // Cleared even when no callback was set, so a repeated result with this code does
            // nothing.
            this.pushCallback = null;
        }
    }

    public final void requestBatteryOptimizationExemption() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // Already exempt: no settings screen is opened.
        if (pm.isIgnoringBatteryOptimizations(getPackageName())) return;

        try {
            Intent intent = new Intent(
                    "android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS",
                    Uri.parse("package:" + getPackageName())
            );
            startActivity(intent);
        } catch (Exception unused) {
            // Falls back to the general exemption list if the direct request cannot start; a
            // second failure is swallowed silently.
            try {
                startActivity(new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"));
            } catch (Exception unused2) {
            }
        }
    }
}
