/*
 * Marks the singleton client's subscriptions dirty and only then sends the RESTART action to
 * PushService.
 */
package com.lorredex.push;

final class RestartRunnable implements Runnable {
    final PushService service;

    RestartRunnable(PushService service) {
        this.service = service;
    }

    public final void run() {
    	AdpPushClient client = AdpPushClient.get();
        client.makeSubsDirty();
        PushService.performAction(this.service.getApplicationContext(), "RESTART");
    }
}
