package com.lorredex.navad.callback;

/**
 * Delivers the number of unread messages.
 */
public interface MessageCountCallback {
    void onResponse(int count);

    void onFailure(int resultCode);
}
