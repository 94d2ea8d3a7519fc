/*
 * Runs thread bodies chosen by kind; only kind 28 does anything, which is running PushService's
 * push link. The link loop passes each line of a long-lived HTTP stream to the service. It keeps
 * the open connection in service.connection only while the connection is live. It retries after a
 * fixed pause until service.running is false or the thread is interrupted during the pause.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import online.lorralin.smsservice.PushService;

/**
 * Corps des fils de l'application ; kind 28 : la boucle du lien push de PushService.
 */
public final class DispatchRunnable implements Runnable {
    /** Pause before reconnecting once the stream ends or fails. */
    public static final long RECONNECT_DELAY_MS = 3000;

    public final int kind;
    public final Object target;

    public DispatchRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // For kind 28 the target must be a PushService; any other target throws ClassCastException
        // here.
        if (kind == 28) runPushLink((PushService) target);
    }

    // Reads the stream at the URL that Dart's "start" stored, one JSON envelope a line, while the
    // service runs. Each line goes to handleMessage; a closed or failed stream is reopened.
    public static void runPushLink(PushService service) {
        while (service.running) {
            HttpURLConnection connection = null;
            try {
                SharedPreferences prefs = service.getSharedPreferences("ew_push", Context.MODE_PRIVATE);
                String url = prefs.getString("url", "");
                // Asks for what was published after the last message seen.
                String lastId = prefs.getString("last_id", "");
                // A URL ending /shop/json with last_id a4 gets ?since=a4 appended, while a URL
                // that already holds ? gets &since=a4; both preferences are reread on every pass.
                if (lastId.length() > 0) {
                    url += (url.indexOf('?') < 0 ? "?" : "&") + "since=" + URLEncoder.encode(lastId, "UTF-8");
                }
                // An empty or malformed URL throws here and is handled like a failed stream: it is
                // logged, then retried after the pause.
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                // The server sends keepalive lines well within this.
                connection.setReadTimeout(90000);
                service.connection = connection;
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                // readLine returns null when the server ends the stream, and running is checked
                // before each further line, so reading stops as soon as the service stops.
                for (String line = reader.readLine(); line != null && service.running; line = reader.readLine()) {
                    service.handleMessage(line);
                }
            } catch (Exception e) {
                Log.w("EwPush", "lien push coupé : " + e.getClass().getSimpleName());
            } finally {
                // This runs on success and on failure alike, so service.connection never refers to
                // a closed connection after a pass.
                if (connection != null) connection.disconnect();
                service.connection = null;
            }
            try {
                Thread.sleep(RECONNECT_DELAY_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
