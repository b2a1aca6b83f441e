/*
 * Used with bindService: when the binder arrives it publishes the stored message and ends the
 * binding in that same callback, and the publish result reaches the caller through
 * PublishMessageCallback.
 */
package com.lorredex.push;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * One-shot binding that publishes a message through the service, then unbinds. callback is
 * package-visible for PublishMessageCallback.
 */
final class PublishMessageConnection implements ServiceConnection {

    private final AdpPushClient client;
    private final PushMessage message;
    final Callback callback;

    PublishMessageConnection(AdpPushClient client, PushMessage message, Callback callback) {
        this.client = client;
        this.message = message;
        this.callback = callback;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The cast requires the bound service to be PushService in this process, returning its
        // local ServiceBinder.
        PushService.ServiceBinder binder = (PushService.ServiceBinder) iBinder;
        PushService service = (PushService) binder.getService();
        try {
            service.publish(message, new PublishMessageCallback(this));
        } catch (Exception ignore) {
            callback.onFailure(ignore);
        }
        client.getApplicationContext().unbindService(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }
}
