/*
 * Adapts a model save result to a generic Callback and forwards errors unchanged.
 */
package com.lorredex.push;

import com.lorredex.push.device.Installation;
import com.lorredex.push.device.Model;

final class DelegatingSaveCallback implements Model.SaveCallback {
    private final AdpPushClient client;
    private final Callback callback;
    private final Installation device;

    DelegatingSaveCallback(AdpPushClient client, Callback callback, Installation device) {
        this.client = client;
        this.callback = callback;
        this.device = device;
    }

    @Override
    public void onSuccess () {
        // The save reports no value, so the installation given at construction is passed as the
        // result.
        callback.onSuccess(device);
    }

    @Override
    public void onError(Throwable error) {
        callback.onFailure(error);
    }
}
