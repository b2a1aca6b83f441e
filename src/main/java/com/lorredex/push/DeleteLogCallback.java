/*
 * Callback for installation deletes that only logs: a warning with the id and the installation on
 * success, and an error line on failure.
 */
package com.lorredex.push;

import android.util.Log;

import com.lorredex.push.device.Installation;

final class DeleteLogCallback implements Callback<Installation> {
    private final AdpPushClient client;

    DeleteLogCallback(AdpPushClient client) {
        this.client = client;
    }

    @Override
    public void onSuccess(Installation value) {
        Log.w(AdpPushClient.TAG, "Deleted " + value.getId() + ": " + value);
    }

    @Override
    public void onFailure(Throwable error) {
        Log.e(AdpPushClient.TAG, "Delete Error " + error);
    }
}
