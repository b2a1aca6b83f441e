package com.lorredex.push;

/**
 * Result of an asynchronous call of the push client: exactly one of the two methods runs.
 */
public interface Callback<T> {

    void onSuccess(T value);

    void onFailure(Throwable error);
}
