package com.lorredex.navad.common.error.callback;

/**
 * Called when the user asks to retry after an error.
 */
public interface ErrorCallback {
    void onCall();
}
