/*
 * Stand-in for the push server at sandbox.push.example, not the real server: a small working
 * replacement that keeps its state in memory and knows one app ("navad", access token "navad-key",
 * MQTT user "navad" / "navad-pass"); it refuses other credentials.
 * - REST over HTTPS on port 443 under /api/ (the push client's RestAdapter): installations
 *   (POST installations, GET/PUT/DELETE installations/{id}, PUT/DELETE installations/{id}/tags/{tag})
 *   and verifications (POST verifications/requestCode {userId[, appId, media]}: a five-digit code
 *   is made for the user and written to this process's output instead of an SMS;
 *   POST verifications/verifyCode {userId, code} answers {"result":true|false}, true only for
 *   that code, which is then used up).
 * - An MQTT broker (Moquette) over TLS on port 4443. A message the app publishes on
 *   app/<appId>/publish/<user>/<channel> is passed on to app/<appId>/user/<user>/<channel>.
 * - Publishing as the server does: POST /admin/publish {"user": userId or "public", "channel",
 *   "message": {PushMessage JSON: id, body, data, notify, inApp, live, alertTitle, alertText, ...}}
 *   and POST /admin/event {"event", "subject", "data": {...}} (to app/<appId>/event/<event>/<subject>),
 *   or the same from this process through publish and publishEvent; addEventListener hears the
 *   events that the app publishes (e.g. matchUserFeedback).
 * Both ports use target/push-stand-in.p12, a key and certificate for sandbox.push.example (and
 * api.example, for the API stand-in) that the build makes; the app's JVM trusts it through
 * target/push-truststore.p12.
 */
