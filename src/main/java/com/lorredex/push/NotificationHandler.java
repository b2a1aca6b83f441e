package com.lorredex.push;

import android.support.v4.app.NotificationCompat;

/**
 * Lets the app shape notifications (addNotificationHandler): which activity a notification opens
 * (null keeps the client's), and changes to the builder; returning false from buildNotification
 * suppresses the notification.
 */
public interface NotificationHandler {

    Class getActivityClass(ChabokNotification notification);

    boolean buildNotification(ChabokNotification notification, NotificationCompat.Builder builder);
}
