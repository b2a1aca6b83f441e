/*
 * Binding used to subscribe to a channel topic: once connected it calls subscribe on the service
 * with the stored topic and retain flag, then unbinds.
 */
package com.lorredex.push;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

final class PushBindingConnection implements ServiceConnection {
    private final AdpPushClient client;
    private final String topic;
    private final boolean retain;
    private final Callback callback;

    PushBindingConnection(AdpPushClient client, String topic, boolean retain, Callback callback) {
        this.client = client;
        this.topic = topic;
        this.retain = retain;
        this.callback = callback;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        PushService.ServiceBinder binder = (PushService.ServiceBinder) iBinder;
        PushService service = (PushService) binder.getService();
        service.subscribe(topic,retain, callback);
        // Unbinding right after the call keeps the binding one-shot; the callback has already been
        // handed to the service.
        client.getApplicationContext().unbindService(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // A lost binding is reported to the callback as a failure with a fixed message.
        Log.e(AdpPushClient.TAG, "Error connecting to service " + componentName);
        callback.onFailure(new Exception("Push Disconnected"));
    }
}
