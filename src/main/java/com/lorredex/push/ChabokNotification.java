package com.lorredex.push;

import android.os.Bundle;

/**
 * What a notification shows: built from a broker message, or from the fields of a GCM message
 * (whose extras it keeps). It alerts (sound) unless the topic's notification settings say not.
 */
public final class ChabokNotification {
    private final String id;
    private final String title;
    private final String text;
    private final int badge;
    private final Bundle extras;
    private final PushMessage message;
    private String topicName;
    private boolean alert = true;
    private String sound;

    public ChabokNotification(PushMessage message, int badge) {
        this.id = message.getId();
        this.title = message.getAlertTitle();
        this.text = message.getBody();
        this.badge = badge;
        this.extras = null;
        this.message = message;
        this.topicName = message.getChannel();
    }

    public ChabokNotification(String id, String title, String text, int badge, Bundle extras) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.badge = badge;
        this.extras = extras;
        this.message = null;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public int getBadge() {
        return badge;
    }

    public Bundle getExtras() {
        return extras;
    }

    /**
     * The broker message shown, or null for a GCM message.
     */
    public PushMessage getMessage() {
        return message;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public boolean isAlert() {
        return alert;
    }

    public void setAlert(boolean alert) {
        this.alert = alert;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }
}
