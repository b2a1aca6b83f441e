package com.lorredex.push;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * One-shot binding that subscribes to an event topic with a filter, then unbinds. The
 * constructor's payload argument becomes filter.
 */
final class SubscribeConnection implements ServiceConnection {
    private final AdpPushClient client;
    private final String topic;
    private final String filter;
    private final Callback callback;
    private final boolean retain;

    SubscribeConnection(AdpPushClient client, String topic, String payload, boolean retain, Callback callback) {
        this.client = client;
        this.topic = topic;
        this.filter = payload;
        this.retain = retain;
        this.callback = callback;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        PushService.ServiceBinder binder = (PushService.ServiceBinder) iBinder;
        PushService service = (PushService) binder.getService();
        // Runs on the main thread, where Android delivers ServiceConnection callbacks.
        service.subscribeToEvent(topic, filter, retain, callback);
        client.getApplicationContext().unbindService(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        Log.e(AdpPushClient.TAG, "Error connecting to service " + componentName);
        // Reached only if the bound service goes away before the unbind, and the caller gets one
        // failure.
        callback.onFailure(new Exception("Push Disconnected"));
    }
}
