/*
 * ServiceConnection that publishes one message as soon as PushService is bound. It builds a
 * PushMessage with a random UUID id, the current time in milliseconds, the body and the channel.
 * It hands the message to the service with a PublishCallback that relays the result, then unbinds.
 */
package com.lorredex.push;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.UUID;

final class PublishConnection implements ServiceConnection {
    final AdpPushClient client;
    final String body;
    final String channel;
    final Callback callback;

    PublishConnection(AdpPushClient client, String body, String channel, Callback callback) {
        this.client=client;
        this.body=body;
        this.channel=channel;
        this.callback=callback;
    }

    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // The binder must be PushService's ServiceBinder; any other binder type throws
        // ClassCastException here.
        PushService service = (PushService) ((PushService.ServiceBinder)binder).getService();
        try {
            PushMessage message = new PushMessage();
            message.setId(UUID.randomUUID().toString());
            message.setCreatedAt(System.currentTimeMillis());
            message.setBody(this.body);
            message.setChannel(this.channel);
            service.publish(message, new PublishCallback(this));
        }
        catch (Exception e) {
            this.callback.onFailure(e);
        }
        // Unbinds whether publishing succeeded or threw, so each bind serves a single message.
        this.client.getApplicationContext().unbindService(this);
    }

    public final void onServiceDisconnected(ComponentName componentName) {
    }
}
