/*
 * Keeps one MQTT connection to a broker alive in a long-running Android service, turns each
 * arriving message into a typed message, and hands it to the app by broadcast and through an event
 * bus. Connecting runs on AsyncTask threads through ConnectTask, which reloads settings from
 * shared preferences, opens a new client, then resubscribes topics and sends publishes stored
 * while offline. Alarms drive both the periodic keep-alive ping and a doubling reconnect delay,
 * and those alarms come back as intent actions handled in onStartCommand. The connection, the
 * screen flag and the recent message id buffer are static, so they are shared across service
 * instances. Several methods lock on the class object while they read the connection state.
 */
package com.lorredex.push;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.lorredex.push.eventbus.EventBus;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class PushService extends Service {
    static final String TAG = PushService.class.getSimpleName();

    /**
     * Single background thread, used here only to run the delayed restart after a device id
     * change.
     */
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Read by reconnectIfScreenOn and connectionLost so that no reconnect is started while the
     * screen is off; it starts true so a new process can connect.
     */
    static boolean screenOn = true;
    private static boolean energySaverMode = false;
    /**
     * Ids of handled messages, sized 200, used to ignore redelivered copies; it is static and is
     * refilled from the stored "dataCache" set in onCreate.
     */
    private static Collection<String> recentMessageIds = new RingBuffer<>(200);
    /**
     * Static, so it outlives one service instance; onCreate replaces it with a new MqttConnection
     * each time.
     */
    static MqttConnection connection;
    EventBus eventBus = EventBus.getDefault();
    String userId;
    String appId;
    String installationId;
    private String host, port;
    private boolean useSecure;
    private String username;
    private String password;
    private WifiManager wifiManager;
    private AlarmManager alarmManager;
    private WifiManager.WifiLock wifiLock;
    private ServiceBinder<PushService> binder;
    /**
     * In-app messages that arrived during a fresh start, each kept as topic, a fixed separator and
     * the raw payload, and mirrored to preferences so onCreate can replay them.
     */
    private Collection<String> pendingInAppIds = new RingBuffer<>(400);

    /**
     * Set by tearDown so that a connectionLost callback fired during shutdown does not start a new
     * connection.
     */
    private boolean cleaningUp = false;
    private NetworkConnectionIntentReceiver networkReceiver;
    private BroadcastReceiver screenReceiver;

    /**
     * Milliseconds before the next reconnect attempt; scheduleReconnect doubles it and a
     * successful connect puts it back to 2000.
     */
    private long reconnectDelay = 2000L;

    /**
     * Decodes the payload, drops duplicates by id, runs embedded commands, filters expired or
     * marked bodies, parks in-app messages during a fresh start, and dispatches the rest. A
     * message without an id is never dispatched, and an exception inside the try drops the message
     * without a trace.
     */
    private void handleMessage(String topic, String data) {
        Message msg = createMessage(topic, data);

        try {

            if (msg.getId() != null) {
                boolean shouldPost;
                String id = msg.getId();
                // shouldPost takes the result of add, so an id the buffer refuses also suppresses
                // the message. The whole buffer is written back after each new id so duplicates
                // are still caught after a restart.
                if (recentMessageIds.contains(id)) {
                    shouldPost = false;
                } else {
                    shouldPost = recentMessageIds.add(id);
                    getPreferences().edit().putStringSet("dataCache",
                            new HashSet<>(Arrays.asList(recentMessageIds.toArray(new String[recentMessageIds.size()])))).apply();
                }

                if (shouldPost) {
                    if (msg instanceof PushMessage) {
                        PushMessage message = (PushMessage) msg;

                        // optString with a null fallback gives null only when the key is absent,
                        // so this branch runs only for messages with a command field. Such
                        // messages are never dispatched, whatever the command turns out to be.
                        if (message.getData() != null && message.getData().optString("chabokCmd", null) != null) {

                            String line = message.getData().optString("chabokCmd", "");
                            // Splitting on single spaces means text containing spaces yields more
                            // than three parts, so the echo case then falls back to its default
                            // text and channel.
                            String[] parts = line.split(" ");

                            String command = parts[0];

                            switch (command.toLowerCase()) {
                                case "echo": // publishes the given text back to a user's default channel
                                    String echo = "Please enter a text";
                                    String channel = userId;
                                    // For example "echo news hello" publishes "hello" with channel
                                    // "news/default", while a bare "echo" publishes the prompt
                                    // text with channel userId + "/default".
                                    if (parts.length == 3) {
                                        channel = parts[1];
                                        echo = parts[2];
                                    }
                                    try {
                                        PushMessage pushMessage = new PushMessage();
                                        pushMessage.setId("push-command-" + System.currentTimeMillis());
                                        pushMessage.setCreatedAt(System.currentTimeMillis());
                                        pushMessage.setBody(echo);
                                        pushMessage.setChannel(channel + "/default");
                                        publish(pushMessage, new LoggingCallback(this));
                                    } catch (Exception e) {
                                        Log.e(TAG, "Error in echo command ", e);
                                    }
                                    break;
                                case "set-ka-data":
                                    if (parts.length > 1) {
                                        // The value is a keep-alive interval in seconds for mobile
                                        // data; "set-ka-data 60" stores 60. Zero or a negative
                                        // value removes the key so getKeepAliveInterval falls back
                                        // to 180. Text that is not a number, or outside the short
                                        // range, throws NumberFormatException, which the outer
                                        // catch absorbs after the id has already been recorded.
                                        short newVal = Short.valueOf(parts[1]);
                                        if (newVal > 0)
                                            getPreferences().edit().putInt("ka-data", newVal).commit();
                                        else
                                            getPreferences().edit().remove("ka-data").commit();
                                    }
                                    break;

                                case "set-ka-wifi":
                                    if (parts.length > 1) {
                                        // Same as the data setting, but for non-mobile networks;
                                        // removing the key restores the default of 300 seconds.
                                        short newVal = Short.valueOf(parts[1]);
                                        if (newVal > 0)
                                            getPreferences().edit().putInt("ka-wifi", newVal).commit();
                                        else
                                            getPreferences().edit().remove("ka-wifi").commit();
                                    }
                                    break;
                            }
                            return;
                        }

                        // An expireAt of zero or less means no expiry. A body starting with the
                        // fixed prefix is dropped silently, and a null body would throw and be
                        // absorbed by the outer catch.
                        if ((message.getExpireAt() > 0 && message.getExpireAt() < System.currentTimeMillis())
                                || message.getBody().startsWith("BIBB")) {
                            return;
                        }

                        // During a fresh start the message is stored instead of shown; commit
                        // writes synchronously so the entry is on disk before the method returns.
                        if (message.isInApp() && AdpPushClient.get().isFreshStart()) {
                            pendingInAppIds.add(topic + "_BAHDRPA_" + data);
                            getPreferences().edit().putStringSet("pendingInAppMsgs",
                                    new HashSet<>(Arrays.asList(pendingInAppIds.toArray(new String[pendingInAppIds.size()])))).commit();
                            return;
                        }
                    }
                    dispatchMessage(msg, data);
                    return;
                }
            }
        } catch (Exception e) {
            // messages that fail to be handled are dropped
        }
    }

    /**
     * SharedPreferences forbids changing the set returned by getStringSet, so the entries are
     * copied into a new set, extended and written back. Each entry joins topic, data, the constant
     * "1" and the live flag with "_:_", for example "t_:_d_:_1_:_true"; identical entries collapse
     * into one because the store is a set.
     */
    void storeOfflineMessage(String topic, String data, boolean isLive) {
        Collection<String> newValues = new HashSet<>(50);
        Set<String> msgs = getPreferences().getStringSet("offlineCache", null);
        if (msgs != null) {
            newValues.addAll(msgs);
        }

        newValues.add(topic + "_:_" + data + "_:_" + "1" + "_:_" + isLive);
        getPreferences().edit().putStringSet("offlineCache",
                new HashSet<>(Arrays.asList(newValues.toArray(new String[newValues.size()])))).apply();
    }

    final void reconnectIfScreenOn() {
        if (screenOn) {
            reconnect();
        }
    }

    Object[] getSubscriptionArgs() {
        Set<String> topics = getPreferences().getStringSet("topics", new HashSet<String>());
        String[] saved = topics.toArray(new String[topics.size()]);

        Object[] results;
        if (!getPreferences().getBoolean("subscriptionDirty", true)) {
            results = new Object[0];
        } else {
            ArrayList<String> topicFilter = new ArrayList<>();
            ArrayList<Integer> qosLevels = new ArrayList<>();

            for (String aSaved : saved) {
                // getUserTopic throws IllegalArgumentException for a saved topic with three or
                // more segments, which ends this method.
                topicFilter.add(getUserTopic(aSaved));
                qosLevels.add(1);
            }

            topicFilter.add(getUserTopic(this.installationId));
            qosLevels.add(1);

            if (AdpPushClient.get().deliveryTopicEnabled()) {
                topicFilter.add("app/" + appId + "/delivery/" + userId + "/#");
                qosLevels.add(1);
            }

            // The Integer list is copied into a primitive array because the subscribe call takes
            // int QoS values.
            int[] qosIntArray = new int[qosLevels.size()];
            int i = 0;
            for (int qos : qosLevels) {
                qosIntArray[i++] = qos;
            }
            results = new Object[]{topicFilter.toArray(new String[topicFilter.size()]), qosIntArray};
        }
        return results;
    }

    /**
     * Clearing the flag makes later getSubscriptionArgs calls return the empty array; the session
     * is not clean, so the broker keeps the earlier subscriptions.
     */
    void persistSubscriptions() {
        getPreferences().edit().putBoolean("subscriptionDirty", false).apply();
    }

    /**
     * Built as appId/userId/installationId. The IllegalStateException here is what ConnectTask
     * treats as a setup error that must not trigger a reconnect schedule.
     */
    private String getClientId() {
        if (appId == null) {
            throw new IllegalStateException("appId not set");
        }
        if (userId == null) {
            throw new IllegalStateException("userId not set");
        }
        if (installationId == null) {
            throw new IllegalStateException("installationId not set");
        }

        return appId + "/" + userId + "/" + installationId;
    }

    /**
     * Runs only while connected; when not connected the next ConnectTask calls it again after
     * connecting.
     */
    private void subscribeTopics() {
        synchronized (PushService.class) {
            if (isConnected()) {
                new SubscribeTopicsTask(PushService.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
            }
        }
    }

    /**
     * The stored set is emptied before publishing, so an entry that fails to publish is not stored
     * again. Only the topic and data fields are used; the stored flags are ignored and every entry
     * goes out with notify and persistent both false. An entry whose data contains "_:_" splits
     * into more than four parts and is skipped.
     */
    private void publishOfflineMessages() {
        Collection<String> newValues = new HashSet<>(50);
        Set<String> msgs = getPreferences().getStringSet("offlineCache", null);
        if (msgs != null) {
            newValues.addAll(msgs);
        }
        getPreferences().edit().putStringSet("offlineCache", new HashSet<String>()).apply();

        for (String newValue : newValues) {
            String[] split = newValue.split("_:_");
            if (split.length == 4) {
                try {
                    publishToTopic(split[0], split[1], false, false, new NoOpCallback(PushService.this));
                } catch (Exception e) {
                    // the message is dropped
                }
            }
        }
    }

    /**
     * The interval in seconds becomes milliseconds, at most 32767 * 1000, which still fits an int.
     * From KitKat on, set is inexact, so setExact keeps the ping on time. The Wi-Fi lock is taken
     * once and held until cancelKeepAlive releases it.
     */
    private void scheduleKeepAlive() {
        long keepAlive = getKeepAliveInterval() * 1000;

        PendingIntent pi = createActionIntent("KEEP_ALIVE");
        alarmManager.cancel(pi);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + keepAlive, pi);
        } else {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + keepAlive, pi);
        }
        if (PushService.this.wifiLock == null) {
            PushService.this.wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "PushService");
            PushService.this.wifiLock.acquire();
        }
    }

    private String getBrokerUrl() {
        String scheme = "tcp://";
        if (useSecure) {
            scheme = "ssl://";
        }

        return scheme + host + port;
    }

    private long resetReconnectDelay() {
        return reconnectDelay = 2000L;
    }

    /**
     * Starts the service with the given action, which onStartCommand then handles.
     */
    public static void performAction(Context context, String action) {
        Intent actionIntent = new Intent(context, PushService.class);
        actionIntent.setAction(action);
        context.startService(actionIntent);
    }

    static boolean isKnownMessage(String messageId) {
        return recentMessageIds.contains(messageId);
    }

    static boolean isScreenOn() {
        return screenOn;
    }

    /**
     * Scans the running services for this class name and returns true on the first match.
     */
    public static boolean isRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (PushService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Leftover alarms are cancelled before settings load, and settings are loaded before the
     * MqttConnection is built because its client id needs appId, userId and installationId.
     * Pending in-app messages are replayed last, after the bus registration and receivers are set
     * up.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        cleaningUp = false;
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        cancelKeepAlive();
        cancelReconnect();
        loadSettings();

        Set<String> savedCache = getPreferences().getStringSet("dataCache", null);
        if (savedCache != null) {
            recentMessageIds.addAll(savedCache);
        }

        eventBus.register(this);
        binder = new ServiceBinder<>(this);
        if (networkReceiver == null) {
            networkReceiver = new NetworkConnectionIntentReceiver(this, new ConnectivityChangeReceiverListener(this));
        }

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenStateReceiver(this);
        registerReceiver(screenReceiver, filter);

        connection = new MqttConnection();

        deliverPendingInAppMessages();
    }



    /**
     * A restart of a sticky service delivers a null intent, and an intent with no action comes
     * from the restart alarm set in tearDown; both take the plain startConnection path.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case "START":
                    startConnection();
                    break;

                case "RESTART":
                    // Unlike START, RESTART drops an existing or half-open connection and always
                    // builds a new client.
                    if (NetworkUtils.isConnected(this)) {
                        if (connection != null && (connection.isConnecting() || connection.isConnected())) {
                            connection.disconnectExistingClient();
                        }
                        new ConnectTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
                    }
                    break;

                case "KEEP_ALIVE":
                    if (connection.isConnected()) {
                        new KeepAliveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
                    }
                    break;

                case "RECONNECT":
                    reconnect();
                    break;

                case "DISCONNECT":
                    cancelReconnect();
                    cancelKeepAlive();
                    if (connection != null) {
                        connection.disconnectExistingClient();
                    }
                    break;

                // Stops the connection, alarms and receivers, and the service itself, without
                // dismissing the client.
                case "BackgroundTimeExceeded":
                    tearDown();
                    break;

                default:
                    break;
            }
        } else {
            startConnection();
        }

        return AdpPushClient.get().shouldBeSticky() ? START_STICKY : START_NOT_STICKY;
    }

    /**
     * Does nothing offline, or when a connection is already up or being set up, so repeated START
     * actions do not open parallel clients.
     */
    void startConnection() {
        if (NetworkUtils.isConnected(this)) {
            if (connection != null) {
                if (connection.isConnecting() || connection.isConnected()) {
                    return;
                }
            }
            new ConnectTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
        }
    }

    public boolean isConnected() {
        return connection != null && connection.isConnected();
    }

    boolean isNetworkAvailable() {
        return NetworkUtils.isConnected(this);
    }

    /**
     * PendingIntents with the same component, action and request code match, so the one built here
     * cancels an alarm set with an earlier one.
     */
    private PendingIntent createActionIntent(String action) {
        Intent intent = new Intent();
        intent.setClass(PushService.this, PushService.class);
        intent.setAction(action);
        return PendingIntent.getService(PushService.this, 0, intent, 0);
    }

    private void cancelKeepAlive() {
        alarmManager.cancel(createActionIntent("KEEP_ALIVE"));
        if (wifiLock != null) {
            try {
                wifiLock.release();
            } catch (Exception ignored) {
            }
            wifiLock = null;
        }
    }

    /**
     * Starting from 2000 the delays are 4000, 8000, 16000, 32000, 64000 and then 120000 after the
     * cap; the next call sees 120000, resets to 2000 and waits 4000 again. The alarm uses
     * wall-clock time, unlike the keep-alive alarm, which uses elapsed time.
     */
    public void scheduleReconnect() {
        if (reconnectDelay >= 120000L) {
            reconnectDelay = 2000L;
        }

        reconnectDelay = Math.min(reconnectDelay * 2, 120000L);

        PendingIntent pi = createActionIntent("RECONNECT");
        alarmManager.cancel(pi);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + reconnectDelay, pi);
    }

    public void cancelReconnect() {
        PendingIntent pi = createActionIntent("RECONNECT");
        alarmManager.cancel(pi);
    }

    /**
     * Same guard as startConnection: it acts only with a network and only when no connection is up
     * or being set up.
     */
    final void reconnect() {
        if (NetworkUtils.isConnected(this)) {
            // an existing connection or connection attempt is left alone
            if (connection == null || (!connection.isConnected() && !connection.isConnecting())) {
                new ConnectTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
            }
        }
    }

    /**
     * Removing the app's task shuts the connection down and dismisses the client.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        tearDown();
        AdpPushClient.get().dismiss();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onLowMemory() {
        tearDown();
        AdpPushClient.get().dismiss();
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onDestroy() {
        tearDown();
        super.onDestroy();
    }

    /**
     * cleaningUp is set first so a connectionLost fired by the disconnect does not reconnect. For
     * a sticky service, a one-shot alarm restarts it after 10 seconds with an intent that has no
     * action, so onStartCommand reaches startConnection. Receivers and the binder are nulled after
     * release, so a second call (for example onLowMemory followed by onDestroy) skips them.
     */
    private void tearDown() {
        cleaningUp = true;

        if (connection != null) {
            connection.disconnectExistingClient();
        }
        cancelReconnect();
        cancelKeepAlive();

        if (AdpPushClient.get().shouldBeSticky()) {
            Intent restartService = new Intent(getApplicationContext(), this.getClass());
            restartService.setPackage(getPackageName());
            PendingIntent restartServicePI = PendingIntent.getService(
                    getApplicationContext(), 1, restartService,
                    PendingIntent.FLAG_ONE_SHOT);

            alarmManager.set(
                    AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 10000, restartServicePI);
        }

        stopSelf();

        if (networkReceiver != null) {
            networkReceiver.unregister();
            networkReceiver = null;
        }
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
        if (binder != null) {
            binder.close();
            binder = null;
        }
        eventBus.unregister(this);
    }

    /**
     * The connected check comes before the connecting flag, so a connection that is up reports
     * CONNECTED even if the flag is still set.
     */
    public ConnectionStatus getStatus() {
        synchronized (PushService.class) {
            ConnectionStatus status;
            if (connection == null) {
                status = ConnectionStatus.NOT_INITIALIZED;
            } else if (connection.isConnected()) {
                status = ConnectionStatus.CONNECTED;
            } else if (connection.isConnecting()) {
                status = ConnectionStatus.CONNECTING;
            } else {
                status = ConnectionStatus.DISCONNECTED;
            }
            return status;
        }
    }

    public void onEvent(String id) {
    }

    /**
     * A device id change restarts the connection one second later on the scheduler thread.
     */
    public void onEvent(PushEventType event) {
        switch (event) {
            case DeviceIdChange:
                scheduler.schedule(new RestartRunnable(this), 1, TimeUnit.SECONDS);
                break;
            default:
                break;
        }
    }

    public void onEvent(ServiceCommand command) {
        synchronized (PushService.class) {
            // service commands are not acted upon
        }
    }

    /**
     * Each stored entry is split back into topic and payload and dispatched directly, without the
     * duplicate, expiry or command checks of handleMessage. Afterwards the buffer and the stored
     * set are both emptied, so each entry is replayed at most once.
     */
    private void deliverPendingInAppMessages() {
        Set<String> pendingInAppMsgs = getPreferences().getStringSet("pendingInAppMsgs", null);
        if (pendingInAppMsgs != null) {
            for (String id : pendingInAppMsgs) {
                try {
                    String[] split = id.split("_BAHDRPA_");
                    dispatchMessage(createMessage(split[0], split[1]), split[1]);
                } catch (Exception ignored) {
                    // entries that cannot be parsed or delivered are skipped
                }
            }

            pendingInAppIds = new RingBuffer<>(400);
            getPreferences().edit().putStringSet("pendingInAppMsgs",
                    new HashSet<>(Arrays.asList(pendingInAppIds.toArray(new String[pendingInAppIds.size()]))))
                    .commit();

        }

    }

    private void loadSettings() {

        AdpPushClient adpClient = AdpPushClient.get();
        installationId = adpClient.getInstallationId();
        userId = adpClient.decrypt(getPreferences().getString("userId", null));
        appId = adpClient.decrypt(getPreferences().getString("applicationId", null));
        username = adpClient.decrypt(getPreferences().getString("username", null));
        password = adpClient.decrypt(getPreferences().getString("password", null));

        host = getPreferences().getString("host", null);
        port = getPreferences().getString("port", null);
        useSecure = getPreferences().getBoolean("useSecure", true);
        energySaverMode = getPreferences().getBoolean("energySaverMode", false);

        getKeepAliveInterval();
    }

    /**
     * Returns seconds: the stored mobile value on mobile data, otherwise the stored Wi-Fi value. A
     * missing or zero value gives 180 on mobile and 300 elsewhere; a stored 60 gives 60.
     */
    private short getKeepAliveInterval() {
        short KEEP_ALIVE;
        if (NetworkUtils.isConnectedMobile(getApplicationContext())) {
            KEEP_ALIVE = (short) getPreferences().getInt("ka-data", 0);
            if (KEEP_ALIVE == 0) {
                KEEP_ALIVE = 180;
            }
        } else {
            KEEP_ALIVE = (short) getPreferences().getInt("ka-wifi", 0);
            if (KEEP_ALIVE == 0) {
                KEEP_ALIVE = 300;
            }
        }
        return KEEP_ALIVE;
    }

    /**
     * Topics are read by segment, as app/appId/kind/x/y. "app/A/event/typing/42" becomes an
     * EventMessage named "typing" with id "42"; a delivery topic takes its id from segment 4; any
     * other topic becomes a PushMessage with channel "x/y", for example "U/news" from
     * "app/A/user/U/news". Topics with fewer than five segments throw
     * ArrayIndexOutOfBoundsException.
     */
    private static Message createMessage(String topic, String data) {
        Message message;
        if (topic.contains("/delivery/")) {
            message = new DeliveryMessage(getIdFromTopic(topic), data);
            message.setChannel(topic);
        } else if (topic.contains("/event/")) {
            message = new EventMessage(topic.split("/")[3], getIdFromTopic(topic), data);
            message.setChannel(topic);
        } else {
            try {
                // If parsing fails, the catch builds a PushMessage with a fixed id and an error
                // text as its body, so the failure still reaches the app as a message.
                message = PushMessage.fromJson(data, getChannelFromTopic(topic));

            } catch (Throwable e) {
                e.getMessage();
                String errorBody = "error: " + e.getMessage() + " on received data " + data;
                message = new PushMessage();
                message.setChannel(getChannelFromTopic(topic));
                message.setId("fixMockUUID");
                ((PushMessage) message).setBody(errorBody);
                ((PushMessage) message).setCreatedAt(System.currentTimeMillis());
            }
        }
        return message;
    }

    /**
     * Only PushMessages are broadcast, with the intent type as action and the package as category,
     * carrying the channel and the raw payload; a notification is shown only for messages flagged
     * to notify. Any message type is posted on the bus, but only when a subscriber for its class
     * exists.
     */
    private void dispatchMessage(Message message, String data) {
        if (message instanceof PushMessage) {
            if (((PushMessage) message).isNotify()) {
                AdpPushClient.get().notifyNewMessage((PushMessage) message);
            }

            Intent intent = new Intent();
            intent.setAction(message.getIntentType());
            intent.addCategory(getApplicationContext().getPackageName());
            // explicit to the app, so its manifest receiver gets it on API 26+
            intent.setPackage(getApplicationContext().getPackageName());
            intent.putExtra(AdpPushClient.PUSH_MSG_RECEIVED_TOPIC, message.getChannel());
            intent.putExtra(AdpPushClient.PUSH_MSG_RECEIVED_MSG, data);
            sendBroadcast(intent);
        }

        if (eventBus.hasSubscriberForEvent(message.getClass())) {
            eventBus.post(message);
        }
    }

    /**
     * While disconnected, the request is parked on the event bus as a ConnectedSubscriber instead
     * of failing. The lock keeps the connected check and the registration together against the
     * other locked sections.
     */
    final void subscribe(String channelName, boolean notify, Callback<String> callback) {
        synchronized (PushService.class) {
            if (!isConnected()) {
                eventBus.register(new ConnectedSubscriber(this, channelName, notify, callback));
            } else {
                String topic = getChannelTopic(channelName);
                new SubscribeChannelTask(this, topic, notify, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
            }
        }
    }

    final void subscribeToEvent(String eventName, String subjectId, boolean notify, Callback<String> callback) {
        synchronized (PushService.class) {
            if (!isConnected()) {
                eventBus.register(new ConnectedActionListener(this, eventName, subjectId, notify, callback));
            } else {
                String topic = getEventTopic(eventName, subjectId);
                new SubscribeEventTask(this, topic, notify, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
            }
        }
    }

    /**
     * "news" maps to "app/A/user/public/news", "private/news" to "app/A/user/U/news", and any
     * other two-part name such as "team/news" to the public topic for "news". Names with three or
     * more segments throw.
     */
    final String getChannelTopic(String channelName) {
        String channelTopic;
        String[] channelNames = channelName.split("/");

        if (channelNames.length == 1) {
            channelTopic = buildUserChannelTopic("public", channelName);
        } else if (channelNames.length == 2) {
            if (channelName.contains("private/")) {
                channelTopic = buildUserChannelTopic(userId, channelNames[1]);
            } else {
                channelTopic = buildUserChannelTopic("public", channelNames[1]);
            }
        } else {
            throw new IllegalArgumentException("Invalid Channel Name " + channelName);
        }
        return channelTopic;
    }

    private String buildUserChannelTopic(String user, String channelName) {
        return "app/" + appId + "/user/" + user + "/" + channelName;
    }

    /**
     * "U2/news" maps to "app/A/user/U2/news" and "news" to "app/A/user/U/news"; three or more
     * segments throw.
     */
    final String getUserTopic(String topic) {
        String channelTopic;
        String[] channelNames = topic.split("/");

        if (channelNames.length == 2) {
            channelTopic = "app/" + appId + "/user/" + topic;
        } else if (channelNames.length == 1) {
            String user = userId;
            channelTopic = "app/" + appId + "/user/" + user + "/" + topic;
        } else {
            throw new IllegalArgumentException("Invalid Channel Name " + topic);
        }

        return channelTopic;
    }

    final String getEventTopic(String eventName, String subjectId) {
        return "app/" + appId + "/event/" + eventName + "/" + subjectId;
    }

    private static String getIdFromTopic(String topic) {
        return topic.split("/")[4];
    }

    private static String getChannelFromTopic(String topic) {
        String[] split = topic.split("/");
        return split[3] + "/" + split[4];
    }

    /**
     * A user of "*" maps to "public", so the topic is "app/A/publish/public/" followed by the
     * channel.
     */
    public void publish(PushMessage message, Callback<Boolean> callback) throws Exception {
        String user = message.getUser().equals("*") ? "public" : message.getUser();
        String topic = "app/" + appId + "/publish" + "/" + user + "/" + message.getChannel();

        publishSafely(topic, message.toJson(), false, false, callback);
    }

    /**
     * When offline the publish is parked on the event bus as a PendingSubscribeListener; when
     * online it runs on the AsyncTask pool.
     */
    final void publishToTopic(final String topic, String msgBody, boolean notify, boolean persistent, Callback<Boolean> callback) throws Exception {
        if (!isConnected()) {
            eventBus.register(new PendingSubscribeListener(this, topic, msgBody, notify, persistent, callback));
        } else {
            new PublishTask(PushService.this, topic, msgBody, notify, persistent, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
        }
    }

    /**
     * The caller's callback is wrapped in a RetryCallback, and an exception thrown before the task
     * starts goes straight to the caller's onFailure.
     */
    final void publishSafely(final String topic, final String msgBody, boolean notify, boolean persistent, final Callback<Boolean> callback) {
        try {
            publishToTopic(topic, msgBody, notify, persistent, new RetryCallback(this, callback,
                    notify, topic, msgBody, persistent
            ));
        } catch (Exception e) {
            callback.onFailure(e);
        }
    }

    /**
     * Android caches SharedPreferences instances by name, so fetching the file on each call reuses
     * the same object.
     */
    final SharedPreferences getPreferences() {
        return getApplicationContext().getSharedPreferences(PushConfig.SHARED_PREFERENCES_NAME, MODE_PRIVATE);
    }

    /**
     * Returns null after tearDown has cleared the binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Paho invokes these callbacks on its own thread, so they touch service state from outside the
     * main thread.
     */
    final class MqttConnection implements MqttCallback {
        BlockingMqttClient client;
        boolean connecting;
        private boolean mobileNetwork;

        /**
         * A failure here leaves client null, which isConnected reports as not connected; connect
         * builds a new client anyway.
         */
        public MqttConnection() {
            try {
                mobileNetwork = NetworkUtils.isConnectedMobile(getApplicationContext());
                client = new BlockingMqttClient(getBrokerUrl(), getClientId(), null);
            } catch (Exception exc) {
                // the client is created again on connect()
            }
        }

        /**
         * Waits up to five seconds for in-flight work, posts DISCONNECTED only if the client was
         * connected, and always closes the client.
         */
        public final void disconnectExistingClient() {
            if (client != null) {
                if (client.isConnected()) {
                    try {
                        client.disconnect(5 * 1000);
                        eventBus.post(ConnectionStatus.DISCONNECTED);
                    } catch (Exception ignored) {
                    }
                }
                try {
                    client.close();
                } catch (Exception ignored) {
                }
            }
        }

        /**
         * Alarms are cancelled and the old client closed before a new one is built, so two clients
         * never share the client id. The session is not clean, so the broker keeps subscriptions
         * and queued QoS 1 messages between connects. The keep-alive alarm and the reconnect delay
         * reset only after connect returns without throwing.
         */
        public final void connect() throws Exception {
            cancelKeepAlive();
            cancelReconnect();
            disconnectExistingClient();

            client = new BlockingMqttClient(getBrokerUrl(), getClientId(), null);
            client.setCallback(this);

            MqttConnectOptions options = new MqttConnectOptions();
            options.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1_1);
            options.setUserName(username);
            options.setPassword(password.toCharArray());
            options.setCleanSession(false);
            // The broker keep-alive uses the same interval in seconds that scheduleKeepAlive uses
            // for its alarm.
            options.setKeepAliveInterval(getKeepAliveInterval());
            options.setConnectionTimeout(30);

            client.connect(options);

            scheduleKeepAlive();
            resetReconnectDelay();
        }

        public final boolean isConnected() {
            return client == null ? false : client.isConnected();
        }

        public final boolean isConnecting() {
            return connecting;
        }

        public final void setConnecting(boolean connecting) {
            this.connecting = connecting;
        }

        @Override
        public final void connectionLost(Throwable cause) {
            // The connecting flag is cleared here so the reconnect guard does not see a stale
            // attempt.
            connecting = false;

            eventBus.post(ConnectionStatus.DISCONNECTED);

            cancelKeepAlive();
            // It reconnects at once only with a network, the screen on and no teardown in
            // progress; otherwise the connection stays down until another action or event starts
            // it.
            if (NetworkUtils.isConnected(PushService.this) && screenOn && !cleaningUp) {
                reconnect();
            }
        }

        @Override
        public final void messageArrived(String topic, MqttMessage message) throws Exception {
            // Incoming traffic pushes the keep-alive alarm forward, so pings are sent only after a
            // quiet interval.
            scheduleKeepAlive();

            handleMessage(topic, new String(message.getPayload()));
        }

        @Override
        public final void deliveryComplete(IMqttDeliveryToken token) {
            scheduleKeepAlive();
        }
    }

    /**
     * Holds the service weakly so a client still holding the binder does not keep the service in
     * memory; getService returns null once the service is collected.
     */
    public final class ServiceBinder<S> extends Binder {
        private WeakReference<S> serviceRef;

        public ServiceBinder(S service) {
            this.serviceRef = new WeakReference<>(service);
        }

        public final S getService() {
            return serviceRef.get();
        }

        public final void close() {
            this.serviceRef = null;
        }
    }

    /**
     * The constructor runs on the calling thread, so the connecting flag is already set when
     * executeOnExecutor returns, and later start checks see an attempt in progress.
     */
    public final class ConnectTask extends AsyncTask<Integer, String, Integer> {
        public ConnectTask() {
            if (connection != null) {
                if (!connection.connecting) {
                    eventBus.post(ConnectionStatus.CONNECTING);
                    connection.setConnecting(true);
                }
            }
        }

        /**
         * Settings are reloaded first so changed credentials or keep-alive values take effect on
         * every attempt. An IllegalStateException from a missing id gets no retry, other failures
         * schedule a backoff only while a network is up, and the connecting flag is cleared in
         * every case.
         */
        @Override
        protected final Integer doInBackground(Integer... params) {
            try {
                PushService.this.loadSettings();

                connection.connect();

                eventBus.post(ConnectionStatus.CONNECTED);

                // re-send topic reg and queued up publishments
                PushService.this.subscribeTopics();
                PushService.this.publishOfflineMessages();
            } catch (Exception e) {
                if (NetworkUtils.isConnected(PushService.this)) {
                    if (!(e instanceof IllegalStateException)) {
                        scheduleReconnect();
                    }
                }
            }
            connection.setConnecting(false);
            return 0;
        }
    }

    /**
     * Sends one ping and sets the alarm for the next one, so pings keep coming while the client
     * exists.
     */
    public final class KeepAliveTask extends AsyncTask<Integer, String, Integer> {
        @Override
        protected final Integer doInBackground(Integer... params) {
            if (connection.client != null) {
                connection.client.sendKeepAlive();
                scheduleKeepAlive();
            }
            return 0;
        }
    }
}
