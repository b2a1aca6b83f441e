/*
 * Adapts a storage StringCallback to the push Callback, passing the string to onSuccess and the
 * throwable to onFailure unchanged.
 */
package com.lorredex.push;

import storage.Storage;

final class TokenCallbackAdapter implements Storage.StringCallback {
    private final AdpPushClient client;
    private final Callback callback;

    TokenCallbackAdapter(AdpPushClient client, Callback callback) {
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
