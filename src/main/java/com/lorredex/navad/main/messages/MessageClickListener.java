package com.lorredex.navad.main.messages;

import android.view.View;

import com.lorredex.navad.data.model.message.Message;

/**
 * Tap on a message row's action; view is the whole row.
 */
public interface MessageClickListener {
    void onClick(Message message, View view);
}
