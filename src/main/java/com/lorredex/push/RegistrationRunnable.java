/*
 * Deferred registration step: it clears the client's registering flag and stops if registration
 * already succeeded once or the app is not in the foreground; otherwise it calls
 * updateRegistration with the restart flag.
 */
package com.lorredex.push;

final class RegistrationRunnable implements Runnable {
    private final AdpPushClient client;
    private final boolean restart;

    RegistrationRunnable(AdpPushClient client, boolean restart) {
        this.client = client;
        this.restart = restart;
    }

    @Override
    public void run() {
        if (client.registeredOnce) {
            // already registered, skip
            client.registering = false;
        } else if (!client.foreground.isForeground()) {
            // not in foreground, skip
            client.registering = false;
        } else {
            new StringBuilder("Registering to Chabok, foreground:").append(client.isForeground());
            client.updateRegistration(restart);
        }
    }
}
