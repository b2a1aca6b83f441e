package com.lorredex.push;

import android.content.Intent;

/**
 * A GCM message, as the intent that carried it.
 */
public final class GcmMessageEvent {
    private final Intent intent;

    public GcmMessageEvent(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
