/*
 * Callback used for reliable publishes; each handler builds a status text from the success flag or
 * the exception message and passes nothing further.
 */
package com.lorredex.push;

final class PublishReliablyCallback implements Callback<Boolean> {
    final PushService service;

    PublishReliablyCallback(PushService service) {
        this.service = service;
    }

    public final void onSuccess(Boolean success) {
        new StringBuilder("publishReliably success ").append(success);
    }

    public final void onFailure(Throwable exception) {
        new StringBuilder("publishReliably failed ").append(exception.getMessage());
    }
}
