/*
 * AsyncTask that starts the model save on a background thread; SaveDeviceCallback reads the
 * package-visible device and callback fields to report the result.
 */
package com.lorredex.push;

import android.os.AsyncTask;

import com.lorredex.push.device.Installation;
import com.lorredex.push.device.Model;

final class SaveDeviceTask extends AsyncTask<Void, Void, Boolean> {
    final Installation device;
    final Model installer;
    final Callback callback;
    final AdpPushClient client;

    SaveDeviceTask(AdpPushClient client, Model installer, Callback callback, Installation installation) {
        this.client = client;
        this.installer = installer;
        this.callback = callback;
        this.device = installation;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        installer.save(new SaveDeviceCallback(this));

        // True only means save was called, not that it finished; the outcome arrives through the
        // callback.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {

    }
}
