package com.lorredex.push;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * One-shot binding that publishes a message through the service, then unbinds. callback is
 * package-visible for PublishCallback2.
 */
final class PublishConnection2 implements ServiceConnection {

    private final AdpPushClient client;
    private final PushMessage message;
    final Callback callback;

    PublishConnection2(AdpPushClient adpPushClient, PushMessage msg, Callback messageEventCallback) {
        this.client = adpPushClient;
        this.message = msg;
        this.callback = messageEventCallback;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        PushService.ServiceBinder binder = (PushService.ServiceBinder) iBinder;
        PushService brokerService = (PushService) binder.getService();
        try {
            brokerService.publish(message, new PublishCallback2(this));
        } catch (Exception ignore) {
            callback.onFailure(ignore);
        }
        // Unbinds right after the hand-off, whether or not publish threw.
        client.getApplicationContext().unbindService(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }
}
