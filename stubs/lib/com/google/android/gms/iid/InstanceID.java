/*
 * Stand-in for GCM's InstanceID, not the real library (GCM is not served here): without Play
 * services there is no token, and getToken fails as the real one does then.
 */
package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;

public class InstanceID {
    public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    private InstanceID() {
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID();
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        throw new IOException(ERROR_SERVICE_NOT_AVAILABLE);
    }
}
