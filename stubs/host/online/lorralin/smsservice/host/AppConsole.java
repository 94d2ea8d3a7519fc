package online.lorralin.smsservice.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import online.lorralin.smsservice.MainActivity;
import online.lorralin.smsservice.PushService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import unnamed.ChannelResult;
import unnamed.DartBinaryMessenger;
import unnamed.tv1;

/**
 * The start (README), with Robolectric as the Android host: runs the backend stand-in and
 * MainActivity, and plays the Dart side from standard input. Arguments: port, token.
 */
public final class AppConsole {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("console.args", String.join(" ", args));
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static final class Session {
        private static final String END = new String("end");
        private final Application app = RuntimeEnvironment.getApplication();
        private final ShadowApplication system = shadowOf(app);
        private final List<Notification> shown = new ArrayList<>();
        private final Set<Notification> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        private ActivityController<MainActivity> activity;
        private ServiceController<PushService> service;
        private Backend backend;
        private int dartCalls;
        private int sms;
        private int reports;

        @Test
        public void run() throws Exception {
            String[] args = System.getProperty("console.args", "").trim().split("\\s+");
            int port = args[0].isEmpty() ? 8765 : Integer.parseInt(args[0]);
            backend = new Backend(port, args.length > 1 ? args[1] : "t1");
            System.out.println("backend: http://127.0.0.1:" + port);
            activity = Robolectric.buildActivity(MainActivity.class).setup();
            BlockingQueue<String> lines = new LinkedBlockingQueue<>();
            new Thread(() -> {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                    for (String line = in.readLine(); line != null; line = in.readLine()) lines.add(line);
                } catch (Exception ignored) {
                }
                lines.add(END);
            }, "stdin").start();
            for (String line = ""; line != END; line = lines.poll(100, TimeUnit.MILLISECONDS)) {
                if (line != null && !line.isBlank()) {
                    System.out.println("> " + line);
                    command(line.trim());
                }
                host();
            }
            tv1.a(app).awaitIdle(300000);
            Thread.sleep(500);
            host();
            if (service != null) service.destroy();
            backend.stop();
        }

        private void command(String line) throws Exception {
            String[] words = line.split(" ", 3);
            if (words[0].equals("tap")) {
                if (shown.isEmpty()) {
                    System.out.println("no notification");
                    return;
                }
                shown.get(shown.size() - 1).contentIntent.send();
                Intent opened = system.getNextStartedActivity();
                System.out.println("opens " + opened.getComponent().getShortClassName() + " " + opened.getExtras());
                activity.newIntent(opened);
            } else if (words[0].equals("grant") || words[0].equals("deny")) {
                boolean grant = words[0].equals("grant");
                if (grant) {
                    system.grantPermissions("android.permission.SEND_SMS");
                } else {
                    system.denyPermissions("android.permission.SEND_SMS");
                }
                ShadowActivity.PermissionsRequest request = shadowOf(activity.get()).getLastRequestedPermission();
                if (request != null) {
                    // The framework's own path for a permission result.
                    Intent result = new Intent()
                            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{grant ? 0 : -1});
                    shadowOf(activity.get()).internalCallDispatchActivityResult("@android:requestPermissions:",
                            request.requestCode, Activity.RESULT_OK, result);
                }
            } else {
                Object arguments = words.length > 2 ? new Gson().fromJson(words[2], Map.class) : null;
                messenger().send("lorralin/" + words[0], words.length > 1 ? words[1] : "", arguments, new ChannelResult() {
                    @Override
                    public void success(Object result) {
                        System.out.println("answer: " + new Gson().toJson(result));
                    }

                    @Override
                    public void notImplemented() {
                        System.out.println("answer: not implemented");
                    }
                });
            }
        }

        private DartBinaryMessenger messenger() {
            return activity.get().flutterEngine.dartExecutor.binaryMessenger;
        }

        /** The system's part: runs the service that the app starts or stops, and prints what happened. */
        private void host() {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent start = system.getNextStartedService(); start != null; start = system.getNextStartedService()) {
                if (service == null) service = Robolectric.buildService(PushService.class, start).create();
                service.withIntent(start).startCommand(0, 1);
            }
            boolean stopped = system.getNextStoppedService() != null;
            if (service != null && (stopped || shadowOf(service.get()).isStoppedBySelf())) {
                service.destroy();
                service = null;
            }
            for (Intent started = system.getNextStartedActivity(); started != null; started = system.getNextStartedActivity()) {
                System.out.println("starts " + started.getAction() + " " + started.getDataString());
            }
            List<String> toDart = messenger().toDart;
            for (; dartCalls < toDart.size(); dartCalls++) System.out.println("to Dart: " + toDart.get(dartCalls));
            List<Notification> posted = new ArrayList<>();
            for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
                if (seen.add(n)) posted.add(n);
            }
            posted.sort(Comparator.comparingLong(n -> n.when));
            for (Notification n : posted) {
                shown.add(n);
                System.out.println("notification [" + n.getChannelId() + "] " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
            for (; sms < RadioShadow.sent.size(); sms++) System.out.println("sms " + RadioShadow.sent.get(sms));
            for (; reports < backend.reports.size(); reports++) System.out.println("report " + backend.reports.get(reports));
        }
    }
}
