/*
 * Turns a receipt result into a NotificationEvent posted on the outer client's bus, built from the
 * message intent; failures post nothing.
 */
package com.lorredex.push;

final class ReceiptCallback implements Callback {
    private final AdpPushClient client;

    private final AdpPushClient outer;
    private final GcmMessageEvent message;

    ReceiptCallback(AdpPushClient outer, AdpPushClient client, GcmMessageEvent message) {
        this.outer = outer;
        this.client = client;
        this.message = message;
    }

    @Override
    public void onSuccess(Object value) {
        // The value must be a non-null Boolean, or the unboxing cast throws.
        boolean isReceived = (Boolean) value;
        outer.eventBus.post(new NotificationEvent(client, message.getIntent(), true, isReceived));
    }

    @Override
    public void onFailure(Throwable e) {

    }
}