package stubs.push;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PushServer {
    static final String APP_ID = "navad";
    static final String ACCESS_TOKEN = "navad-key";
    static final String MQTT_USER = "navad";
    static final String MQTT_PASSWORD = "navad-pass";
    static final File KEY_STORE = new File("target/push-stand-in.p12");
    static final String STORE_PASSWORD = "stand-in";

    private static final Gson gson = new Gson();
    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, JsonObject> installations = new ConcurrentHashMap<>();
    private static final Map<String, String> codes = new ConcurrentHashMap<>();

    private static final List<EventListener> eventListeners = new CopyOnWriteArrayList<>();

    private PushServer() {
    }

    /**
     * Hears an event that the app published on app/<appId>/event/<event>/<subject>.
     */
    public interface EventListener {
        void onEvent(String event, String subject, JsonObject data);
    }

    public static void addEventListener(EventListener listener) {
        eventListeners.add(listener);
    }

    static void eventPublished(String event, String subject, String payload) {
        JsonObject data = JsonParser.parseString(payload).getAsJsonObject();
        for (EventListener listener : eventListeners) {
            listener.onEvent(event, subject, data);
        }
    }

    /**
     * The user id an installation registered with (the subject of the events it publishes), or null.
     */
    public static String userOf(String installationId) {
        JsonObject installation = installations.get(installationId);
        return installation == null || !installation.has("userId") ? null : installation.get("userId").getAsString();
    }

    /**
     * Starts the broker and the REST server; returns once both listen.
     */
    public static void start() throws Exception {
        PushBroker.start();
        HttpsServer server = HttpsServer.create(new InetSocketAddress(443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/api/", PushServer::api);
        server.createContext("/admin/", PushServer::admin);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("push server: REST on https://sandbox.push.example:443/api/, MQTT on ssl://sandbox.push.example:4443");
    }

    public static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keyStore.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /**
     * Publishes a message on a user's channel (user "public" for a public channel).
     */
    public static void publish(String user, String channel, JsonObject message) {
        if (!message.has("id")) {
            message.addProperty("id", UUID.randomUUID().toString());
        }
        if (!message.has("createdAt")) {
            message.addProperty("createdAt", System.currentTimeMillis());
        }
        PushBroker.publish("app/" + APP_ID + "/user/" + user + "/" + channel, gson.toJson(message));
    }

    /**
     * Publishes an event about subject (e.g. a match, or an installation id).
     */
    public static void publishEvent(String event, String subject, JsonObject data) {
        if (!data.has("id")) {
            data.addProperty("id", UUID.randomUUID().toString());
        }
        if (!data.has("createdAt")) {
            data.addProperty("createdAt", System.currentTimeMillis());
        }
        PushBroker.publish("app/" + APP_ID + "/event/" + event + "/" + subject, gson.toJson(data));
    }

    private static void api(HttpExchange exchange) throws IOException {
        try {
            if (!ACCESS_TOKEN.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                reply(exchange, 401, error("unknown access token"));
                return;
            }
            String method = exchange.getRequestMethod();
            String[] path = exchange.getRequestURI().getRawPath().substring("/api/".length()).split("/");
            JsonObject body = body(exchange);
            if (path[0].equals("installations")) {
                installation(exchange, method, path, body);
            } else if (path[0].equals("verifications") && path.length == 2 && method.equals("POST")) {
                verification(exchange, path[1], body);
            } else {
                reply(exchange, 404, error("no such resource"));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(exchange, 400, error(String.valueOf(e.getMessage())));
        }
    }

    private static void installation(HttpExchange exchange, String method, String[] path, JsonObject body) throws IOException {
        if (path.length == 1 && method.equals("POST")) {
            String id = UUID.randomUUID().toString();
            body.addProperty("id", id);
            installations.put(id, body);
            log("installation created", body);
            reply(exchange, 200, body);
            return;
        }
        if (path.length < 2) {
            reply(exchange, 404, error("no such resource"));
            return;
        }
        String id = path[1];
        JsonObject stored = installations.get(id);
        if (path.length == 2 && method.equals("PUT")) {
            // stores the installation under its id, also one the server has not (yet) seen
            JsonObject updated = stored == null ? new JsonObject() : stored;
            for (Map.Entry<String, JsonElement> e : body.entrySet()) {
                updated.add(e.getKey(), e.getValue());
            }
            updated.addProperty("id", id);
            installations.put(id, updated);
            log("installation updated", updated);
            reply(exchange, 200, updated);
        } else if (stored == null) {
            reply(exchange, 404, error("no installation " + id));
        } else if (path.length == 2 && method.equals("GET")) {
            reply(exchange, 200, stored);
        } else if (path.length == 2 && method.equals("DELETE")) {
            installations.remove(id);
            log("installation deleted", stored);
            JsonObject count = new JsonObject();
            count.addProperty("count", 1);
            reply(exchange, 200, count);
        } else if (path.length == 4 && path[2].equals("tags") && (method.equals("PUT") || method.equals("DELETE"))) {
            String tag = URLDecoder.decode(path[3], "UTF-8");
            JsonArray tags = stored.has("tags") ? stored.getAsJsonArray("tags") : new JsonArray();
            tags.remove(new JsonPrimitive(tag));
            if (method.equals("PUT")) {
                tags.add(tag);
            }
            stored.add("tags", tags);
            log("installation tags", stored);
            reply(exchange, 200, stored);
        } else {
            reply(exchange, 404, error("no such resource"));
        }
    }

    private static void verification(HttpExchange exchange, String method, JsonObject body) throws IOException {
        String userId = body.has("userId") ? body.get("userId").getAsString() : null;
        if (userId == null || userId.isEmpty()) {
            reply(exchange, 400, error("userId missing"));
        } else if (body.has("appId") && !APP_ID.equals(body.get("appId").getAsString())) {
            reply(exchange, 403, error("unknown app"));
        } else if (method.equals("requestCode")) {
            String code = String.format("%05d", random.nextInt(100000));
            codes.put(userId, code);
            System.out.println("push server: verification code for " + userId + ": " + code);
            JsonObject answer = new JsonObject();
            answer.addProperty("userId", userId);
            answer.addProperty("sent", true);
            reply(exchange, 200, answer);
        } else if (method.equals("verifyCode")) {
            String code = body.has("code") ? body.get("code").getAsString() : null;
            boolean result = code != null && codes.remove(userId, code);
            JsonObject answer = new JsonObject();
            answer.addProperty("result", result);
            reply(exchange, 200, answer);
        } else {
            reply(exchange, 404, error("no such method"));
        }
    }

    private static void admin(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            JsonObject body = body(exchange);
            if (!exchange.getRequestMethod().equals("POST")) {
                reply(exchange, 405, error("POST only"));
            } else if (path.equals("/admin/publish")) {
                publish(body.get("user").getAsString(), body.get("channel").getAsString(), body.getAsJsonObject("message"));
                reply(exchange, 200, new JsonObject());
            } else if (path.equals("/admin/event")) {
                publishEvent(body.get("event").getAsString(), body.get("subject").getAsString(),
                        body.has("data") ? body.getAsJsonObject("data") : new JsonObject());
                reply(exchange, 200, new JsonObject());
            } else {
                reply(exchange, 404, error("no such resource"));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(exchange, 400, error(String.valueOf(e.getMessage())));
        }
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        if (bytes.length == 0) {
            return new JsonObject();
        }
        return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static void reply(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void log(String what, JsonObject installation) {
        System.out.println("push server: " + what + ": " + gson.toJson(installation));
    }
}
