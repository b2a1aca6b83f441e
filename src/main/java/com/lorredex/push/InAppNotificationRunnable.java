/*
 * Runnable that records an in-app message as pending in the handler's preferences and then shows
 * the notification. The pending entry is written only when a message id is given; the notification
 * is sent either way.
 */
package com.lorredex.push;

import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

final class InAppNotificationRunnable implements Runnable {
    final GcmMessageHandler handler;
    final String messageId;
    final String senderKey;
    final Context context;
    final Class activityClass;
    final ChabokNotification notification;

	InAppNotificationRunnable(GcmMessageHandler handler, String messageId,
			String senderKey, Context context, Class activityClass, ChabokNotification notification) {
		this.handler = handler;
		this.messageId = messageId;
		this.senderKey = senderKey;
		this.context = context;
		this.activityClass = activityClass;
		this.notification = notification;
	}

	public final void run() {
		if (this.messageId != null) {
			Set<String> pendingMessages = this.handler.getPreferences().getStringSet("pendingInAppMsgs", null);
			if (pendingMessages == null) {
				pendingMessages = new HashSet<>();
			}
			// The entry is senderKey, a fixed separator, then messageId; adding a duplicate entry
			// leaves the set unchanged.
			pendingMessages.add(this.senderKey + "_BAHDRPA_" + this.messageId);
			// A fresh set is stored because SharedPreferences may skip saving when it is handed
			// back the same instance it returned.
			HashSet<String> updated = new HashSet<>(Arrays.asList(pendingMessages.toArray(new String[pendingMessages.size()])));
			// apply() writes to disk in the background and returns at once.
			this.handler.getPreferences().edit().putStringSet("pendingInAppMsgs", updated).apply();
		}
		GcmMessageHandler.sendNotification(this.context, this.activityClass, this.notification);
	}
}
