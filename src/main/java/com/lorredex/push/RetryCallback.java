/*
 * Callback wrapper that passes success straight through. On failure it can first save the topic,
 * channel and reliable flag as an offline message, and then it reports the failure to the wrapped
 * callback.
 */
package com.lorredex.push;

final class RetryCallback implements Callback<Boolean> {
    final PushService service;
    final Callback callback;
    final boolean retryOnFailure;
    final String topic;
    final String channel;
    final boolean reliable;
    
    RetryCallback(PushService service, Callback callback, boolean retryOnFailure, String topic, String channel, boolean reliable) {
        this.service=service;
        this.callback=callback;
        this.retryOnFailure=retryOnFailure;
        this.topic=topic;
        this.channel = channel;
        this.reliable = reliable;
    }
    
    public final void onSuccess(Boolean v) {
        this.callback.onSuccess(v);
    }

    public final void onFailure(Throwable exception) {
        // With retryOnFailure false, the failure is only forwarded and nothing is stored.
        if (this.retryOnFailure) {
            this.service.storeOfflineMessage(this.topic, this.channel, this.reliable);
        }
        this.callback.onFailure(exception);
    }
}
