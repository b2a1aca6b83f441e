package com.lorredex.push;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message on a user's or a public channel. On the wire it is a JSON object:
 * {"id", "body", "createdAt", "expireAt", "data": {...}, "notify", "inApp", "live", "stateful",
 * "alertTitle", "alertText"}; the user and channel come from the topic. The user "*" stands for
 * everyone (the public channels), and is the user of a message that names none.
 */
public class PushMessage extends Message {
    private String body;
    private String user = "*";
    private long createdAt;
    private long expireAt;
    private long receivedAt;
    private JSONObject data;
    private boolean notify;
    private boolean inApp;
    private boolean live;
    private boolean stateful;
    private String alertTitle;
    private String alertText;

    public PushMessage() {
    }

    /**
     * Reads a message as it came from the broker; throws when json is not a JSON object.
     */
    public static PushMessage fromJson(String json, String channel) throws JSONException {
        JSONObject o = new JSONObject(json);
        PushMessage message = new PushMessage();
        message.setId(o.optString("id", null));
        message.setChannel(channel);
        message.body = o.optString("body", "");
        message.createdAt = o.optLong("createdAt", 0);
        message.expireAt = o.optLong("expireAt", 0);
        message.data = o.optJSONObject("data");
        message.notify = o.optBoolean("notify", false);
        message.inApp = o.optBoolean("inApp", false);
        message.live = o.optBoolean("live", false);
        message.stateful = o.optBoolean("stateful", false);
        message.alertTitle = o.optString("alertTitle", null);
        message.alertText = o.optString("alertText", null);
        message.receivedAt = System.currentTimeMillis();
        return message;
    }

    public String toJson() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("id", getId());
        o.put("body", body);
        o.put("createdAt", createdAt);
        if (expireAt > 0) {
            o.put("expireAt", expireAt);
        }
        o.put("data", data);
        o.put("notify", notify);
        o.put("inApp", inApp);
        o.put("live", live);
        o.put("stateful", stateful);
        o.put("alertTitle", alertTitle);
        o.put("alertText", alertText);
        return o.toString();
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * 0 when the message does not expire.
     */
    public long getExpireAt() {
        return expireAt;
    }

    public long getReceivedAt() {
        return receivedAt;
    }

    public JSONObject getData() {
        return data;
    }

    public boolean isNotify() {
        return notify;
    }

    public boolean isInApp() {
        return inApp;
    }

    public boolean isLive() {
        return live;
    }

    public boolean isStateful() {
        return stateful;
    }

    public String getAlertTitle() {
        return alertTitle;
    }

    public String getAlertText() {
        return alertText;
    }
}
