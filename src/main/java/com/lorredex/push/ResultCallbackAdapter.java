/*
 * Adapts a ResultListener of Model to the push Callback, sending the model to onSuccess and the
 * throwable to onFailure as they are.
 */
package com.lorredex.push;

import app.callbacks.ResultListener;

import com.lorredex.push.device.Model;

final class ResultCallbackAdapter implements ResultListener<Model> {
    private final AdpPushClient client;
    private final Callback callback;

    ResultCallbackAdapter(AdpPushClient client, Callback callback1) {
        this.client = client;
        this.callback = callback1;
    }

    @Override
    public void onSuccess(Model model) {
        callback.onSuccess(model);
    }

    @Override
    public void onError(Throwable throwable) {
        callback.onFailure(throwable);
    }
}
