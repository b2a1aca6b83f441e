/*
 * Relays the outcome of a PushService publish, unchanged, to the callback held by the
 * PublishUserConnection that started it.
 */
package com.lorredex.push;

final class PublishUserCallback implements Callback<Boolean> {
    final PublishUserConnection connection;

    PublishUserCallback(PublishUserConnection connection) {
        this.connection=connection;
    }
    
	public final void onSuccess(Boolean v) {
		this.connection.callback.onSuccess(v);
	}

	public final void onFailure(Throwable value) {
		this.connection.callback.onFailure(value);
	}

}
