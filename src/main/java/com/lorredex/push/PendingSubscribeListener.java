/*
 * One-shot event-bus subscriber that holds a publish request until the service reports CONNECTED.
 * It then publishes through publishToTopic and unregisters itself.
 */
package com.lorredex.push;

final class PendingSubscribeListener {
    final PushService service;
    final String topic;
    final String payload;
    final boolean retained;
    final boolean reliable;
    final Callback callback;

    PendingSubscribeListener(PushService service, String topic, String payload, boolean retained, boolean reliable, Callback callback) {
        this.service=service;
        this.topic=topic;
        this.payload=payload;
        this.retained=retained;
        this.reliable=reliable;
        this.callback=callback;
    }

    public final void onEvent(ConnectionStatus status) {
        // Any other status is ignored, and the listener stays registered for the next status
        // event.
        if (status != ConnectionStatus.CONNECTED) return;
        // An exception goes to the callback; the listener is still removed below.
        try {
            this.service.publishToTopic(this.topic, this.payload, this.retained, this.reliable, this.callback);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            this.callback.onFailure(exception);
        }
        // Unregistering after the first CONNECTED keeps the request from being published again on
        // later reconnects.
        this.service.eventBus.unregister(this);
    }
}
