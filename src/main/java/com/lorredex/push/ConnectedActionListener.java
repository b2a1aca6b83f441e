/*
 * Waits on the service event bus for a CONNECTED status, then subscribes to the event topic with
 * the stored filter and retain flag.
 */
package com.lorredex.push;

final class ConnectedActionListener {
    private final PushService service;
    private final String topic;
    private final String filter;
    private final Callback callback;
    private final boolean retain;

    ConnectedActionListener(PushService pushService, String topic, String filter, boolean retain, Callback callback) {
        this.service = pushService;
        this.topic = topic;
        this.filter = filter;
        this.retain = retain;
        this.callback = callback;
    }


    public void onEvent(ConnectionStatus status) {
        if (status == ConnectionStatus.CONNECTED) {
            service.subscribeToEvent(topic, filter, retain, callback);
            // Unregistering right after the subscribe makes this one-shot; any other status leaves
            // it registered.
            service.eventBus.unregister(this);
        }

    }
}
