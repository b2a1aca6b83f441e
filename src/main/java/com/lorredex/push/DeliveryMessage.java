package com.lorredex.push;

/**
 * A delivery report for a message this user sent; the id is the delivered message's id.
 */
public final class DeliveryMessage extends Message {
    private final String data;

    public DeliveryMessage(String id, String data) {
        setId(id);
        this.data = data;
    }

    public String getData() {
        return data;
    }

    @Override
    public String getIntentType() {
        return AdpPushClient.PUSH_DELIVERY_RECEIVED_INTENT;
    }
}
