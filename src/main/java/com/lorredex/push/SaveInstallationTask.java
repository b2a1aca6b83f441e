/*
 * AsyncTask that calls save on the installation with the given params from a background thread;
 * SaveInstallationCallback reads its package-visible fields to update the client and to choose
 * START or RESTART from restart.
 */
package com.lorredex.push;

import android.os.AsyncTask;

import com.lorredex.push.device.Installation;

import java.util.HashMap;

final class SaveInstallationTask extends AsyncTask<Void, Void, Boolean> {
    final Installation device;
    final AdpPushClient client;
    final HashMap params;
    final boolean restart;

    SaveInstallationTask(AdpPushClient client, Installation installation, HashMap params, boolean restart) {
        this.device = installation;
        this.client = client;
        this.params = params;
        this.restart = restart;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        new StringBuilder("Saving installation ").append(device.getId());
        device.save(params, new SaveInstallationCallback(this));
        // True only means save was called.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {

    }
}
