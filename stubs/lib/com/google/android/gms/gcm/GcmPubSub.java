/*
 * Stand-in for GCM's GcmPubSub, not the real library (GCM is not served here): without Play
 * services a topic cannot be followed, and both calls fail as the real ones do then.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class GcmPubSub {

    private GcmPubSub() {
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub();
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }

    public void unsubscribe(String registrationToken, String topic) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }
}
