/*
 * ServiceConnection that sends one event once PushService is bound. The service turns the topic
 * and body into an event topic. That topic goes to publishSafely with the channel, the sticky and
 * reliable flags and a PublishReliablyCallback, and the connection then unbinds.
 */
package com.lorredex.push;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ReliablePublishConnection implements ServiceConnection {
    final AdpPushClient client;
    final String topic;
    final String body;
    final String channel;
    final boolean sticky;
    final boolean reliable;

    ReliablePublishConnection(AdpPushClient client, String topic, String body, String channel, boolean sticky, boolean reliable) {
        this.client=client;
        this.topic=topic;
        this.body=body;
        this.channel=channel;
        this.sticky=sticky;
        this.reliable=reliable;
    }

    public final void onServiceConnected(ComponentName className, IBinder binder) {
        PushService service = (PushService) ((PushService.ServiceBinder)binder).getService();
        // The body reaches the service only through this derived topic; it is not passed to
        // publishSafely separately.
        String eventTopic = service.getEventTopic(this.topic, this.body);
        String channel = this.channel;
        boolean sticky = this.sticky;
        boolean reliable = this.reliable;
        Callback<Boolean> callback = new PublishReliablyCallback(service);
        service.publishSafely(eventTopic,channel,sticky,reliable,callback);
        // Unbinding right after the call makes each bind serve a single publish.
        this.client.getApplicationContext().unbindService(this);
    }

    public final void onServiceDisconnected(ComponentName name) {
    }
}
