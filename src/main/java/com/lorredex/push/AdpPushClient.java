/*
 * Keeps one process-wide push client that stores its credentials and state encrypted in a private
 * preferences file, chooses the REST and broker endpoints, and tracks foreground state and
 * activity lifecycle. init must run before get. Registration goes from register through _register,
 * which stores the user and merged topics, to doRegister, which schedules a RegistrationRunnable
 * on the single-thread worker; retryRegistrationBackoff reschedules after failures. Publishing,
 * subscribing and status queries bind to PushService with a connection object that carries the
 * request. Installation records are built from local state and saved by background tasks, and
 * TokenEvent and GcmMessageEvent arrive through the event bus this client registers on.
 */
package com.lorredex.push;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.CheckBox;

import com.lorredex.push.device.Installation;
import com.lorredex.push.device.Model;
import com.lorredex.push.eventbus.EventBus;
import com.lorredex.push.rest.BeanUtil;
import com.lorredex.push.rest.ModelRepository;
import com.lorredex.push.rest.RestAdapter;
import com.lorredex.push.service.RegistrationIntentService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdpPushClient {

	/**
	 * Preference key under which validateAndPopulate stores the handler activity's class name.
	 */
	@SuppressWarnings("rawtypes")
	public static final String ACTIVITY_KEY = "MainActivityClassName";

	@SuppressWarnings("rawtypes")
	private Class activityClass;
	/**
	 * Assigned only in _register, so addTag, removeTag and doRegister see null until register runs
	 * in this process, even when a user id is already stored in preferences.
	 */
	private String userId;
	public static final String TAG = AdpPushClient.class.getName();
	public final static String SDK_VERSION = "2.11.1";

	public static final String APPLICATION_LAUNCH = "AppLaunched";
	public static final String APPLICATION_LAUNCH_TS = "AppLaunchTs";

	/**
	 * Rebuilt by every initializeAdapter call: from the constructor, doRegister, setDevelopment
	 * and setSecure.
	 */
	private RestAdapter adapter;

	public static final String PUSH_MSG_RECEIVED_INTENT = "com.lorredex.push.client.MSGRECEIVE";
	public static final String PUSH_MSG_RECEIVED_TOPIC = "com.lorredex.push.client.MSGRECVD_TOPIC";
	public static final String PUSH_MSG_RECEIVED_MSG = "com.lorredex.push.client.MSGRECVD_MSGBODY";
	public static final String PUSH_DELIVERY_RECEIVED_INTENT = "com.lorredex.push.client.DLVRECEIVE";
	public final static int PUSH_NOTIFICATION_UPDATE = 2;
	public static String packageName;
	private static final int TOTAL_RETRIES = 10;
	/**
	 * A single thread, so registration runnables and backoff retries run one at a time in
	 * scheduling order.
	 */
	private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
	/**
	 * Static and read by shouldBeSticky. setSticky needs an instance, so the constructor's sticky
	 * check sees false and the value only matters for later shouldBeSticky calls.
	 */
	private static boolean FORCE_STICKY = false;
	/**
	 * Handlers are visited in HashSet order, so when several return an activity class, which one
	 * wins is not fixed.
	 */
	Set<NotificationHandler> handlers = new HashSet<NotificationHandler>();
	/**
	 * Epoch milliseconds of the first run, persisted under "installDate" and sent with every saved
	 * installation.
	 */
	private long installDate;

	/**
	 * Static retry counter: _register resets it to 0 and retryRegistrationBackoff increments it,
	 * stopping after TOTAL_RETRIES.
	 */
	static int failed_tries = 0;
	/**
	 * Ids of messages already shown as notifications, built with 200 as its argument. It is loaded
	 * from the "notifs" preference at startup and written back on each add.
	 */
	private static Collection<String> notifs = new RingBuffer<>(200);
	private static AdpPushClient pushClientInstance = null;

	private Context context;
	private String senderId;
	private String appId;
	private String apiKey;
	private JSONObject notificationSettings;
	/**
	 * Held in the old naming convention ("public/x" or a bare private name). validateAndPopulate
	 * replaces it with the stored "topics" set, and unregister resets it to {"default"}.
	 */
	private String[] channels = {"default"};
	/**
	 * Sent with a saved installation only when it is non-empty.
	 */
	private HashMap<String, Object> userInfo = new HashMap<String, Object>();
	Activity currentActivity;
	/**
	 * Starts true and changes only through the private setSecure, so HTTPS and broker port 4443
	 * are used unless that is called.
	 */
	private boolean useSecure = true;
	/**
	 * Overwritten from the "useDev" preference (default true) at each initializeAdapter, so
	 * setDevelopment must persist the flag for it to last.
	 */
	private boolean useDev = true;
	/**
	 * -1 means unset: getNotificationIcon then falls back to the application icon, and the
	 * silhouette falls back to the icon.
	 */
	private int notificationIcon = -1;
	private int notificationIconSilhouette = -1;
	ForegroundManager foreground;

	/**
	 * Double-checked creation under the class lock. Once an instance exists, later calls ignore
	 * all arguments and return it unchanged, and packageName is set only on the first creation.
	 */
	public static AdpPushClient init(Context ctx, @SuppressWarnings("rawtypes") Class cls, String appId, String apiKey,
									 String username, String password) {
		if (pushClientInstance == null) {
			synchronized (AdpPushClient.class) {
				if (pushClientInstance == null) {
					packageName = ctx.getPackageName();
					pushClientInstance = new AdpPushClient(ctx, cls, appId, apiKey, username, password);
				}
			}
		}
		return pushClientInstance;
	}

	/**
	 * Static lookup in the shared notified-id collection, used by notifyNewMessage to avoid
	 * showing the same message twice.
	 */
	static boolean hasNotified(String id) {
		return notifs.contains(id);
	}

	/**
	 * Set by updateRegistration from its restartService argument.
	 */
	boolean restartServiceState = false;
	boolean isFreshStart = false;
	boolean registeredOnce = false;
	/**
	 * Set true by doRegister and checked by both _register and doRegister, so a second register
	 * call while one is in flight is ignored with only a log line.
	 */
	boolean registering = false;
	/**
	 * True when the installation flag in preferences has never been set. It is sent as
	 * "newInstall" with installation updates.
	 */
	boolean isNewInstall = false;
	/**
	 * Set by updateLaunchStats and sent as "launched" with installation updates.
	 */
	boolean isLaunched = false;

	/**
	 * Returns the installer package name, or "notSet" when the context, package manager or
	 * installer name is missing, or when any call throws.
	 */
	private String getInstallSource() {
		try {
			if (this.context != null) {
				if (this.context.getPackageManager() != null) {
					PackageManager pm;
					pm = this.context.getPackageManager();
					if (pm != null && this.context != null && this.context.getPackageName() != null) {
						String installerPackage = pm.getInstallerPackageName(this.context.getPackageName());
						if (installerPackage != null) {
							return installerPackage;
						} else return "notSet";

					} else {
						return "notSet";
					}
				}
			}
			return "notSet";
		} catch (Exception e) {
			e.printStackTrace();
			return "notSet";
		}
	}

	private ForegroundManager getForegroundManager() {
		return foreground;
	}

	/**
	 * The constructor registers this client here, so its onEvent methods receive GcmMessageEvent
	 * and TokenEvent posts.
	 */
	EventBus eventBus = EventBus.getDefault();

	/**
	 * Throws until init has created the instance; it never creates one itself.
	 */
	public static synchronized AdpPushClient get() {
		if (pushClientInstance == null) {
			throw new IllegalStateException(
					"AdpPushClient not initialized yet, please first call AdpPushClient.get with parameters");
		}
		return pushClientInstance;
	}

	/**
	 * The order matters: validateAndPopulate sets context before any getSharedPreferences call can
	 * work, the Play Services check writes "noGCM" before shouldBeSticky reads it, and
	 * initializeAdapter runs last because it needs the parsed appId.
	 */
	private AdpPushClient(Context ctx, @SuppressWarnings("rawtypes") Class cls, String appId, String apiKey,
						  String username, String password) {

		Log.i(TAG, "Creating a new AdpPushClient instance");
		try {
			// Loads the AsyncTask class on the calling thread so its static initialization happens
			// here. Any failure is ignored.
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
		}
		isFreshStart = true;


		validateAndPopulate(ctx, cls, appId, apiKey, username, password);
		eventBus.register(this);

		// currentActivity is still null here, so a failed check only logs and records "noGCM" and
		// never shows a dialog.
		if (!checkPlayServices()) {
			getSharedPreferences().edit().putBoolean("noGCM", true).apply();
			Log.w(TAG, "No valid Google Play Services found.");
		} else {
			getSharedPreferences().edit().putBoolean("noGCM", false).apply();
		}

		// In sticky mode, on devices matched by hasProtectedAppSupport, PROTECTED_GRANT_NEEDED is
		// posted so listeners can prompt the user.
		if (shouldBeSticky()) {
			if (hasProtectedAppSupport()) {
				eventBus.post(AppState.PROTECTED_GRANT_NEEDED);
			}
		}
		foreground = ForegroundManager.get(getApplicationContext());
		foreground.addListener(new ForegroundListener(this));

		// If ctx is not an Application, the cast throws, the exception is swallowed, and activity
		// lifecycle tracking is simply not installed.
		try {
			Application app = (Application) ctx;
			app.registerActivityLifecycleCallbacks(new ActivityTracker(this));
		} catch (Exception e) {
		}
		initializeAdapter();
	}

	private void initializeAdapter() {

		String url = "http://" + PushConfig.host + ":80/api/";
		String host = PushConfig.host;
		String brokerPort = ":1880";

		useDev = getSharedPreferences().getBoolean("useDev", true);

		if (useSecure) { // secured
			String appId = "";
			if (!this.appId.equalsIgnoreCase("example-demo")
					&& !this.appId.equalsIgnoreCase("example-push")
					&& !this.appId.equalsIgnoreCase("example-demo")) {
				// Strips everything from "-demo" on: "shop-demo" gives "shop.", and an id without
				// "-demo" such as "shop" also gives "shop.".
				appId = this.appId.split("-demo")[0] + ".";
			}
			url = "https://" + appId + PushConfig.host + ":443/api/";
			host = appId + PushConfig.host;
			brokerPort = ":4443";
		}
		if(useDev) {
			url = "http://sandbox.push.example:80/api/";
			host = "sandbox.push.example";
			brokerPort = ":1880";
		}
		if (useDev && useSecure) {
			url = "https://sandbox.push.example:443/api/";
			host = "sandbox.push.example";
			brokerPort = ":4443";
		}
		// The broker host, port and secure flag are persisted so code reading preferences sees the
		// same choice as the REST adapter.
		getSharedPreferences()
				.edit()
				.putString("host", host)
				.putString("port", brokerPort)
				.putBoolean("useSecure", useSecure).apply();

		adapter = new RestAdapter(getApplicationContext(), url);

		// The API key from init is used as the REST access token.
		adapter.setAccessToken(apiKey);
	}

	/**
	 * Each null check throws only after earlier values are already written, so a failed init can
	 * leave the handler class, username or password stored. apiKey is not checked for null.
	 */
	@SuppressWarnings("rawtypes")
	private void validateAndPopulate(Context ctx, Class cls, String appId, String apiKey, String username,
									 String password) {

		if (ctx == null) {
			throw new IllegalArgumentException("No Context passed, PushClient needs your application context");
		}
		context = ctx;
		if (cls == null) {
			throw new IllegalArgumentException("No Handler Activity Class passed, PushClient needs a work on a activity");
		}
		activityClass = cls;

		// The activity class name is persisted so code without this instance can find the
		// activity.
		getSharedPreferences().edit().putString(ACTIVITY_KEY, getActivityClass().getName()).apply();

		if (username == null) {
			throw new IllegalArgumentException("Please provide your username");
		}
		getSharedPreferences().edit().putString("username", encrypt(username)).apply();

		if (password == null) {
			throw new IllegalArgumentException("Please provide your password");
		}
		getSharedPreferences().edit().putString("password", encrypt(password)).apply();

		if (appId == null) {
			throw new IllegalArgumentException("Pleas provide your application ID");
		}
		// "myapp/12345" gives appId "myapp" and senderId "12345". "myapp" or "a/b/c" split into 1
		// or 3 parts and are rejected.
		String[] d = appId.split("/");
		if (d.length != 2) {
			throw new IllegalArgumentException("Application ID should be in `app-name/number` format");
		}
		this.appId = d[0];
		this.apiKey = apiKey;
		senderId = d[1];
		getSharedPreferences().edit().putString("applicationId", encrypt(this.appId)).apply();
		getSharedPreferences().edit().putString("senderId", encrypt(senderId)).apply();

		// When nothing is stored yet, the current channels, {"default"}, are the fallback.
		Set<String> preCache = getSharedPreferences().getStringSet("topics", new HashSet<String>(Arrays.asList(channels)));

		channels = preCache.toArray(new String[preCache.size()]);

		// If the stored JSON is malformed, the exception is swallowed and notificationSettings
		// stays null.
		String s = getSharedPreferences().getString("notificationSettings", null);
		if (s != null) {

			try {
				notificationSettings = new JSONObject(s);
			} catch (JSONException e) {
				e.getMessage();
			}

		}

		// Restores the notified ids so duplicates are still suppressed after a restart.
		Set<String> cache = getSharedPreferences().getStringSet("notifs", null);
		if (cache != null) {
			notifs.addAll(cache);
		}
		isNewInstall = !getSharedPreferences().getBoolean("chabokInstallation", false);
		installDate = getSharedPreferences().getLong("installDate", -1);
		// -1 marks a first run: the current time is stored and kept from then on.
		if (installDate == -1) {
			long dateMsec = System.currentTimeMillis();
			getSharedPreferences().edit().putLong("installDate", dateMsec).apply();
			installDate = dateMsec;
		}
	}

	/**
	 * Cancels the alarm set by startBackgroundTimer. This works because getBackgroundIntent
	 * rebuilds an equal PendingIntent: same service, action and request code 0.
	 */
	final void resetBackgroundTimer() {
		AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		if (alarmManager != null) {
			alarmManager.cancel(getBackgroundIntent());
		}
	}

	/**
	 * Schedules the "BackgroundTimeExceeded" action on PushService 170000 ms (2 min 50 s) after
	 * now, waking the device. From KitKat on, set may be deferred, so setExact is used there.
	 */
	final void startBackgroundTimer() {
		AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		if (alarmManager != null) {
			PendingIntent pI = getBackgroundIntent();
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime() + 170000, pI);
			} else {
				alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime() + 170000, pI);
			}
		}
	}

	/**
	 * Must stay identical between calls, because resetBackgroundTimer relies on PendingIntent
	 * equality to cancel the alarm.
	 */
	private PendingIntent getBackgroundIntent() {
		Intent myIntent = new Intent();
		myIntent.setClass(getApplicationContext(), PushService.class);
		myIntent.setAction("BackgroundTimeExceeded");
		return PendingIntent.getService(getApplicationContext(), 0, myIntent, 0);
	}

	/**
	 * Acts only in background. It asks PushService whether the message id in the extras was
	 * already received, and ReceiptCallback handles the answer.
	 */
	public void onEvent(GcmMessageEvent gcmMessageEvent) {
		Log.w(TAG, "New GCM message (foreground:" + isForeground() + "): " + gcmMessageEvent.getIntent().getExtras());
		if (isForeground()) {
			Log.w(TAG, "How is this happening...!? we are in foreground, so ignore GCM message");
		} else {
			isReceivedMessage(gcmMessageEvent.getIntent().getExtras().getString("messageId"),
					new ReceiptCallback(this, this, gcmMessageEvent));
		}
	}

	/**
	 * Slashes are rejected before anything is sent, and the callback gets the failure. Binding
	 * with flags 0 omits BIND_AUTO_CREATE, so the connection is made only if PushService is
	 * already running.
	 */
	public void publish(PushMessage m, final Callback clbk) {
		if (m.getUser().contains("/") || m.getChannel().contains("/")) {
			clbk.onFailure(new Throwable("Channel or user should not contain slashes"));
			return;
		}
		Intent i = new Intent(this.getApplicationContext(), PushService.class);
		getApplicationContext().bindService(i, new PublishMessageConnection(this, m, clbk), 0);
	}

	/**
	 * Same slash rule and bind-without-create behavior as the other publish overloads, for a
	 * channel-only message.
	 */
	public void publish(String channel, String body, final Callback clbk) {
		if (channel.contains("/")) {
			clbk.onFailure(new Throwable("Channel should not contain slashes"));
			return;
		}
		Intent i = new Intent(this.getApplicationContext(), PushService.class);
		this.getApplicationContext().bindService(i, new PublishConnection(this, body, channel, clbk), 0);
	}

	/**
	 * The user and the channel are both checked for slashes.
	 */
	public void publish(String user, String channel, String body, final Callback clbk) {
		if (channel.contains("/") || user.contains("/")) {
			clbk.onFailure(new Throwable("Channel or user should not contain slashes"));
			return;
		}
		Intent i = new Intent(this.getApplicationContext(), PushService.class);
		this.getApplicationContext().bindService(i, new PublishUserConnection(this, body, channel, user, clbk), 0);
	}

	/**
	 * Uses the message id as the emit subject, with ack and persist off. JSON or bind failures are
	 * only logged.
	 */
	void publishMessageEvent(String event, String messageId) {
		try {
			JSONObject d = new JSONObject();
			d.put("ts", System.currentTimeMillis());
			emit(event, messageId, d, false, false);
		} catch (Exception ignore) {
			Log.e(TAG, "Couldnt publish message event " + messageId, ignore);
		}
	}

	public void publishEvent(String event, JSONObject data) {
		publishEvent(event, data, false, false);
	}

	public void publishEvent(String event, JSONObject data, boolean ack) {
		publishEvent(event, data, ack, false);
	}

	/**
	 * Mutates the caller's JSON: createdAt is added when missing or 0, and id is always replaced
	 * with a fresh UUID. Without an installation id yet, a PublishOnConnectListener is registered
	 * on the bus to carry the event instead of emitting now.
	 */
	public void publishEvent(String event, JSONObject data, boolean ack, boolean persist) {

		try {
			if (data.optLong("createdAt", 0) == 0) {
				data.put("createdAt", System.currentTimeMillis());
			}
			data.put("id", UUID.randomUUID().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (this.getInstallationId() == null) {
			eventBus.register(
					new PublishOnConnectListener(this, event, data, ack, persist));
		} else {
			emit(event, this.getInstallationId(), data, ack, persist);
		}
	}

	/**
	 * A null data object is sent as an empty body.
	 */
	private void emit(String event, String subject, JSONObject data, boolean ack, boolean persist) {
		String body = "";
		if (data != null) {
			body = data.toString();
			new StringBuilder("emit: data: ").append(body).append(" , subject: ").append(subject);
		}

		Intent i = new Intent(this.getApplicationContext(), PushService.class);

		this.getApplicationContext().bindService(i,
				new ReliablePublishConnection(this, event, subject, body, ack, persist), 0);
	}

	/**
	 * Binds to PushService with StaticQueryConnection, which asks about the given message id and
	 * reports to the callback.
	 */
	private void isReceivedMessage(String id, final Callback clbk) {
		Intent i = new Intent(this.getApplicationContext(), PushService.class);
		this.getApplicationContext().bindService(i, new StaticQueryConnection(this, clbk, id), 0);
	}

	/**
	 * Answers DISCONNECTED at once, without binding, when PushService is not running.
	 */
	public void getStatus(final Callback<ConnectionStatus> clbk) {
		if (!PushService.isRunning(this.getApplicationContext()))
			clbk.onSuccess(ConnectionStatus.DISCONNECTED);
		else {
			Intent i = new Intent(this.getApplicationContext(), PushService.class);
			this.getApplicationContext().bindService(i, new StatusServiceConnection(this, clbk), 0);
		}
	}

	/**
	 * Subscribe on a channel
	 *
	 * @param channel to subscribe
	 * @param clbk    general callback to handle status of subscription
	 */
	public void subscribe(final String channel, final Callback clbk) {
		subscribe(channel, false, clbk);
	}

	/**
	 * Subscribe on a channel
	 *
	 * @param channel to subscribe
	 * @param isEvent if channle is event channel
	 * @param clbk    general callback to handle status of subscription
	 */
	public void subscribe(final String channel, final boolean isEvent, final Callback clbk) {
		// Only channel subscriptions update the local topic set, the stored "topics" and the
		// server installation. Event subscriptions skip straight to the bind.
		if (!isEvent) {
			Set<String> cur = new HashSet<>(Arrays.asList(channels));
			cur.add(convertChannelName2OldConvention(channel));
			getSharedPreferences().edit().putStringSet("topics", cur).apply();
			channels = cur.toArray(new String[cur.size()]);
			updateInstallation(new HashMap<String, Object>());
			// The condition is true for every channel not starting with "private/". For example,
			// "news" is stored as "public/news" and also subscribed through
			// RegistrationIntentService, while "private/alerts" is stored as "alerts" and is not.
			if (channel.startsWith("public/") || !channel.startsWith("private/")) {
				RegistrationIntentService.subscribe(channel, this.getApplicationContext());
			}
		}

		Intent i = new Intent(this.getApplicationContext(), PushService.class);
		this.getApplicationContext().bindService(i, new PushBindingConnection(this, channel, isEvent, clbk), 0);

	}

	/**
	 * Maps new names to stored names: "private/x" becomes "x", "public/x" stays, and a bare "x"
	 * becomes "public/x". convertChannelName2newConvention reverses this.
	 */
	private String convertChannelName2OldConvention(String channel) {
		if (channel.startsWith("private/")) {
			return channel.substring(channel.indexOf("/") + 1);
		} else if (!channel.startsWith("public/")) {
			return "public/" + channel;
		}
		return channel;
	}

	/**
	 * Unsubscribe from a channel
	 *
	 * @param channel to unsubscribe from
	 * @param clbk    general callback to handle status of unsubscription
	 */
	public void unsubscribe(String channel, final Callback clbk) {
		// Removes the stored-convention form, so "news" and "public/news" both remove
		// "public/news".
		Set<String> cur = new HashSet<>(Arrays.asList(channels));
		cur.remove(convertChannelName2OldConvention(channel));
		getSharedPreferences().edit().putStringSet("topics", cur).apply();
		channels = cur.toArray(new String[cur.size()]);

		updateInstallation(new HashMap<String, Object>());

		// Mirrors subscribe: any channel not starting with "private/" is also removed through
		// RegistrationIntentService.
		if (channel.startsWith("public/") || !channel.startsWith("private/")) {
			RegistrationIntentService.unsubscribe(channel, this.getApplicationContext());
		}
		Intent i = new Intent(this.getApplicationContext(), PushService.class);

		getApplicationContext().bindService(i, new UnsubscribeChannelConnection(this, channel, clbk), 0);
	}

	/**
	 * Replaces the topic's entry, persists the whole settings JSON, then pushes all settings to
	 * the server installation. JSON errors are swallowed after the in-memory object may already be
	 * changed.
	 */
	public void updateNotificationSettings(String topic, String sound, boolean hasAlert) {

		if (notificationSettings == null) {
			notificationSettings = new JSONObject();
		}
		JSONObject setting = new JSONObject();
		notificationSettings.remove(topic);
		try {
			setting.put("sound", sound);
			setting.put("alert", hasAlert);
			notificationSettings.put(topic, setting);
			getSharedPreferences().edit().putString("notificationSettings", notificationSettings.toString()).apply();

			HashMap<String, Object> settings = new HashMap<>();
			HashMap<String, HashMap> map = getNotificationSettings();
			if (map != null) {
				settings.put("notificationSettings", map);
			}
			updateInstallation(settings);
		} catch (JSONException e) {
			e.getMessage();
		}
	}

	/**
	 * Attach a notification handler
	 *
	 * @param handler NotificationHandler that handles notification presentation
	 */
	public void addNotificationHandler(NotificationHandler handler) {
		handlers.add(handler);
	}

	/**
	 * Add a listener for eventBus to send and receive messages
	 * for example: put it on onResume() of activity
	 *
	 * @param cls Context class
	 * @return {@link AdpPushClient} for a fluid flow
	 */
	public AdpPushClient addListener(Object cls) {
		// Registers the object only if it is not registered yet, so repeated calls from onResume
		// are harmless.
		if (!eventBus.isRegistered(cls)) {
			eventBus.register(cls);
		}
		return this;
	}

	/**
	 * Post an event to notify other listeners
	 *
	 * @param event the event (or message) to send
	 * @return {@link AdpPushClient} for a fluid flow
	 */
	public AdpPushClient notify(Object event) {
		// Posts the event to every subscriber on the bus.
		if (eventBus != null) {
			eventBus.post(event);
		}
		return this;
	}

	/**
	 * Remove an attached listener by Context class
	 * Good practice to call inside onPause
	 *
	 * @param cls Context class
	 * @return {@link AdpPushClient} for a fluid flow
	 */
	public AdpPushClient removeListener(Object cls) {
		// Unregisters the object only if it is registered, so calling it twice is harmless.
		if (eventBus.isRegistered(cls)) {
			eventBus.unregister(cls);
		}
		return this;
	}


	/**
	 * Adds a push listener for future message reception or state events
	 * Use to be able to respond to any changed state
	 *
	 * @param ctx
	 * @return {@link AdpPushClient} for a fluid flow
	 */
	public AdpPushClient setPushListener(Object ctx) {
		// Same as addListener.
		return addListener(ctx);
	}

	/**
	 * Removes a push event listener
	 *
	 * @param activity the activity or class that should not listen to push events anymore
	 * @return {@link AdpPushClient} for a fluid flow
	 */
	public AdpPushClient removePushListener(Object activity) {
		// Same as removeListener.
		return removeListener(activity);
	}


	/**
	 * Shows a notification only for ids not yet recorded. This method does not record the id
	 * itself; addNotifiedMessage does that. Each handler gets a fresh notification object and may
	 * replace the target activity class.
	 */
	void notifyNewMessage(PushMessage message) {

		Class clazz = activityClass;
		if (!hasNotified(message.getId())) {
			for (NotificationHandler h : handlers) {
				ChabokNotification notif = new ChabokNotification(message, 0);
				Class theirs = h.getActivityClass(notif);
				if (theirs != null) {
					clazz = theirs;
				}
			}

			GcmMessageHandler.sendNotification(this.getApplicationContext(), clazz, new ChabokNotification(message, 0));
		}
	}

	/**
	 * Returns false for an id already present, but rewrites the whole id set to preferences on
	 * every call either way.
	 */
	boolean addNotifiedMessage(String id) {
		boolean val = notifs.add(id);
		getSharedPreferences().edit().putStringSet("notifs", new HashSet<>(Arrays.asList(notifs.toArray(new String[notifs.size()])))).apply();
		return val;
	}

	/**
	 * The title falls back to "messageFrom". A non-numeric "androidBadge" counts as 0.
	 */
	Class getNotifActivityClass(Bundle msgData) throws ClassNotFoundException {
		// Defaults to the init activity class. Any handler returning a non-null class overrides
		// it, and with several, which one wins follows HashSet order.
		Class clazz = activityClass;
		String title = msgData.getString("title");
		if (title == null) {
			title = msgData.getString("messageFrom");
		}
		int badge = 0;
		try {
			// A missing "androidBadge" reads as "0", so the badge is 0.
			badge = Integer.valueOf(msgData.getString("androidBadge", "0"));
		} catch (NumberFormatException ignored) {
		}

		for (NotificationHandler h : handlers) {
			ChabokNotification gcmNotif = new ChabokNotification(
					msgData.getString("messageId"),
					title,
					msgData.getString("message"),
					badge,
					msgData
			);
			Class theirs = h.getActivityClass(gcmNotif);
			if (theirs != null) {
				clazz = theirs;
			}
		}
		return clazz;
	}

	/**
	 * Combines the handlers with a non-short-circuit AND, so every handler still builds even after
	 * one returns false. With no handlers the result is true.
	 */
	boolean prepareNotification(ChabokNotification notif, NotificationCompat.Builder builder) {
		boolean showNotification = true;
		for (NotificationHandler h : handlers) {
			showNotification &= h.buildNotification(notif, builder);
		}
		return showNotification;
	}


	/**
	 * Registering user to chabok service with a user ID
	 * This method should call initially after initializing {@link AdpPushClient#init}
	 *
	 * @param userId {@link String} : user ID to get authenticated from chabok services
	 * @return {@link AdpPushClient} for a fluid flow
	 */
	public AdpPushClient register(String userId) {
		// Registers without extra topics.
		return _register(userId, new String[0]);
	}

	public AdpPushClient register(String userId, String[] channels) {
		// Registers and merges the given topics into the stored set.
		return _register(userId, channels);
	}

	private AdpPushClient reRegister(String userId) {
		return reRegister(userId, new String[0]);
	}

	/**
	 * unregister removes the stored user id, so the nested register sees no previous user and does
	 * not recurse again.
	 */
	private AdpPushClient reRegister(String userId, String[] channels) {
		unregister();
		register(userId, channels);
		return this;
	}

	/**
	 * Rejects null, blank or "null" ids and ids failing isValid. It ignores calls while
	 * registering, and switches users through reRegister. The comparison ignores case, so "Alice"
	 * after "alice" is treated as the same user and only overwrites the id.
	 */
	private AdpPushClient _register(String userId, String[] topics) {
		if (userId == null || userId.trim().equals("") || userId.trim().equals("null")) {
			throw new IllegalArgumentException("Please provide a user ID to register with ADP server: " + userId);
		}

		if (!isValid(userId)) {
			throw new IllegalArgumentException("User ID is not valid: " + userId);
		}

		if (registering) {
			Log.w(TAG, "Already in registering...");
			return this;
		}

		String prevUserId = getUserId();

		if (prevUserId != null && !userId.equalsIgnoreCase(prevUserId)) {
			return reRegister(userId, topics);
		}

		this.userId = userId;
		registeredOnce = false;

		getSharedPreferences().edit().putString("userId", encrypt(this.userId)).apply();

		//Topics
		boolean shouldReset = false;
		// For example, with stored {"public/news"} and topics ["news", "private/a"], the names
		// become "public/news" and "a". "a" is new, so shouldReset marks subscriptions dirty
		// before saving the union.
		Set<String> topicsList = new HashSet<>(Arrays.asList(this.channels));
		List<String> preparedTopicList = new ArrayList<>();

		for (String topic : topics) {
			String newTopicsName = convertChannelName2OldConvention(topic);
			preparedTopicList.add(newTopicsName);
			if (!topicsList.contains(newTopicsName)) {
				shouldReset = true;
			}
		}
		topicsList.addAll(preparedTopicList);
		if (shouldReset) {
			makeSubsDirty();
		}
		getSharedPreferences().edit().putStringSet("topics", topicsList).apply();

		channels = topicsList.toArray(new String[topicsList.size()]);


		// A fresh registration gets the full retry budget again.
		failed_tries = 0;

		if (!checkPlayServices()) {
			getSharedPreferences().edit().putBoolean("noGCM", true).apply();
			Log.w(TAG, "No valid Google Play Services found.");
		} else {
			getSharedPreferences().edit().putBoolean("noGCM", false).apply();
		}
		doRegister();
		return this;
	}

	final void doRegister() {
		doRegister(false);
	}

	/**
	 * Does nothing when no user id is set or a registration is already running. Otherwise it marks
	 * registering, refreshes endpoints from the current flags, and runs a RegistrationRunnable on
	 * the worker after 250 ms.
	 */
	private void doRegister(boolean restart) {
		if (userId == null) {
			Log.e(TAG, "userId not initialized yet");
		} else {
			if (registering) {
				new StringBuilder("Register already in progress for ").append(userId);
			} else {
				registering = true;
				initializeAdapter();
				worker.schedule(new RegistrationRunnable(this, restart), 250, TimeUnit.MILLISECONDS);
			}
		}
	}

	/**
	 * Valid ids have 3 to 32 characters and contain no whitespace, '#', '+', '/', '*' or
	 * backslash. For example, "ab" and "user/1" fail, and "user_1" passes.
	 */
	private boolean isValid(String userId) {
		String REGEX = ".*(\\s|#|\\+|/|\\*|\\\\).*";
		return !(TextUtils.isEmpty(userId) || userId.length() < 3 || userId.length() > 32 || userId.matches(REGEX));
	}

	/**
	 * False before an adapter exists, otherwise the adapter's own connection state.
	 */
	public boolean isConnected() {
		return adapter != null && adapter.isConnected();
	}

	/**
	 * Registered means an installation id is stored, whether or not it can be decrypted or parsed.
	 */
	public boolean isRegistered() {
		return getSharedPreferences().getString("installationId", null) != null;
	}

	/**
	 * Stops bus events to this client and removes all foreground listeners. The singleton itself
	 * stays in place.
	 */
	public void dismiss() {
		eventBus.unregister(this);
		getForegroundManager().removeListeners();
	}

	private void cleanData() {
		getSharedPreferences().edit().clear().apply();
	}

	/**
	 * Sets the "subscriptionDirty" preference. _register does this when it adds topics that were
	 * not stored before.
	 */
	void makeSubsDirty() {
		getSharedPreferences().edit().putBoolean("subscriptionDirty", true).apply();
	}

	 private boolean _checkPlayServices() {
	 	int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
	 	if (resultCode != ConnectionResult.SUCCESS) {
	 		if (GooglePlayServicesUtil.isUserRecoverableError(resultCode) && currentActivity != null) {
	 			GooglePlayServicesUtil.getErrorDialog(resultCode, currentActivity, PushConfig.PLAY_SERVICES_RESOLUTION_REQUEST).show();
	 		} else {
				Log.w("AdpPushLibrary", "This device is not supported.");
			}
			return false;
		}
		return true;
	}

	 /**
	  * Returns true on SUCCESS and also on SERVICE_VERSION_UPDATE_REQUIRED. Other results return
	  * false, after showing the resolution dialog when the error is user-resolvable and an
	  * activity was given through setCurrentActivity, or otherwise logging.
	  */
	 private boolean checkPlayServices() {
		 GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		 int result = googleAPI.isGooglePlayServicesAvailable(getApplicationContext());
		 if (result != ConnectionResult.SUCCESS) {
			 if (result != ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
				 if (googleAPI.isUserResolvableError(result) && currentActivity != null) {
					 googleAPI.getErrorDialog(currentActivity, result, PushConfig.PLAY_SERVICES_RESOLUTION_REQUEST).show();
				 } else {
					 Log.i(TAG, "This device is not supported.");
				 }
				 return false;
			 }
		 }
		 return true;
	 }

	/**
	 * Builds an installation from the current app id, SDK version, user and channels, records the
	 * restart flag, then starts the registration service.
	 */
	final AdpPushClient updateRegistration(boolean restartService) {

		Installation installation = new Installation(getApplicationContext(), adapter);

		installation.setAppId(getAppId());
		installation.setAppVersion(SDK_VERSION);
		installation.setUserId(getUserId());
		installation.setSubscriptions(this.channels);

		this.restartServiceState = restartService;

		registerInBackground(installation);

		return this;
	}

	private void registerInBackground(Installation installation) {
		// The "---" token is set on the local object only. The service is started with no extras.
		installation.setDeviceToken("---");
		Intent i = new Intent(this.getApplicationContext(), RegistrationIntentService.class);
		this.getApplicationContext().startService(i);
	}

	/**
	 * Runs TokenAssignTask on the shared AsyncTask pool with an installation built from current
	 * local state.
	 */
	public void onEvent(TokenEvent event) {

		Installation inst = getLocalInstallation();
		new TokenAssignTask(this, inst, event).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null, null});
	}

	/**
	 * Gathers launch counts, device, connection, version, install and notification details into
	 * one map. SaveInstallationTask saves that map with the installation on the AsyncTask pool.
	 */
	final void saveInstallation(final Installation installation, final boolean restartService) {

		HashMap<String, Object> settings = new HashMap<>();
		settings.put("launchCount", getAppLaunchCount());
		settings.put("launchTime", getAppLaunchTime());
		settings.put("deviceId", getDeviceId());
		settings.put("connection", NetworkUtils.getNetworkClass(this.getApplicationContext()));
		settings.put("osVersion", android.os.Build.VERSION.RELEASE);
		settings.put("deviceManufacturer", android.os.Build.MANUFACTURER);
		settings.put("deviceModel", android.os.Build.MODEL);
		settings.put("clientVersion", getClientVersion());
		settings.put("launched", this.isLaunched);
		settings.put("newInstall", this.isNewInstall);

		HashMap<String, HashMap> map = getNotificationSettings();
		if (map != null) {
			settings.put("notificationSettings", map);
		}

		if (!getUserInfo().isEmpty()) {
			settings.put("userInfo", getUserInfo());
		}

		settings.put("installSource", getInstallSource());
		settings.put("installDate", installDate);
		if (context != null && context.getPackageName() != null) {
			settings.put("appBundleId", context.getPackageName());
		}
		new SaveInstallationTask(this, installation, settings, restartService).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null, null});

	}

	/**
	 * Returns null when no settings were ever stored. optString turns the stored boolean alert
	 * into the string "true" or "false".
	 */
	HashMap<String, HashMap> getNotificationSettings() {

		HashMap<String, HashMap> map = null;
		if (notificationSettings != null) {
			map = new HashMap<>();
			Iterator<String> it = notificationSettings.keys();
			while (it.hasNext()) {
				String key = it.next();
				JSONObject obj = notificationSettings.optJSONObject(key);
				HashMap<String, String> setting = new HashMap<>();
				setting.put("alert", obj.optString("alert", null));
				setting.put("sound", obj.optString("sound", null));
				map.put(key, setting);
			}
		}
		return map;
	}

	/**
	 * The delay is max(2^n, 32) seconds. Tries 1 to 5 wait 32 s, try 6 waits 64 s, and try 10
	 * waits 1024 s. After the 10th, no more retries are scheduled until _register resets the
	 * counter.
	 */
	final void retryRegistrationBackoff() {
		if (++failed_tries <= TOTAL_RETRIES) {
			Runnable task = new RegisterRunnable(this);
			double d = Math.pow(2., failed_tries);
			d = Math.max(d, 32);
			long delay = (long) d;
			worker.schedule(task, delay, TimeUnit.SECONDS);
		}
	}

	private String getDeviceId() {
		return Build.SERIAL;
	}

	public String getClientVersion() {
		// A value set through setClientVersion takes precedence. Otherwise the app's versionName
		// is used, or null if the package cannot be found.
		String userClientVersion = decrypt(getSharedPreferences().getString("clientVersion", null));
		if (userClientVersion == null) {
			try {
				PackageInfo pinfo = getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
				userClientVersion = pinfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return userClientVersion;
	}

	public void setClientVersion(String clientVersion) {
		getSharedPreferences().edit().putString("clientVersion", encrypt(clientVersion)).apply();
	}

	/**
	 * Counts only while the app is in background. The new count is persisted, posted as
	 * BadgeUpdate and applied to the launcher icon through ShortcutBadger.
	 */
	public void incBadge() {
		if (!AdpPushClient.get().isForeground()) {
			int badge = getSharedPreferences().getInt("androidBadge", 0);
			badge++;
			getSharedPreferences().edit().putInt("androidBadge", badge).apply();
			eventBus.post(new BadgeUpdate(badge));

			ShortcutBadger.applyCount(getApplicationContext(), badge);
		}
	}

	/**
	 * Increments the stored launch count and stamps the launch time, which saveInstallation later
	 * reports.
	 */
	final void updateLaunchStats() {
		int launched = getSharedPreferences().getInt(APPLICATION_LAUNCH, 0);
		launched++;
		getSharedPreferences().edit().putInt(APPLICATION_LAUNCH, launched).apply();
		getSharedPreferences().edit().putLong(APPLICATION_LAUNCH_TS, System.currentTimeMillis()).apply();
		this.isLaunched = true;
	}

	public int getAppLaunchCount() {
		return getSharedPreferences().getInt(APPLICATION_LAUNCH, 0);
	}

	public long getAppLaunchTime() {
		// When no launch was ever recorded, the current time is returned.
		long lt = getSharedPreferences().getLong(APPLICATION_LAUNCH_TS, System.currentTimeMillis());
		return lt;
	}

	public int getBadge() {
		int badge = getSharedPreferences().getInt("androidBadge", 0);
		return badge;
	}

	private AdpPushClient setBadge(int badge) {
		getSharedPreferences().edit().putInt("androidBadge", badge).apply();
		eventBus.post(new BadgeUpdate(badge));
		ShortcutBadger.applyCount(getApplicationContext(), badge);
		return this;
	}

	/**
	 * Cancels every notification this app posted, zeroes the unseen counter, then sets the badge
	 * to 0, which also posts a BadgeUpdate.
	 */
	public AdpPushClient resetBadge() {
		NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
		SharedPreferences.Editor edit = getSharedPreferences().edit();
		edit.putInt("androidUnseenBadge", 0);
		edit.apply();
		return setBadge(0);
	}

	/**
	 * Unregister from service and delete installation record from chabok backend
	 */
	public void unregister() {
		// Server deletion is started before the local keys are removed. Credentials, app id,
		// notification settings and install date are kept, and the userId field is left as it is.
		PushService.performAction(getApplicationContext(), "DISCONNECT");
		deleteInstallation(new DeleteLogCallback(this));
		getSharedPreferences().edit().remove("userId").apply();
		getSharedPreferences().edit().remove("installationId").apply();
		getSharedPreferences().edit().remove("topics").apply();
		getSharedPreferences().edit().remove("subscriptionDirty").apply();
		getSharedPreferences().edit().remove("offlineCache").apply();
		getSharedPreferences().edit().remove("pendingInAppMsgs").apply();
		getSharedPreferences().edit().remove("dataCache").apply();

		// Channels go back to the initial default.
		channels = new String[]{"default"};

	}

	/**
	 * The stored value is an encrypted JSON array whose first element is the id: a decrypted
	 * '["abc123"]' gives "abc123". Missing or unparsable values give null.
	 */
	public String getInstallationId() {
		String encoded = decrypt(getSharedPreferences().getString("installationId", null));
		if (encoded != null) {
			try {
				JSONArray array = new JSONArray(encoded);
				return (String) array.get(0);
			} catch (JSONException e) {
				new StringBuilder("Cannot parse installation id '").append(encoded).append("'");
			}
		}
		return null;
	}

	/**
	 * The delete runs only when the built model has an id. Otherwise the callback is never
	 * invoked.
	 */
	private void deleteInstallation(final Callback clbk) {
		ModelRepository repository = adapter.createRepository("installation");
		Installation installationModel = new Installation(getApplicationContext(), adapter);
		Map<String, Object> clearedData = BeanUtil.getProperties(installationModel, false, false);
		Model installation = repository.createModel(clearedData);

		if (installation.getId() != null) {
			installation.destroy(new DelegatingSaveCallback(this, clbk, installationModel));
		}
	}

	private void updateInstallation(Map<String, Object> data) {
		// Fires the update with EmptyResultCallback.
		updateInstallation(data, new EmptyResultCallback(this));

	}

	private void updateInstallation(Map<String, Object> data, Callback<Installation> resultCallback) {

		Installation installation = new Installation(getApplicationContext(), adapter);
		installation.setAppId(getAppId());
		installation.setAppVersion(SDK_VERSION);
		installation.setUserId(getUserId());
		installation.setSubscriptions(channels);

		// Adds these flags into the caller's map, which is modified in place.
		data.put("launched", this.isLaunched);
		data.put("newInstall", this.isNewInstall);

		updateInstallation(installation, data, resultCallback);
	}

	/**
	 * Builds the same installation fields as updateInstallation, for callers that need the object
	 * itself.
	 */
	private Installation getLocalInstallation() {
		Installation installation = new Installation(getApplicationContext(), adapter);
		installation.setAppId(getAppId());
		installation.setAppVersion(SDK_VERSION);
		installation.setUserId(getUserId());
		installation.setSubscriptions(channels);
		return installation;
	}

	/**
	 * The model starts from the installation's bean properties, and entries in data overwrite keys
	 * of the same name. The save runs on the AsyncTask pool.
	 */
	private void updateInstallation(Installation installation, Map<String, ?> data, Callback<Installation> resultCallback) {

		ModelRepository repository = adapter.createRepository("installation");
		Model model = repository.createModel(BeanUtil.getProperties(installation, false, false));

		model.putAll(data);
		new SaveDeviceTask(this, model, resultCallback, installation).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null, null});
	}


	/**
	 * Calls the remote "requestCode" method on the verification repository with the user id, app
	 * id and delivery media.
	 */
	public void requestVerificationCode(String value, String media, final Callback clbk) {

		ModelRepository repository = adapter.createRepository("verification");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", value);
		params.put("appId", appId);
		params.put("media", media);

		repository.invokeStaticMethod("requestCode", params, new TokenCallbackAdapter(this, clbk));
	}
	/**
	 * Uses the repository's own requestCode with only one value. The public overload below passes
	 * its media argument here.
	 */
	private void requestCode(String value, final Callback clbk) {
		ModelRepository repository = adapter.createRepository("verification");

		repository.requestCode(value, new ResultCallbackAdapter(this, clbk));
	}

	public void requestVerificationCode(String media, final Callback clbk) {

		this.requestCode(media, clbk);

	}

	/**
	 * Calls the remote "verifyCode" method with the given token as userId and the code.
	 */
	public void verifyUserCode(String token, String code, final Callback clbk) {

		ModelRepository repository = adapter.createRepository("verification");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", token);
		params.put("code", code);

		repository.invokeStaticMethod("verifyCode", params, new TokenCallbackAdapter(this, clbk));

	}

	boolean isFreshStart() {
		return isFreshStart;
	}

	public boolean isForeground() {
		// Delegates to the foreground manager, so it reflects that manager's view of app
		// visibility.
		return getForegroundManager().isForeground();
	}

	public boolean isFocused() {
		// True only when the app is in foreground and the active activity is the one given at
		// init.
		return isForeground()
				&& getActivityClass().getName().equals(getForegroundManager().getActiveActivityClassName());
	}

	public boolean isBackground() {
		return getForegroundManager().isBackground();
	}

	public AdpPushClient addAppListener(AppListener listener) {
		// Listeners go to the foreground manager, not the event bus.
		getForegroundManager().addListener(listener);
		return this;
	}

	/**
	 * subscribes the defined Event on Chabok
	 * Subscriptions occurs on global scope.
	 *
	 * @param eventName {@link String}
	 * @param clbk      {@link Callback}
	 */
	public void subscribeEvent(final String eventName, final Callback clbk) {
		//subscribing to global events;
		subscribeEvent(eventName, "+", false, clbk);
	}

	/**
	 * subscribes the defined Event with Live Status on Chabok
	 * Subscriptions occurs on global scope.
	 *
	 * @param eventName {@link String}
	 * @param live      {@link Boolean}
	 * @param clbk      {@link Callback}
	 */
	public void subscribeEvent(final String eventName, final boolean live, final Callback clbk) {
		//subscribing to global events;
		subscribeEvent(eventName, "+", live, clbk);
	}

	/**
	 * subscribes the defined Event for the Installation Id
	 *
	 * @param eventName      {@link String}
	 * @param installationId {@link String}
	 * @param clbk           {@link Callback} : Callback handler
	 */
	public void subscribeEvent(final String eventName, final String installationId, final Callback clbk) {
		// Defaults live to false.
		subscribeEvent(eventName, installationId, false, clbk);
	}

	/**
	 * subscribes the defined Event for the Installation Id with Live status
	 *
	 * @param eventName      {@link String}
	 * @param installationId {@link String}
	 * @param live           {@link Boolean}
	 * @param clbk           {@link Callback} : Callback handler
	 */
	public void subscribeEvent(final String eventName, final String installationId, final boolean live, final Callback clbk) {
		// Bound without auto-create, like the other PushService requests, so nothing happens
		// unless the service is already running.
		Intent i = new Intent(this.getApplicationContext(), PushService.class);

		getApplicationContext().bindService(i, new SubscribeConnection(this, eventName, installationId, live, clbk), 0);
	}

	/**
	 * Unsubscribe from an event
	 *
	 * @param eventName {@link String}
	 * @param clbk      {@link Callback}
	 */
	public void unsubscribeEvent(final String eventName, final Callback clbk) {
		//unsubscribe from global event
		unsubscribeEvent(eventName, "+", clbk);
	}

	/**
	 * Unsubscribe from an event for a specific installation
	 *
	 * @param eventName      {@link String}
	 * @param installationId {@link String}
	 * @param clbk           {@link Callback}
	 */
	public void unsubscribeEvent(final String eventName, final String installationId, final Callback clbk) {
		// Same bind-without-create pattern as subscribeEvent, with UnsubscribeEventConnection.
		Intent i = new Intent(this.getApplicationContext(), PushService.class);
		getApplicationContext().bindService(i, new UnsubscribeEventConnection(this, eventName, installationId, clbk), 0);
	}

	public AdpPushClient enableDeliveryTopic() {
		// Persisted, so the setting survives restarts. deliveryTopicEnabled reads it with false as
		// the default.
		getSharedPreferences().edit().putBoolean("deliveryTopicEnabled", true).apply();
		return this;
	}

	public AdpPushClient disableDeliveryTopic() {
		getSharedPreferences().edit().putBoolean("deliveryTopicEnabled", false).apply();
		return this;
	}

	public boolean deliveryTopicEnabled() {
		return getSharedPreferences().getBoolean("deliveryTopicEnabled", false);
	}

	public String getUserId() {
		// Reads the stored encrypted id, which survives restarts, unlike the userId field.
		return decrypt(getSharedPreferences().getString("userId", null));
	}

	public String getSenderId() {
		return senderId;
	}

	public String getAppId() {
		return appId;
	}

	public int getNotificationIcon() {
		// When unset, the application's icon resource is returned, or -1 if the package lookup
		// fails.
		if (notificationIcon == -1) {
			try {
				PackageInfo pinfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
				return getApplicationContext().getPackageManager().getApplicationInfo(pinfo.packageName, 0).icon;
			} catch (PackageManager.NameNotFoundException e) {
				return -1;
			}
		}
		return notificationIcon;
	}

	public void setNotificationIcon(int icon) {
		notificationIcon = icon;
	}

	public int getNotificationIconSilhouette() {
		// Falls back to getNotificationIcon, and therefore to the app icon, when no silhouette was
		// set.
		return notificationIconSilhouette == -1 ? getNotificationIcon() : notificationIconSilhouette;
	}

	public void setNotificationIconSilhouette(int icon) {
		notificationIconSilhouette = icon;
	}

	public HashMap<String, Object> getUserInfo() {
		return userInfo;
	}

	/**
	 * Stores the given map itself. saveInstallation sends it only when it is non-empty.
	 */
	public void setUserInfo(HashMap<String, Object> info) {
		userInfo = info;
	}

	/**
	 * Persists the flag because initializeAdapter rereads it from preferences, then rebuilds
	 * endpoints at once.
	 */
	public AdpPushClient setDevelopment(boolean dev) {
		useDev = dev;
		getSharedPreferences().edit().putBoolean("useDev", useDev).apply();
		initializeAdapter();
		return this;
	}

	public AdpPushClient setSticky(boolean sticky) {
		// Affects only later shouldBeSticky calls.
		FORCE_STICKY = sticky;
		return this;
	}

	private AdpPushClient setSecure(boolean secure) {
		// Not persisted. initializeAdapter uses the field directly, so the change lasts only for
		// this instance.
		useSecure = secure;
		initializeAdapter();
		return this;
	}

	/**
	 * Converts stored names back to the public form: "public/news" is returned as "news", and
	 * "alerts" as "private/alerts".
	 */
	public String[] getSubscriptions() {
		List<String> preparedTopicList = new ArrayList<>();
		for (String topic : channels) {
			String newTopicsName = convertChannelName2newConvention(topic);
			preparedTopicList.add(newTopicsName);
		}
		return preparedTopicList.toArray(new String[preparedTopicList.size()]);
	}

	/**
	 * Inverse of convertChannelName2OldConvention for names it produced. A stored name already
	 * starting with "private/" is returned unchanged.
	 */
	private String convertChannelName2newConvention(String oldName) {
		if (!oldName.startsWith("private/")) {
			if (oldName.startsWith("public/")) {
				return oldName.substring(oldName.indexOf("/") + 1);
			} else {
				return "private/" + oldName;
			}
		}
		return oldName;
	}


	final Context getApplicationContext() {
		return context;
	}

	public Class getActivityClass() {
		return activityClass;
	}

	/**
	 * One private preferences file, named by Installation, holds all persistent client state.
	 */
	final SharedPreferences getSharedPreferences() {
		return getApplicationContext().getSharedPreferences(Installation.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public void showProtectedAppSettings(Activity ctx, String appName, String title, String msg) {
		// Null or empty title or message falls back to built-in text, and appName is formatted
		// into the default message.
		showGuide(ctx
				, title == null || title.isEmpty() ? "برنامه‌های محافظت شده" : title
				, msg == null || msg.isEmpty() ? String.format("برنامه %s برای کارکرد درست می‌بایست در لیست برنامه‌های محافظت شده فعال شود.%n", appName) : msg);
	}

	/** Check whether protected apps permission has to be granted on the device. */
	public boolean hasProtectedAppSupport() {
		// True when the lowercased manufacturer name contains either of two fixed manufacturer
		// names.
		String manufacturer = getDeviceManufacturer().toLowerCase();
		return !TextUtils.isEmpty(manufacturer) && (manufacturer.contains("huawei") || manufacturer.contains("xiaomi"));
	}

	private String getDeviceManufacturer() {
		String deviceMan = android.os.Build.MANUFACTURER;
		Log.d("deviceMan", deviceMan);

		return deviceMan;
	}

	/**
	 * The skip flag lives in a separate "ProtectedApps" file of the given activity. If the
	 * protected-apps screen cannot be resolved, the flag is set so the check is not repeated. The
	 * checkbox listener can also set it.
	 */
	private void showGuide(Activity ctx, String title, String message) {
		Context context = getApplicationContext();
		SharedPreferences preferences = ctx.getSharedPreferences("ProtectedApps", Context.MODE_PRIVATE);

		SharedPreferences settings = preferences;
		if(!settings.getBoolean("skipProtectedAppsMessage", false)) {
			final SharedPreferences.Editor editor = settings.edit();
			Intent intent = new Intent();
			intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
			if(isCallable(intent)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

				CheckBox dontShowAgain = new CheckBox(context);
				dontShowAgain.setTextColor(Color.BLACK);
				dontShowAgain.setText("     دیگر این پیام را نشان نده");
				dontShowAgain.setOnCheckedChangeListener(new SkipProtectedAppsListener(this, editor));

				builder.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(title)
						.setMessage(message)
						.setView(dontShowAgain)
						.setPositiveButton("برو به برنامه‌های محافظت شده", new ProtectedAppsDialogListener(this))
						.setNegativeButton("لغو", null)
						.show();
			} else {
				editor.putBoolean("skipProtectedAppsMessage", true);
				editor.apply();
			}
		}
	}

	/**
	 * True when at least one activity matches the intent with the default category.
	 */
	private boolean isCallable(Intent intent) {
		List<ResolveInfo> list = getApplicationContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	/**
	 * Opens the protected-apps screen with a shell "am start" command. From API 17 it adds the
	 * current user's serial, and I/O failures are ignored.
	 */
	final void huaweiProtectedApps() {
		try {
			String cmd = "am start -n com.huawei.systemmanager/.optimize.process.ProtectActivity";
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				cmd += " --user " + getUserSerial();
			}
			Runtime.getRuntime().exec(cmd);
		} catch (IOException ignored) {
		}
	}

	/**
	 * Reaches Process.myUserHandle and getSerialNumberForUser through reflection, returning ""
	 * when the service is missing or any reflective step fails.
	 */
	private String getUserSerial() {
		//noinspection ResourceType
		Object userManager = getApplicationContext().getSystemService(Context.USER_SERVICE);
		if (userManager == null) return "";

		try {
			Method myUserHandleMethod = android.os.Process.class.getMethod("myUserHandle", (Class<?>[]) null);
			Object myUserHandle = myUserHandleMethod.invoke(android.os.Process.class, (Object[]) null);
			Method getSerialNumberForUser = userManager.getClass().getMethod("getSerialNumberForUser", myUserHandle.getClass());
			Long userSerial = (Long) getSerialNumberForUser.invoke(userManager, myUserHandle);
			return userSerial != null ? String.valueOf(userSerial) : "";
		} catch (NoSuchMethodException | IllegalArgumentException | InvocationTargetException | IllegalAccessException ignored) {
		}
		return "";
	}

	/**
	 * Password-based encryption with a fixed passphrase, the device's ANDROID_ID bytes as salt and
	 * 20 iterations, then Base64. A null input encrypts as empty bytes. If any step throws, the
	 * input is returned unchanged and may be stored as given.
	 */
	public String encrypt(String property) {
		String str = property;
		try {
			byte[] strBytes = property != null ? property.getBytes("UTF-8") : new byte[0];
			SecretKeyFactory keyFac = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
			SecretKey sk = keyFac.generateSecret(new PBEKeySpec("PBE_PASSWORD_PLACEHOLDER".toCharArray()));
			Cipher c = Cipher.getInstance("PBEWithMD5AndDES");
			c.init(Cipher.ENCRYPT_MODE,
					sk,
					new PBEParameterSpec(Settings.Secure.getString(context.getContentResolver(),
							Settings.Secure.ANDROID_ID).getBytes("UTF-8"), 20));
			byte[] encryptedBytes = c.doFinal(strBytes);
			str = new String(Base64Codec.encode(encryptedBytes, 2), "UTF-8");
		} catch (Exception e) {
			getClass().getName();
			new StringBuilder("Warning, could not encrypt the value.  It may be stored in plaintext.  ").append(e.getMessage());
		}
		return str;
	}

	/**
	 * Reverses encrypt. Null stays null, and on any failure, such as a plain or foreign-device
	 * value, the input string is returned as it was.
	 */
	public String decrypt(String str) {
		if (str != null) {
			try {
				byte[] strBytes = str != null ? Base64Codec.decode(str, 0) : new byte[0];
				SecretKeyFactory keyFac = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
				SecretKey sk = keyFac.generateSecret(new PBEKeySpec("PBE_PASSWORD_PLACEHOLDER".toCharArray()));
				Cipher c = Cipher.getInstance("PBEWithMD5AndDES");
				c.init(Cipher.DECRYPT_MODE,
						sk,
						new PBEParameterSpec(Settings.Secure.getString(context.getContentResolver(),
								Settings.Secure.ANDROID_ID).getBytes("UTF-8"), 20));
				byte[] decryptedBytes = c.doFinal(strBytes);
				str = new String(decryptedBytes,"UTF-8");
			} catch (Exception e) {
				getClass().getName();
				new StringBuilder("Warning, could not decrypt the value.  It may be stored in plaintext.  ").append(e.getMessage());
			}
		}
		return str;
	}

	boolean shouldBeSticky() {
		// Sticky when forced, or when Play Services were found unavailable.
		return FORCE_STICKY || !isGCMSupported();
	}

	public boolean isGCMSupported() {
		// Reads the "noGCM" flag written at construction and at each _register. With no flag
		// stored, the answer is true.
		return !getSharedPreferences().getBoolean("noGCM", false);
	}

	public AdpPushClient setCurrentActivity(Activity activity) {
		// Held for the Play Services resolution dialog in checkPlayServices.
		currentActivity = activity;
		return this;
	}

	/**
	 * Fails through the callback when no user is registered in this process or the tag is empty.
	 * Otherwise the tag is trimmed and URL-encoded ("vip user" becomes "vip+user") before the
	 * installation adds it.
	 */
	public void addTag(String tag, final Callback clbk) {
		if (userId == null) {
			String msg = "userId not initialized yet";
			Log.e(TAG, msg);
			clbk.onFailure(new Throwable(msg));
		} else {
			if (TextUtils.isEmpty(tag)) {
				String msg = "addTag: tag is empty";
				Log.e(TAG, msg);
				clbk.onFailure(new Throwable(msg));

			} else {
				try {
					String encodedTag = URLEncoder.encode(tag.trim() ,"UTF-8");
					Installation inst = getLocalInstallation();
					inst.addTag(encodedTag, clbk);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					clbk.onFailure(e);
				}
			}
		}

	}

	/**
	 * Same checks and encoding as addTag before the installation removes the tag.
	 */
	public void removeTag(String tag, final Callback clbk) {
		if (userId == null) {
			String msg = "userId not initialized yet";
			Log.e(TAG, msg);
			clbk.onFailure(new Throwable(msg));
		}else {
			if (TextUtils.isEmpty(tag)) {
				String msg = "removeTag: tag is empty";
				Log.e(TAG, msg);
				clbk.onFailure(new Throwable(msg));
			} else {
				try {
					String encodedTag = URLEncoder.encode(tag.trim() ,"UTF-8");
					Installation inst = getLocalInstallation();
					inst.removeTag(encodedTag, clbk);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					clbk.onFailure(e);
				}
			}
		}
	}
}
