package com.lorredex.push;

/**
 * Both outcomes are ignored; neither callback forwards anything.
 */
final class LoggingCallback implements Callback<Boolean> {
    final PushService service;

    LoggingCallback(PushService service) {
        this.service = service;
    }

    public final void onSuccess(Boolean registered) {
        String TAG = PushService.TAG;
    }

    public final void onFailure(Throwable exception) {
        String TAG = PushService.TAG;
    }
}
