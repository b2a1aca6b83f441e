package com.lorredex.push.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.lorredex.push.AdpPushClient;
import com.lorredex.push.TokenEvent;
import com.lorredex.push.eventbus.EventBus;

import java.io.IOException;

/**
 * Gets the device's GCM token for the app's sender id and posts it as a TokenEvent, upon which the
 * client saves its installation. Without Play services there is no token: the event carries none,
 * and the device is reached over MQTT alone. Started through subscribe or unsubscribe, it follows
 * or leaves a public channel's GCM topic instead, when the device has a token.
 */
public class RegistrationIntentService extends IntentService {
    private static final String TAG = RegistrationIntentService.class.getName();
    private static final String ACTION_SUBSCRIBE = "com.lorredex.push.service.SUBSCRIBE";
    private static final String ACTION_UNSUBSCRIBE = "com.lorredex.push.service.UNSUBSCRIBE";
    private static final String EXTRA_CHANNEL = "channel";
    // the scope of GCM tokens
    private static final String GCM_SCOPE = "GCM";

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    public static void subscribe(String channel, Context context) {
        start(context, ACTION_SUBSCRIBE, channel);
    }

    public static void unsubscribe(String channel, Context context) {
        start(context, ACTION_UNSUBSCRIBE, channel);
    }

    private static void start(Context context, String action, String channel) {
        Intent intent = new Intent(context, RegistrationIntentService.class);
        intent.setAction(action);
        intent.putExtra(EXTRA_CHANNEL, channel);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent == null ? null : intent.getAction();
        String token;
        try {
            token = InstanceID.getInstance(this).getToken(AdpPushClient.get().getSenderId(), GCM_SCOPE);
        } catch (IOException e) {
            Log.w(TAG, "No GCM token: " + e.getMessage());
            token = null;
        }
        if (ACTION_SUBSCRIBE.equals(action) || ACTION_UNSUBSCRIBE.equals(action)) {
            if (token != null) {
                String topic = "/topics/" + intent.getStringExtra(EXTRA_CHANNEL);
                try {
                    if (ACTION_SUBSCRIBE.equals(action)) {
                        GcmPubSub.getInstance(this).subscribe(token, topic, null);
                    } else {
                        GcmPubSub.getInstance(this).unsubscribe(token, topic);
                    }
                } catch (IOException e) {
                    Log.w(TAG, "GCM topic " + topic + " not changed: " + e.getMessage());
                }
            }
        } else {
            EventBus.getDefault().post(new TokenEvent(token));
        }
    }
}
