/*
 * Receives GCM push messages and turns them into system notifications. onMessageReceived filters
 * each message by target device, emptiness, duplicates and app foreground state, then schedules an
 * InAppNotificationRunnable on a shared single-thread executor. If that setup throws an exception
 * other than ClassNotFoundException, it calls sendNotification directly with no activity class.
 * onEvent is reached through the EventBus registration made in the constructor and undone in
 * onDestroy. It rebuilds the notification object from the event's intent extras and also calls
 * sendNotification. sendNotification layers extras, message fields, optional JSON styling and
 * per-topic settings, then bumps the badge and posts the notification.
 */
package com.lorredex.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.lorredex.push.device.Installation;
import com.lorredex.push.eventbus.EventBus;
import com.google.android.gms.gcm.GcmListenerService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GcmMessageHandler extends GcmListenerService {

    public final static String TAG = GcmMessageHandler.class.getName();
    /**
     * Static and single-threaded, so notification tasks scheduled by every instance of the service
     * run one at a time, on the executor's thread rather than the one that delivered the message.
     */
    private final static ScheduledExecutorService notificationExecutor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Supplies the id for notify, and each post gets a new id. A new notification is therefore
     * added beside earlier ones instead of replacing them, for as long as the process keeps this
     * counter.
     */
    private final static AtomicInteger notificationCounter = new AtomicInteger();
    private EventBus eventBus;

    /**
     * Registers with the default EventBus so that NotificationEvent posts reach onEvent; onDestroy
     * unregisters.
     */
    public GcmMessageHandler() {
        eventBus = EventBus.getDefault();
        eventBus.register(this);
    }

    @Override
    public void onMessageReceived(final String from, Bundle data) {
        String message;
        String title;

        // A message that carries deviceId is handled only when it matches this installation's id,
        // ignoring case. A message without deviceId is handled on every device.
        String targetDeviceId = data.getString("deviceId");
        if (targetDeviceId != null) {
            String deviceId = AdpPushClient.get().getInstallationId();
            if (!targetDeviceId.equalsIgnoreCase(deviceId)) {
                return;
            }
        }

        message = data.getString("message");
        title = data.getString("title");
        // Dropped only when both message and title are null or empty; either one alone is enough
        // to continue.
        if (message == null || message.equalsIgnoreCase("")) {
            if (title == null || title.equalsIgnoreCase("")) {
                return;
            }
        }
        final String messageId = data.getString("messageId");
        // First duplicate check, done before any other work. The second check, after the
        // foreground test, also consults hasNotified.
        if (messageId != null && PushService.isKnownMessage(messageId)) {
            return;
        }
        String push = data.getString("push");
        // Topic path built from the app id, user id and collapse_key; for example, app A, user U
        // and collapse_key news give "app/A/user/U/news". A missing collapse_key appears as the
        // text null.
        String topicName = "app/" + AdpPushClient.get().getAppId() + "/user/" + AdpPushClient.get().getUserId() + "/" + data.getString("collapse_key");
        // title falls back to messageFrom only when it is null; an empty title is kept as it is.
        if (title == null) {
            title = data.getString("messageFrom");
        }
        // Stored unseen count plus androidBadge, e.g. 2 stored and "3" received gives 5.
        // An androidBadge that is not a decimal integer string adds nothing.
        int badge = getUnseenBadgeCount() ;
        if (data.getString("androidBadge", "0") != null)
        {
            try {
                badge += Integer.valueOf(data.getString("androidBadge", "0"));
            } catch (NumberFormatException ignored) {
            }
        }

        final ChabokNotification mMessage = new ChabokNotification(messageId, title, message, badge, data);
        // The notification's topic name is the bare collapse_key. The full path in topicName goes
        // only to the scheduled runnable.
        mMessage.setTopicName(data.getString("collapse_key"));
        // A ClassNotFoundException from this block ends handling with only a log entry. Any other
        // exception posts the notification directly with a null view class.
        try {
            // While the app is in the foreground, nothing is posted from here.
            if (AdpPushClient.get().isForeground()) {
                Log.w(TAG, "Don't notify GCM when app is foreground!");
                return;
            }

            // Scheduled when there is no id to check, or when the id is neither known to
            // PushService nor recorded as notified.
            if (messageId == null || !(PushService.isKnownMessage(messageId) || AdpPushClient.hasNotified(messageId))) {
                final Class activityToOpen = AdpPushClient.get().getNotifActivityClass(data);
                final Runnable notifTask = new InAppNotificationRunnable(this, push, topicName, this, activityToOpen, mMessage);
                // Zero delay: the task runs as soon as the executor thread is free, after any
                // tasks queued earlier.
                notificationExecutor.schedule(notifTask, 0, TimeUnit.SECONDS);
            } else {
                // Already notified
                Log.w(TAG, "Don't notify, messageId already delivered!");
            }
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "cannot send notification when no subscriber for Intents", e);
        } catch (Exception ex) {
            sendNotification(this, null, mMessage);
        }
    }


    /**
     * Handles NotificationEvent posts from the bus. canNotify is only logged, and a canceled event
     * posts nothing. Title and badge follow the same rules as onMessageReceived but are read from
     * the event intent's extras. The activity to open comes from the event's client.
     */
    public void onEvent(NotificationEvent event) {
        Log.w(TAG, "Should? Notify GCM message (canNotify,isCanceled): " + event.canNotify() + "," + event.isCanceled());
        if (!event.isCanceled()) {
            String title = event.getIntent().getExtras().getString("title");
            if (title == null) {
                title = event.getIntent().getExtras().getString("messageFrom");
            }
            int badge = getUnseenBadgeCount() ;
            if (event.getIntent().getExtras().getString("androidBadge", "0") != null)
            {
                try {
                    badge += Integer.valueOf(event.getIntent().getExtras().getString("androidBadge", "0"));
                } catch (NumberFormatException ignored) {
                }
            }
            final ChabokNotification notification = new ChabokNotification(event.getIntent().getExtras().getString("messageId"), title, event.getIntent().getExtras().getString("message"), badge, event.getIntent().getExtras());
            sendNotification(this, event.getClient().getActivityClass(), notification);
        }
    }

    /**
     * Builds and posts one notification; any exception inside is logged and the notification is
     * dropped. Values are taken in layers: the app label and msg.getText() first, then the extras
     * (messageId, title, body), then the attached message object, whose alert title replaces
     * contentTitle. JSON styling applies only when there is no message object. Images are
     * downloaded on the calling thread.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void sendNotification(Context ctx, Class viewClass, ChabokNotification msg) {
        try {


            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            ApplicationInfo applicationInfo = ctx.getPackageManager().getApplicationInfo(packageInfo.packageName, 0);
            NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(ctx);
            // The default title is the app's non-localized label.
            CharSequence contentTitle = applicationInfo.nonLocalizedLabel;
            CharSequence bodyText = null;
            // With no view class, the intent has no target component. CLEAR_TOP and the
            // notification marker extra are set in either case.
            Intent intent = viewClass != null ? new Intent(ctx, viewClass) : new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("CHABOK_NOTIFICATION", true);
            if (viewClass != null) {
                intent.putExtra("CHABOK_NOTIFICATION_HANDLER", viewClass.getName());
            }
            String messageId = msg.getId();
            if (msg.getExtras() != null) {
                Log.i(TAG, "Notification Extras " + msg.getExtras());
                // All extras are copied first, so the message-specific puts below override
                // same-named keys such as messageId, title and body.
                intent.putExtras(msg.getExtras());
                if (msg.getExtras().getString("messageId") != null) {
                    messageId = msg.getExtras().getString("messageId");
                }
                if (msg.getExtras().getString("title") != null) {
                    contentTitle = msg.getExtras().getString("title");
                }
                if (msg.getExtras().getString("body") != null) {
                    bodyText = msg.getExtras().getString("body");
                }
            }
            if (msg.getMessage() != null) {
                msg.setTopicName(msg.getMessage().getChannel());
                intent.putExtra("collapse_key", msg.getMessage().getChannel());
                intent.putExtra("messageId", msg.getMessage().getId());
                if (msg.getMessage().getData() != null) {
                    intent.putExtra("data", msg.getMessage().getData().toString());
                }

                intent.putExtra("live", msg.getMessage().isLive());
                intent.putExtra("stateful", msg.getMessage().isStateful());
                intent.putExtra("inapp", msg.getMessage().isInApp());

                intent.putExtra("topicName", msg.getMessage().getChannel());

                intent.putExtra("expireAt", msg.getMessage().getExpireAt());
                intent.putExtra("receivedAt", msg.getMessage().getReceivedAt());

                // Only a PushMessage sets the title and body extras and bodyText. contentTitle
                // takes the alert title for every message type.
                if (msg.getMessage() instanceof PushMessage) {
                    intent.putExtra("title", msg.getMessage().getAlertTitle());
                    intent.putExtra("body", msg.getMessage().getAlertText());
                    bodyText = msg.getMessage().getAlertText();

                }
                contentTitle = msg.getMessage().getAlertTitle();
            }
            // messageId is the extras value when present, otherwise msg.getId(). The message
            // object's id goes only into the intent.
            if (messageId != null) {
                AdpPushClient.get().addNotifiedMessage(messageId);
            }

            // use System.currentTimeMillis() to have a unique ID for the pending intent
            int intentNo = (int) (System.currentTimeMillis() & 0xfffffff);

            // intentNo keeps the low 28 bits of the clock, so it lies between 0 and 268435455 and
            // is never negative.
            PendingIntent contentIntent = PendingIntent.getActivity(ctx, intentNo, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Content text starts as msg.getText(). A non-blank bodyText replaces it below, while
            // the ticker keeps msg.getText().
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setTicker(msg.getText())
                    .setContentTitle(contentTitle)
                    .setContentText(msg.getText())
                    .setContentIntent(contentIntent);


            if (bodyText != null && !bodyText.toString().trim().isEmpty()) {
                mBuilder.setContentText(bodyText);
            }



            // Lollipop and later get the silhouette small icon and public lock-screen visibility;
            // earlier versions get the regular icon.
            boolean isNewNotificationApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
            if (isNewNotificationApi) {
                mBuilder.setSmallIcon(AdpPushClient.get().getNotificationIconSilhouette());
            } else {
                mBuilder.setSmallIcon(AdpPushClient.get().getNotificationIcon());
            }

            // The app's launcher icon is the default large icon. A mediaUrl image with
            // useAsLargeIcon true, then a largeIcon image, can replace it, and the later one wins
            // when both are set.
            Bitmap bm = BitmapFactory.decodeResource(ctx.getResources(), applicationInfo.icon);
            mBuilder.setLargeIcon(bm);

            JSONObject notifObject = null;
            // if message is not available, create object with bundle values
            if (msg.getMessage() == null && msg.getExtras() != null)
            {
                // Extras are turned into JSON only when there is no message object, so
                // notifications built from a message object get no actions, image, color or large
                // icon.
                String json = bundleToJson(msg.getExtras());
                notifObject = new JSONObject(json);
            }


            if(notifObject != null)
            {
                if (notifObject.has("actions")) {
                    JSONArray array = null;
                    // actions may be either a string holding a JSON array or an array itself; both
                    // end up as a JSONArray. A string that is not a valid array throws
                    // JSONException, and the outer catch then drops the whole notification.
                    if (notifObject.get("actions").getClass() == String.class)
                    {
                        String actionsText = notifObject.getString("actions");
                        array = new JSONArray(actionsText);
                    }
                    else
                    {
                        array = notifObject.getJSONArray("actions");
                    }


                    if(array != null)
                        addActions(mBuilder, array, ctx);
                }
                if ( notifObject.has("mediaUrl" ) ){

                    String imageUrl = notifObject.getString("mediaUrl");

                    if ( imageUrl != null && !imageUrl.trim().isEmpty() ){

                        // downloadBitmap blocks on the network here. A null result leaves the
                        // default style and large icon unchanged.
                        Bitmap b = downloadBitmap(imageUrl);
                        if ( b != null )
                        {
                            NotificationCompat.BigPictureStyle bigPicture  = new NotificationCompat.BigPictureStyle();
                            bigPicture.bigPicture(b);
                            mBuilder.setStyle(bigPicture);

                            if ( notifObject.has("useAsLargeIcon" ) && notifObject.getBoolean( "useAsLargeIcon" ) )
                            {
                                mBuilder.setLargeIcon(b);
                            }
                        }
                    }
                }
                if ( notifObject.has("color" ) ){
                    String color = notifObject.getString("color");

                    if ( color != null && !color.trim().isEmpty() )
                    {
                        // A missing leading # is added; for example, "ff8800" becomes "#ff8800".
                        // Only # followed by exactly 3 or 6 hex digits reaches setColor, so
                        // "#ff880080" is ignored.
                        String prefix = "";
                        if (!color.startsWith("#"))
                            prefix = "#";

                        color = prefix + color;

                        if(color != null) {
                            Pattern colorPattern = Pattern.compile("^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$");
                            Matcher m = colorPattern.matcher(color);
                            if (m.matches()) {
                                mBuilder.setColor(Color.parseColor(color));
                            }
                        }
                    }
                }
                if ( notifObject.has("largeIcon") ){
                    String largeIcon = notifObject.getString("largeIcon");
                    if ( largeIcon != null && !largeIcon.trim().isEmpty() )
                    {
                        Bitmap b = downloadBitmap(largeIcon);
                        if ( b != null )
                        {
                            mBuilder.setLargeIcon(b);
                        }
                    }
                }

            }

            // Per-topic settings are keyed by msg.getTopicName(). alert is read as a boolean from
            // its string form, and sound, when present, is stored as a resource name.
            HashMap<String, HashMap> notifAttr = AdpPushClient.get().getNotificationSettings();
            if ( notifAttr != null && notifAttr.containsKey( msg.getTopicName() ) )
            {
                msg.setAlert(Boolean.parseBoolean(notifAttr.get(msg.getTopicName()).get("alert").toString()));
                if (notifAttr.get(msg.getTopicName()).get("sound") != null ){
                    msg.setSound((String) notifAttr.get(msg.getTopicName()).get("sound"));
                }
            }


            if ( msg.isAlert() )
            {
                if (msg.getSound() != null)
                    mBuilder.setSound(Uri.parse("android.resource://" + ctx.getPackageName() + "/" + msg.getSound()));
                else
                    mBuilder.setSound(RingtoneManager.getActualDefaultRingtoneUri(ctx,
                            RingtoneManager.TYPE_NOTIFICATION));
            }


            if (isNewNotificationApi) {
                mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
            }

            Notification notif = mBuilder.build();
            // The badge is incremented and applied as soon as the notification is built, before
            // prepareNotification decides whether it is posted.
            AdpPushClient.get().incBadge();
            ShortcutBadger.applyNotification(ctx, notif, AdpPushClient.get().getBadge());


            // The posted notification is notif as built above. prepareNotification's return value
            // decides whether it is posted at all, under a fresh counter id.
            if(AdpPushClient.get().prepareNotification(msg, mBuilder)) {
                mNotificationManager.notify(notificationCounter.incrementAndGet(), notif);
            }

        } catch (Exception e) {
            Log.e(TAG, "Error notifying user ", e);
        }
    }


    /**
     * Copies each bundle entry into a JSONObject and returns its text. Entries whose put throws
     * JSONException are left out.
     */
    private static String bundleToJson (Bundle bundle)
    {
        JSONObject json = new JSONObject();
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            try {
                json.put(key, bundle.get(key));
            } catch(JSONException e) {
            }
        }

        return json.toString();
    }

    /**
     * Fetches the URL synchronously on the caller's thread and decodes the response body. Returns
     * null when the URL is malformed, the connection fails or the data is not a decodable image.
     * The stream is closed and the connection dropped even if decoding throws.
     */
    private static Bitmap downloadBitmap(String strURL){
        Bitmap bitmap = null;
        try {
            URL url = new URL(strURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream input = conn.getInputStream();
            try {
                bitmap = BitmapFactory.decodeStream(input);
            } finally {
                input.close();
                conn.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }


    /**
     * Adds one button per array item that has a non-blank id and title; other items are skipped.
     * The icon name is looked up as a drawable in the app package, and 0 means no icon. Each
     * button fires a broadcast whose action is the item's id. All buttons share request code
     * 12345, so items with different ids still get distinct PendingIntents.
     */
    private static void addActions ( NotificationCompat.Builder builder , JSONArray actions , Context context) throws JSONException
    {
        if ( actions != null )
        {
            int length = actions.length();
            for ( int i = 0 ; i < length ; i++ )
            {
                JSONObject actionItem = actions.getJSONObject( i );

                String id = "";
                String title = "";
                String icon = "";

                if ( actionItem.has( "id" ) )
                {
                    id = actionItem.getString("id");
                }
                if ( actionItem.has( "title" ) )
                {
                    title = actionItem.getString( "title" );
                }
                if ( actionItem.has("icon") )
                {
                    icon = actionItem.getString("icon");
                }

                if ( !title.trim().isEmpty() && !id.trim().isEmpty() )
                {
                    int resId = 0;

                        if ( icon != null )
                        {
                            icon = icon.trim();
                            if ( icon != null && ! icon.matches("^[0-9]") )
                            {
                                Resources res = context.getResources();
                                String pkgName;
                                if (res != null && (pkgName = context.getPackageName()) != null) {
                                    resId = res.getIdentifier(icon, "drawable", pkgName);
                                }

                                if ( resId == 0 )
                                    resId = 0;
                            }
                        }


                    Intent actionReceive = new Intent();
                    actionReceive.setAction(id);

                    PendingIntent pendingIntentAction = PendingIntent.getBroadcast(context,
                            12345,
                            actionReceive,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    builder.addAction(resId, title, pendingIntentAction);
                }
            }
        }
    }

    /**
     * Unseen badge count saved in the Installation shared preferences under androidUnseenBadge;
     * returns 0 if none was ever stored.
     */
    private int getUnseenBadgeCount() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(Installation.SHARED_PREFERENCES_NAME, MODE_PRIVATE);
        return pref.getInt("androidUnseenBadge", 0);
    }

    SharedPreferences getPreferences() {
        return getApplicationContext().getSharedPreferences(Installation.SHARED_PREFERENCES_NAME, MODE_PRIVATE);
    }

    @Override
    public void onDestroy() {
        // Balances the register call in the constructor so the bus stops delivering events to this
        // instance once it is destroyed.
        eventBus.unregister(this);
        super.onDestroy();
    }
}
