package com.lorredex.push;

import com.lorredex.push.device.Installation;

/**
 * Callback that drops both outcomes, for calls whose result is not used.
 */
final class EmptyResultCallback implements Callback<Installation> {
    private final AdpPushClient client;

    EmptyResultCallback(AdpPushClient installer) {
        this.client = installer;
    }

    @Override
    public void onSuccess(Installation value) {

    }

    @Override
    public void onFailure(Throwable error) {

    }
}
