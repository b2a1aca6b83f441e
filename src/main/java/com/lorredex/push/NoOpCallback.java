/*
 * Boolean callback tied to a PushService whose success and failure methods take no action.
 */
package com.lorredex.push;

final class NoOpCallback implements Callback<Boolean> {
    final PushService service;

    NoOpCallback(PushService service) {
        this.service = service;
    }

    public final void onSuccess(Boolean v) {
    }

    public final void onFailure(Throwable value) {
    }
}
