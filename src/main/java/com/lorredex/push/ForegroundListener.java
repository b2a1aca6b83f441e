/*
 * AppListener that drives the push client when the app's visibility changes. Coming to the
 * foreground runs one-time launch steps, clears the badge and starts the service. Going to the
 * background arms a timer unless the client should stay sticky.
 */
package com.lorredex.push;

final class ForegroundListener implements AppListener {
    final AdpPushClient client;

    ForegroundListener(AdpPushClient client) {
        this.client = client;
    }

    public final void onBecameForeground(Class activityClass) {
        if (this.client.isFreshStart) {
            this.client.updateLaunchStats();
            this.client.eventBus.post(AppState.LAUNCH);
            if (this.client.isNewInstall) {
                this.client.eventBus.post(AppState.INSTALL);
            }
            this.client.doRegister();
            // The flag is cleared only after registering, so LAUNCH, INSTALL and registration run
            // once per fresh start.
            this.client.isFreshStart = false;
        }
        this.client.resetBadge();
        PushService.performAction(this.client.getApplicationContext(), "START");
        // When the client is sticky, the background timer is left untouched.
        if (this.client.shouldBeSticky()) return;
        this.client.resetBackgroundTimer();
    }

    public final void onBecameBackground() {
        if (this.client.shouldBeSticky()) return;
        this.client.startBackgroundTimer();
    }
}
