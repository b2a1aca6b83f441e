/*
 * ServiceConnection that publishes one user-addressed message once PushService is bound. It fills
 * a PushMessage with a random UUID id, the current time, the body, the channel and the user. It
 * publishes the message with a PublishUserCallback that relays the outcome, then unbinds.
 */
package com.lorredex.push;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.UUID;

final class PublishUserConnection implements ServiceConnection {
    final AdpPushClient client;
    final String body;
    final String channel;
    final String user;
    final Callback callback;

    PublishUserConnection(AdpPushClient client, String body, String channel, String user, Callback callback) {
        this.client=client;
        this.body=body;
        this.channel=channel;
        this.user=user;
        this.callback=callback;
    }

    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // Requires PushService's ServiceBinder; any other binder fails the cast.
        PushService service = (PushService) ((PushService.ServiceBinder)binder).getService();
        try {
            PushMessage message = new PushMessage();
            message.setId(UUID.randomUUID().toString());
            message.setCreatedAt(System.currentTimeMillis());
            message.setBody(this.body);
            message.setChannel(this.channel);
            message.setUser(this.user);
            service.publish(message, new PublishUserCallback(this));
        } catch (Exception e) {
            this.callback.onFailure(e);
        }
        // Unbinds in every case, so each bind delivers one message.
        this.client.getApplicationContext().unbindService(this);
    }

    public final void onServiceDisconnected(ComponentName name) {
    }
}
