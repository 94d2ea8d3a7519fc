package online.lorralin.smsservice.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the shop's backend and its push topics, on 127.0.0.1; arguments: port, token.
 * POST /api/sms-gateway/pull and /report (Bearer token, else 401); POST /queue {"to","message"}
 * queues a text and wakes the phone on topic "shop"; GET /TOPIC/json[?since=ID] streams a JSON
 * envelope a line; POST /TOPIC publishes (?id=ID reuses an id, ?raw sends the body as the
 * line). A keepalive every 2 s: on the JVM, disconnecting a stream waits for its next line.
 */
public final class Backend {
    public static final long KEEPALIVE_MS = 2000;

    public final String token;
    public final HttpServer server;
    /** Each result reported by the phone. */
    public final List<String> reports = new CopyOnWriteArrayList<>();
    private final List<JsonObject> queue = new ArrayList<>();
    /** Per topic, each line published, as {id, line}. */
    private final Map<String, List<String[]>> topics = new HashMap<>();
    private int lastId;
    private int lastText;

    public Backend(int port, String token) throws IOException {
        this.token = token;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                exchange.close();
            }
        });
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new Backend(Integer.parseInt(args[0]), args[1]);
        System.out.println("backend: http://127.0.0.1:" + args[0]);
    }

    public void stop() {
        // Ends the open streams first: the server would wait for them.
        ((ExecutorService) server.getExecutor()).shutdownNow();
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (path.equals("/api/sms-gateway/pull") || path.equals("/api/sms-gateway/report")) {
            if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                reply(exchange, 401, "{\"error\":\"unauthorized\"}");
            } else if (path.endsWith("/pull")) {
                JsonObject answer = new JsonObject();
                JsonArray messages = new JsonArray();
                synchronized (this) {
                    queue.forEach(messages::add);
                    queue.clear();
                }
                answer.add("messages", messages);
                reply(exchange, 200, answer.toString());
            } else {
                for (JsonElement result : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("results")) {
                    reports.add(result.toString());
                }
                reply(exchange, 200, "{}");
            }
        } else if (path.equals("/queue")) {
            JsonObject text = JsonParser.parseString(body).getAsJsonObject();
            synchronized (this) {
                text.addProperty("id", "sms" + ++lastText);
                queue.add(text);
            }
            publish("shop", null, "{\"data\":{\"ew\":\"sms_gateway\"}}", false);
            reply(exchange, 200, text.toString());
        } else if (exchange.getRequestMethod().equals("GET") && path.endsWith("/json")) {
            stream(exchange, path.substring(1, path.length() - 5), parameter(query, "since"));
        } else if (path.lastIndexOf('/') != 0) {
            reply(exchange, 404, "{}");
        } else {
            String line = publish(path.substring(1), parameter(query, "id"), body, parameter(query, "raw") != null);
            reply(exchange, 200, line);
        }
    }

    private synchronized String publish(String topic, String id, String message, boolean raw) {
        JsonObject envelope = envelope(id, "message");
        envelope.addProperty("message", message);
        String line = raw ? message : envelope.toString();
        topics.computeIfAbsent(topic, t -> new ArrayList<>()).add(new String[]{envelope.get("id").getAsString(), line});
        notifyAll();
        return line;
    }

    private synchronized JsonObject envelope(String id, String event) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("id", id != null ? id : "m" + ++lastId);
        envelope.addProperty("event", event);
        return envelope;
    }

    private void stream(HttpExchange exchange, String topic, String since) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/x-ndjson");
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        write(out, envelope(null, "open").toString());
        int next;
        synchronized (this) {
            List<String[]> lines = topics.computeIfAbsent(topic, t -> new ArrayList<>());
            next = lines.size();
            if (since != null) {
                // Replays after the last line with that id; an unknown id replays everything.
                next = 0;
                for (int i = 0; i < lines.size(); i++) if (lines.get(i)[0].equals(since)) next = i + 1;
            }
        }
        try {
            while (true) {
                List<String> pending = new ArrayList<>();
                synchronized (this) {
                    List<String[]> lines = topics.get(topic);
                    if (lines.size() == next) wait(KEEPALIVE_MS);
                    for (; next < lines.size(); next++) pending.add(lines.get(next)[1]);
                }
                if (pending.isEmpty()) pending.add(envelope(null, "keepalive").toString());
                for (String line : pending) write(out, line);
            }
        } catch (IOException | InterruptedException e) {
            exchange.close();
        }
    }

    private static void write(OutputStream out, String line) throws IOException {
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String parameter(String query, String name) {
        if (query == null) return null;
        for (String pair : query.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts[0].equals(name)) return parts.length > 1 ? parts[1] : "";
        }
        return null;
    }
}
