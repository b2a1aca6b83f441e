package storage;

/**
 * Callbacks of the push server's storage (the REST API of com.lorredex.push.rest).
 */
public final class Storage {

    private Storage() {
    }

    /**
     * Receives the body of the server's answer, or the error.
     */
    public interface StringCallback {

        void onSuccess(String response);

        void onError(Throwable error);
    }
}
