package app.callbacks;

/**
 * Receives the result of a call, or its error.
 */
public interface ResultListener<T> {

    void onSuccess(T result);

    void onError(Throwable error);
}
