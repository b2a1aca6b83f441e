package com.lorredex.push;

import android.content.Intent;

/**
 * Asks GcmMessageHandler to show a GCM message: canNotify says it may, canceled that it must not
 * (the message already arrived another way).
 */
final class NotificationEvent {
    private final AdpPushClient client;
    private final Intent intent;
    private final boolean canNotify;
    private final boolean canceled;

    NotificationEvent(AdpPushClient client, Intent intent, boolean canNotify, boolean canceled) {
        this.client = client;
        this.intent = intent;
        this.canNotify = canNotify;
        this.canceled = canceled;
    }

    Intent getIntent() {
        return intent;
    }

    AdpPushClient getClient() {
        return client;
    }

    boolean canNotify() {
        return canNotify;
    }

    boolean isCanceled() {
        return canceled;
    }
}
