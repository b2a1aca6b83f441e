// Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics), not the real
// library: it keeps the screen name and logs each hit it is given; nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private static final String TAG = "Tracker";
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&cd", screenName);
        Log.d(TAG, "hit (not sent): " + hit);
    }
}
