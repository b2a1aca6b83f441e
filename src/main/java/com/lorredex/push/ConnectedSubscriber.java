/*
 * Channel-topic twin of ConnectedActionListener: on a CONNECTED status from the event bus it calls
 * subscribe with the stored topic and retain flag.
 */
package com.lorredex.push;

final class ConnectedSubscriber {
    private final PushService service;
    private final String topic;
    private final Callback callback;
    private final boolean retain;

    ConnectedSubscriber(PushService pushService, String topic, boolean retain, Callback callback) {
        this.service = pushService;
        this.topic = topic;
        this.retain = retain;
        this.callback = callback;
    }


    public void onEvent(ConnectionStatus status) {
        if (status == ConnectionStatus.CONNECTED) {
            service.subscribe(topic, retain, callback);
            // Removed from the bus so a later reconnect does not subscribe again.
            service.eventBus.unregister(this);
        }

    }
}
