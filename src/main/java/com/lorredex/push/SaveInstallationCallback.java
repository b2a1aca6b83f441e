/*
 * Result handler for SaveInstallationTask that moves the client's registration state: success
 * marks the device registered and starts or restarts PushService, and failure clears the flags and
 * asks for a retry.
 */
package com.lorredex.push;

import android.content.SharedPreferences;
import android.util.Log;

import com.lorredex.push.device.Model;

final class SaveInstallationCallback implements Model.SaveCallback {
    private final SaveInstallationTask task;

    SaveInstallationCallback(SaveInstallationTask saveInstallationTask) {
        this.task = saveInstallationTask;
    }

    @Override
    public void onSuccess () {
        task.client.registering = false;
        task.client.registeredOnce = true;
        // Static counter shared across clients, reset to zero on success.
        AdpPushClient.failed_tries = 0;
        new StringBuilder("Device saved: ").append(task.device.getId());
        task.client.eventBus.post(AppState.REGISTERED);
        task.client.isNewInstall = false;
        SharedPreferences.Editor editor = task.client.getSharedPreferences().edit();
        // Persists that an installation was saved; apply writes in the background.
        editor.putBoolean("chabokInstallation", true).apply();

        task.client.isLaunched = false;
        // A restart first marks subscriptions dirty and then sends RESTART; otherwise START is
        // sent.
        if (task.restart) {
            AdpPushClient.get().makeSubsDirty();
            PushService.performAction(task.client.getApplicationContext(), "RESTART");
        } else
            PushService.performAction(task.client.getApplicationContext(), "START");
    }

    @Override
    public void onError(Throwable error) {
        task.client.registering = false;
        task.client.registeredOnce = false;
        Log.e(AdpPushClient.TAG, "Cannot save device, Reason: " + error.getMessage(), error);
        task.client.eventBus.post(ConnectionStatus.DISCONNECTED);
        // The error path posts DISCONNECTED before asking the client to retry with backoff.
        task.client.retryRegistrationBackoff();
    }
}
