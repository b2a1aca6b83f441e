/*
 * Relays the outcome of a PushService publish, unchanged, to the callback held by the
 * PublishConnection that started it.
 */
package com.lorredex.push;

final class PublishCallback implements Callback<Boolean> {
    final PublishConnection connection;

    PublishCallback(PublishConnection connection) {
        this.connection=connection;
    }
    
	public final void onSuccess(Boolean v) {
		this.connection.callback.onSuccess(v);
	}

	public final void onFailure(Throwable value) {
		this.connection.callback.onFailure(value);
	}
}
