package com.lorredex.push;

/**
 * Forwards publish results to the owning connection's callback: the Boolean on success, the error
 * on failure.
 */
final class PublishCallback2 implements Callback<Boolean> {

    private final PublishConnection2 connection;

    PublishCallback2(PublishConnection2 publishConnection2) {
        this.connection = publishConnection2;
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
