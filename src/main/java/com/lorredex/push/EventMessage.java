package com.lorredex.push;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event published on app/[appId]/event/[event]/[subject]. Every event of one subject comes on
 * the same topic, so its id is the one that publishEvent puts into the data; the subject stands in
 * only when the data has none.
 */
public final class EventMessage extends Message {
    private final String event;
    private final JSONObject data;

    public EventMessage(String event, String id, String data) {
        this.event = event;
        JSONObject json;
        try {
            json = new JSONObject(data);
        } catch (JSONException e) {
            json = new JSONObject();
        }
        this.data = json;
        setId(json.optString("id", id));
    }

    public String getEvent() {
        return event;
    }

    public JSONObject getData() {
        return data;
    }
}
