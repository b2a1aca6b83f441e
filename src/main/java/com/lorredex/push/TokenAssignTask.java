/*
 * Sets the device token from the token event on a background thread, then on the main thread saves
 * the installation through the client.
 */
package com.lorredex.push;

import android.os.AsyncTask;

import com.lorredex.push.device.Installation;

final class TokenAssignTask extends AsyncTask<Void, Void, Boolean> {
    private final Installation device;

    private final TokenEvent tokenSource;
    private final AdpPushClient client;

    TokenAssignTask(AdpPushClient client, Installation installation, TokenEvent tokenEvent) {
        this.device = installation;
        this.tokenSource = tokenEvent;
        this.client = client;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        device.setDeviceToken(tokenSource.getToken());
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if (aBoolean) {
            client.saveInstallation(device, client.restartServiceState);
            // restartServiceState is read for this save and then cleared, so a later token save
            // does not restart unless the flag is set again.
            client.restartServiceState =false;
        }
    }
}
