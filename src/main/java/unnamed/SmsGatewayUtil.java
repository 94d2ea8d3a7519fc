package unnamed;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.SmsManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import online.lorralin.smsservice.SmsGatewayWorker;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Ref;
import kotlin.text.Charsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SmsGatewayUtil {
    /**
     * Starts at the current millis modulo 100000, for example 1234567890 gives 67890. Every
     * increment yields a fresh request code and action suffix.
     */
    public static final AtomicInteger requestCodes = new AtomicInteger((int) (System.currentTimeMillis() % 100000));

    // Clears the stored settings and cancels both the periodic and the one-off gateway work.
    public static void cancelWorkers(Context context) {
        // Removing token and base makes hasToken false and turns runPullCycle into a no-op until
        // they are stored again.
        context.getSharedPreferences("ew_sms_gateway", Context.MODE_PRIVATE).edit().clear().apply();
        tv1 periodicWork = tv1.a(context);
        vy2 periodicTracer = periodicWork.b.m;
        String periodicLabel = "CancelWorkByName_".concat("ew_sms_gateway_periodic");
        gb1 periodicExecutor = periodicWork.d.V;
        wo2.a(periodicTracer, periodicLabel, periodicExecutor, new uc(2, "ew_sms_gateway_periodic", periodicWork));
        tv1 nowWork = tv1.a(context);
        vy2 nowTracer = nowWork.b.m;
        String nowLabel = "CancelWorkByName_".concat("ew_sms_gateway_now");
        gb1 nowExecutor = nowWork.d.V;
        wo2.a(nowTracer, nowLabel, nowExecutor, new uc(2, "ew_sms_gateway_now", nowWork));
    }

    public static boolean hasToken(Context context) {
        String token = "";
        // A missing or null token counts as empty.
        String stored = context.getSharedPreferences("ew_sms_gateway", Context.MODE_PRIVATE).getString("token", token);
        if (stored != null) {
            token = stored;
        }
        if (token.length() > 0) {
            return true;
        }
        return false;
    }

    public static WorkForegroundInfo buildForegroundInfo(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. The channel is created once, with importance 1
        // (minimum).
        if (Build.VERSION.SDK_INT >= 26 && notificationManager.getNotificationChannel("sms_gateway_channel") == null) {
            notificationManager.createNotificationChannel(new NotificationChannel("sms_gateway_channel", "Envoi des SMS clients", NotificationManager.IMPORTANCE_MIN));
        }
        NotificationBuilder builder = new NotificationBuilder(context, "sms_gateway_channel");
        builder.notification.icon = android.R.drawable.stat_notify_chat;
        builder.contentTitle = NotificationBuilder.limitLength("Envoi des SMS clients…");
        builder.priority = Notification.PRIORITY_MIN;
        Notification notification = builder.build();
        return new WorkForegroundInfo(4711, notification, 0);
    }

    public static boolean hasSmsPermission(Context context) {
        return m5.b(context, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED;
    }

    // Enqueues an immediate run of the gateway worker once a network connection is available.
    public static void enqueueNowSync(Context context) {
        // Without a token nothing is enqueued.
        if (hasToken(context)) {
            pc1 requestBuilder = new c01(SmsGatewayWorker.class, 0);
            n01 outOfQuotaPolicy = n01.RUN_AS_NON_EXPEDITED_WORK_REQUEST;
            cw1 workSpec = requestBuilder.b;
            // Asks for expedited work. The policy lets it run as ordinary work when expedited
            // quota runs out.
            workSpec.q = true;
            workSpec.r = outOfQuotaPolicy;
            LinkedHashSet triggers = new LinkedHashSet<>();
            kx0 networkType = kx0.CONNECTED;
            dx0 networkRequest = new dx0(null);
            Set triggerSet = CollectionsKt.toSet(triggers);
            ut constraints = new ut(networkRequest, networkType, false, false, false, false, -1L, -1L, triggerSet);
            requestBuilder.b.j = constraints;
            d01 workRequest = (d01) requestBuilder.b();
            tv1 work = tv1.a(context);
            r40 existingWorkPolicy = r40.APPEND_OR_REPLACE;
            List requests = CollectionsKt.listOf(workRequest);
            // With the unique name and APPEND_OR_REPLACE, repeated calls chain onto the pending
            // run rather than starting runs in parallel.
            new nv1(work, "ew_sms_gateway_now", existingWorkPolicy, requests, 0).a();
        }
    }

    public static Pair<Integer, String> postJson(String url, String token, JSONObject payload) throws IOException {
        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
        try {
            httpURLConnection.setRequestMethod("POST");
            // A stalled server raises an exception after 15 s of connecting or 30 s of reading,
            // instead of blocking the worker.
            httpURLConnection.setConnectTimeout(15000);
            httpURLConnection.setReadTimeout(30000);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestProperty("Authorization", "Bearer ".concat(token));
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            httpURLConnection.setRequestProperty("User-Agent", "shop-sms-client/1 (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ')');
            OutputStream outputStream = httpURLConnection.getOutputStream();
            Charset charset;
            try {
                String json = payload.toString();
                // The same charset is reused below to read the response.
                charset = Charsets.UTF_8;
                byte[] bytes = json.getBytes(charset);
                outputStream.write(bytes);
            } catch (Throwable e) {
                CloseableKt.closeFinally(outputStream, e);
                throw e;
            }
            outputStream.close();
            int responseCode = httpURLConnection.getResponseCode();
            // Status 400 and above is read from the error stream, so error bodies are returned
            // too. If that stream is null, the body stays empty.
            InputStream inputStream = responseCode < 400 ? httpURLConnection.getInputStream() : httpURLConnection.getErrorStream();
            String responseBody = "";
            if (inputStream != null) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, charset), 8192);
                try {
                    StringWriter stringWriter = new StringWriter();
                    char[] buffer = new char[8192];
                    for (int read = bufferedReader.read(buffer); read >= 0; read = bufferedReader.read(buffer)) {
                        stringWriter.write(buffer, 0, read);
                    }
                    responseBody = stringWriter.toString();
                } catch (Throwable e) {
                    CloseableKt.closeFinally(bufferedReader, e);
                    throw e;
                }
                bufferedReader.close();
            }
            // No status check here. Callers act on the code.
            return new Pair<>(responseCode, responseBody);
        } finally {
            httpURLConnection.disconnect();
        }
    }

    // Pulls pending messages up to five times, sends them and reports each result.
    public static void runPullCycle(Context context) throws IOException, InterruptedException, JSONException {
        String failure;
        SharedPreferences sharedPreferences = context.getSharedPreferences("ew_sms_gateway", Context.MODE_PRIVATE);
        String empty = "";
        String base = sharedPreferences.getString("base", empty);
        if (base == null) {
            base = empty;
        }
        String token = sharedPreferences.getString("token", empty);
        if (token == null) {
            token = empty;
        }
        // Does nothing unless both base and token are set.
        if (base.length() != 0 && token.length() != 0) {
            sharedPreferences.edit().putString("last_run", Instant.now().toString()).apply();
            try {
                int pulls = 0;
                while (true) {
                    // At most 5 pulls per run. An empty pull ends the run early, and messages left
                    // after the fifth wait for the next run.
                    if (pulls < 5) {
                        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
                        // Property 4 is the battery capacity in percent.
                        JSONObject request = new JSONObject().put("battery", batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)).put("app_version", sharedPreferences.getString("ver", ""));
                        String fcmToken = sharedPreferences.getString("fcm", empty);
                        if (fcmToken != null) {
                            // An empty FCM token is left out of the request.
                            if (fcmToken.length() <= 0) {
                                fcmToken = null;
                            }
                            if (fcmToken != null) {
                                request.put("fcm_token", fcmToken);
                            }
                        }
                        Pair<Integer, String> response = postJson(base + "/api/sms-gateway/pull", token, request);
                        int statusCode = response.getFirst();
                        String responseBody = response.getSecond();
                        // 401 wipes the stored settings and cancels all gateway work, then keeps
                        // the reason in last_error.
                        if (statusCode == 401) {
                            cancelWorkers(context);
                            sharedPreferences.edit().putString("last_error", "Téléphone déconnecté de la boutique").apply();
                            return;
                        } else if (statusCode == 200) {
                            JSONArray messages = new JSONObject(responseBody).optJSONArray("messages");
                            if (messages == null) {
                                messages = new JSONArray();
                            }
                            if (messages.length() == 0) {
                                sharedPreferences.edit().putString("last_error", empty).apply();
                                return;
                            }
                            JSONArray results = new JSONArray();
                            int length = messages.length();
                            int index = 0;
                            while (index < length) {
                                JSONObject message = messages.getJSONObject(index);
                                // Permission is checked per message. Without it, each message is
                                // reported as failed with this text.
                                if (!hasSmsPermission(context)) {
                                    failure = "permission SMS refusée sur le téléphone";
                                } else {
                                    String to = message.getString("to");
                                    String text = message.getString("message");
                                    failure = sendSms(context, to, text);
                                }
                                JSONObject result = new JSONObject();
                                result.put("id", message.getString("id"));
                                result.put("status", failure == null ? "sent" : "failed");
                                results.put(result.put("error", failure == null ? empty : failure));
                                // Running totals kept in preferences under "sent" and "failed".
                                sharedPreferences.edit().putInt(failure == null ? "sent" : "failed", sharedPreferences.getInt(failure == null ? "sent" : "failed", 0) + 1).apply();
                                // Waits 1500 ms between messages, but not after the last one.
                                if (index < messages.length() - 1) {
                                    Thread.sleep(1500);
                                }
                                index++;
                            }
                            JSONObject report = new JSONObject().put("results", results);
                            // A report the server does not take ends the run through the catch below.
                            int reportStatus = postJson(base + "/api/sms-gateway/report", token, report).getFirst();
                            if (reportStatus / 100 != 2) {
                                throw new RuntimeException("HTTP " + reportStatus);
                            }
                            pulls++;
                        } else {
                            // Any other status ends the run through the catch below.
                            throw new RuntimeException("HTTP " + statusCode);
                        }
                    } else {
                        sharedPreferences.edit().putString("last_error", empty).apply();
                        return;
                    }
                }
            } catch (Exception e) {
                Log.w("SmsGateway", "relève échouée: " + e.getClass().getSimpleName());
                String errorMessage = e.getMessage();
                // Records the exception class name and message, then rethrows so the caller sees
                // the failure.
                sharedPreferences.edit().putString("last_error", e.getClass().getSimpleName().concat(errorMessage != null ? " ".concat(errorMessage) : empty)).apply();
                throw e;
            }
        }
    }

    // Returns null when every part was sent, otherwise a description of the failure.
    public static String sendSms(Context context, String destination, String text) {
        SmsManager smsManager;
        // From API 31 the manager comes from the system service. Earlier versions use getDefault.
        if (Build.VERSION.SDK_INT >= 31) {
            smsManager = context.getSystemService(SmsManager.class);
        } else {
            smsManager = SmsManager.getDefault();
        }
        ArrayList<String> parts = smsManager.divideMessage(text);
        // The latch count equals the number of parts, and one sent intent is built per part.
        CountDownLatch countDownLatch = new CountDownLatch(parts.size());
        Ref.ObjectRef<String> result = new Ref.ObjectRef<>();
        HandlerThread handlerThread = new HandlerThread("sms-sent");
        handlerThread.start();
        // A fresh action per call keeps late broadcasts from an earlier, timed-out send away from
        // this receiver.
        String action = "example.gateway.SMS_SENT." + requestCodes.incrementAndGet();
        SentReceiver sentReceiver = new SentReceiver(result, countDownLatch);
        // Broadcasts are handled on a separate thread, because this thread blocks on the latch.
        m5.i(context, sentReceiver, new IntentFilter(action), new Handler(handlerThread.getLooper()), Context.RECEIVER_NOT_EXPORTED);
        try {
            ArrayList<PendingIntent> sentIntents = new ArrayList<>();
            for (int i = 0; i < parts.size(); i++) {
                // Each part gets its own request code, so its PendingIntent is not merged with
                // another.
                sentIntents.add(PendingIntent.getBroadcast(context, requestCodes.incrementAndGet(), new Intent(action).setPackage(context.getPackageName()), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
            }
            if (parts.size() == 1) {
                smsManager.sendTextMessage(destination, null, text, sentIntents.get(0), null);
            } else {
                smsManager.sendMultipartTextMessage(destination, null, parts, sentIntents, null);
            }
            // Waits at most 90 s. On timeout, any outcome already recorded is returned, otherwise
            // the no-network text.
            boolean answered = countDownLatch.await(90, TimeUnit.SECONDS);
            String outcome = result.element;
            if (answered) {
                return outcome;
            }
            if (outcome == null) {
                outcome = "pas de réponse du réseau (SIM, crédit ?)";
            }
            return outcome;
        } catch (Exception e) {
            // Failures become a returned text instead of an exception.
            return "envoi impossible : " + e.getClass().getSimpleName();
        } finally {
            try {
                // Unregistering can throw. That is ignored so the handler thread still quits.
                context.unregisterReceiver(sentReceiver);
            } catch (Exception ignored) {
            }
            handlerThread.quitSafely();
        }
    }
}
