/*
 * A test helper that plays the Dart side of a channel. call sends a method with string arguments
 * through the activity's binary messenger and returns a Dart object that records whatever answer
 * comes back. freePort and post reach a local HTTP server.
 */
package online.lorralin.smsservice;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import unnamed.ChannelResult;

/** Plays Dart in tests (a call and its answer), and talks to the backend stand-in. */
final class Dart implements ChannelResult {
    /**
     * Starts as "unanswered", so a call that has not been answered yet can be told apart from one
     * answered with null.
     */
    Object answer = "unanswered";

    static Dart call(MainActivity activity, String channel, String method, String... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        // Arguments come in key and value pairs, so ("url", "x") gives {url=x}; an odd count
        // throws.
        for (int i = 0; i < keysAndValues.length; i += 2) arguments.put(keysAndValues[i], keysAndValues[i + 1]);
        Dart dart = new Dart();
        activity.flutterEngine.dartExecutor.binaryMessenger.send("lorralin/" + channel, method, arguments, dart);
        return dart;
    }

    @Override
    public void success(Object result) {
        answer = result;
    }

    @Override
    public void notImplemented() {
        answer = "not implemented";
    }

    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    static String post(int port, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Writing to the output stream makes this a POST; getInputStream then throws an
        // IOException on an error status, which fails the calling test.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
