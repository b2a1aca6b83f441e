/*
 * Installation callback whose success and failure handlers both do nothing, so any result or error
 * is dropped.
 */
package com.lorredex.push;

import com.lorredex.push.device.Installation;

final class EmptyResultCallback implements Callback<Installation> {
    private final AdpPushClient client;

    EmptyResultCallback(AdpPushClient client) {
        this.client = client;
    }

    @Override
    public void onSuccess(Installation value) {

    }

    @Override
    public void onFailure(Throwable error) {

    }
}
