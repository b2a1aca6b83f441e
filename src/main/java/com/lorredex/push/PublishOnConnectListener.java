/*
 * Event-bus subscriber that waits for a CONNECTED status, then publishes the stored event through
 * the client. It unregisters itself afterwards so the event goes out once.
 */
package com.lorredex.push;

import org.json.JSONObject;

final class PublishOnConnectListener {
    final AdpPushClient client;
    final String eventName;
    final JSONObject data;
    final boolean sticky;
    final boolean persistent;

    PublishOnConnectListener(AdpPushClient client, String eventName, JSONObject data, boolean sticky, boolean persistent) {
        this.client=client;
        this.eventName=eventName;
        this.data=data;
        this.sticky=sticky;
        this.persistent=persistent;
    }

    public final void onEvent(ConnectionStatus status) {
        // Statuses other than CONNECTED are skipped, and the subscriber stays registered.
        if (status != ConnectionStatus.CONNECTED) return;
        this.client.publishEvent(this.eventName, this.data, this.sticky, this.persistent);
        this.client.eventBus.unregister(this);
    }
}
