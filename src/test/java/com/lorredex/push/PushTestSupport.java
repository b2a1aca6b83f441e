package com.lorredex.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.lorredex.StandIns;
import com.lorredex.push.eventbus.EventBus;
import com.lorredex.push.service.RegistrationIntentService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the push client under Robolectric as on a device: the services it starts are created and
 * started (Robolectric only records startService), the service it binds is the running
 * PushService, and the main looper runs while a test waits. The process-wide singletons of the
 * client are cleared after each test, since each test has an application of its own (a test of the
 * app that does not use this class clears them with clearSingletons in its @After).
 */
public final class PushTestSupport {
    public static final String STAND_IN = "https://sandbox.push.example:443/";
    private static final long TIMEOUT_MS = 30000;

    public final Application app;
    public final AdpPushClient client;
    private ServiceController<PushService> pushService;
    private int startId;

    /**
     * Starts the stand-ins, then the client as the app does, with an activity in the foreground.
     */
    public PushTestSupport() {
        StandIns.ensureRunning();
        app = RuntimeEnvironment.getApplication();
        // a client that the application made (as NavadApplication does) is kept; one of an
        // earlier test's application is not
        try {
            AdpPushClient current = AdpPushClient.get();
            if (current.getApplicationContext() != app) {
                clearSingletons();
            }
        } catch (IllegalStateException notInitialized) {
            clearSingletons();
        }
        // as on a device: unbinding does not tell the connection that the service went away
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        client = AdpPushClient.init(app, Activity.class, "navad/90", "navad-key", "navad", "navad-pass");
        Robolectric.buildActivity(Activity.class).setup();
        runServices();
    }

    /**
     * Registers userId with the channel "default" and waits for the installation and the
     * broker connection.
     */
    public Listener register(String userId) {
        Listener listener = new Listener();
        client.addListener(listener);
        client.register(userId, new String[]{"default"});
        await(() -> listener.events.contains(AppState.REGISTERED) && service() != null && service().isConnected());
        return listener;
    }

    public PushService service() {
        return pushService == null ? null : pushService.get();
    }

    public void tearDown() {
        if (pushService != null) {
            pushService.destroy();
        }
        clearSingletons();
    }

    /**
     * Waits until condition holds, meanwhile starting the services asked for and running the main
     * looper.
     */
    public void await(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        try {
            while (true) {
                runServices();
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError("timed out");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void runServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
            if (name.equals(PushService.class.getName())) {
                if (pushService == null) {
                    pushService = Robolectric.buildService(PushService.class, intent).create();
                    shadowOf(app).setComponentNameAndServiceForBindService(
                            new ComponentName(app, PushService.class), pushService.get().onBind(intent));
                }
                pushService.withIntent(intent).startCommand(0, ++startId);
            } else if (name.equals(RegistrationIntentService.class.getName())) {
                Robolectric.buildIntentService(RegistrationIntentService.class, intent).create().handleIntent();
            }
        }
    }

    public static void clearSingletons() {
        try {
            setStatic(AdpPushClient.class, "pushClientInstance", null);
            setStatic(ForegroundManager.class, "instance", null);
            setStatic(EventBus.class, "defaultInstance", null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Calls the stand-in's REST API (or its admin part) as the server's other clients do.
     */
    public static JSONObject call(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(STAND_IN + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "navad-key");
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            JSONObject answer = new JSONObject(bytes.toString(StandardCharsets.UTF_8));
            answer.put("status", status);
            return answer;
        }
    }

    /**
     * Publishes message to the registered user's channel "default" through the stand-in's admin
     * URL, as the app's server does.
     */
    public void publish(JSONObject message) throws Exception {
        JSONObject answer = call("POST", "admin/publish",
                new JSONObject().put("user", client.getUserId()).put("channel", "default").put("message", message));
        assertEquals(200, answer.getInt("status"));
    }

    /**
     * The last verification code the stand-in logged for userId.
     */
    public static String loggedCode(String userId) throws Exception {
        String log = new String(Files.readAllBytes(StandIns.LOG.toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("verification code for " + Pattern.quote(userId) + ": (\\d{5})").matcher(log);
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /**
     * A listener of the client, as the app's activities are.
     */
    public static final class Listener {
        public final List<Object> events = new CopyOnWriteArrayList<>();

        public void onEvent(AppState state) {
            events.add(state);
        }

        public void onEvent(ConnectionStatus status) {
            events.add(status);
        }

        public void onEvent(PushMessage message) {
            events.add(message);
        }

        public void onEvent(EventMessage message) {
            events.add(message);
        }
    }

    /**
     * Records a callback's outcome: the value, or the error.
     */
    public static final class Result implements Callback<Object> {
        public final AtomicReference<Object> outcome = new AtomicReference<>();

        @Override
        public void onSuccess(Object value) {
            outcome.set(value == null ? "null" : value);
        }

        @Override
        public void onFailure(Throwable error) {
            outcome.set(error);
        }
    }
}
