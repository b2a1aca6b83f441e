/*
 * Relays the publish result to the callback held by the owning PublishMessageConnection, passing
 * the Boolean or the error through unchanged.
 */
package com.lorredex.push;

final class PublishMessageCallback implements Callback<Boolean> {

    private final PublishMessageConnection connection;

    PublishMessageCallback(PublishMessageConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onSuccess(Boolean value) {
        connection.callback.onSuccess(value);
    }

    @Override
    public void onFailure(Throwable error) {
        connection.callback.onFailure(error);
    }
}
