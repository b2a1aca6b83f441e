/*
 * Boolean callback bound to a PushService whose success and failure handlers both take no action
 * on the outcome.
 */
package com.lorredex.push;

final class LoggingCallback implements Callback<Boolean> {
    final PushService service;

    LoggingCallback(PushService service) {
        this.service = service;
    }

    public final void onSuccess(Boolean success) {
    }

    public final void onFailure(Throwable exception) {
    }
}
