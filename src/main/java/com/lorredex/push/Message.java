package com.lorredex.push;

/**
 * Something that came in on a topic of the broker: an id, used to drop repeats, and the channel
 * it came on.
 */
public abstract class Message {
    private String id;
    private String channel;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * The action of the broadcast that announces this message in the app.
     */
    public String getIntentType() {
        return AdpPushClient.PUSH_MSG_RECEIVED_INTENT;
    }
}
