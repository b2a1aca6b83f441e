package com.lorredex.push;

import storage.Storage;

/**
 * Same bridge as TokenCallbackAdapter: Storage string results go unchanged to the wrapped
 * Callback.
 */
final class TokenCallbackDelegate implements Storage.StringCallback {
    private final AdpPushClient client;
    private final Callback callback;

    TokenCallbackDelegate(AdpPushClient client, Callback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String s) {
        callback.onSuccess(s);
    }

    @Override
    public void onError(Throwable throwable) {
        callback.onFailure(throwable);
    }
}
