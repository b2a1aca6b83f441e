/*
 * Delivers the list of messages, or a result code when loading fails.
 */
package com.lorredex.navad.callback;

import com.lorredex.navad.data.model.message.Message;

import java.util.List;

public interface GetMessageCallback {
    void onResponse(List<Message> messages);

    void onFailure(int resultCode);
}
