/*
 * Holds a process-wide static map from notification keys to PendingIntents; put and get build the
 * same key from package name, notification id and post time, so a lookup only succeeds for an item
 * with all three equal.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.cache;

import android.app.PendingIntent;

import com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.model.NotificationItem;

import java.util.HashMap;

public class PendingIntentCache {
    public static HashMap<String, PendingIntent> pendingIntents = new HashMap<>();

    public static void putPendingIntent(NotificationItem notification, PendingIntent pendingIntent) {
        pendingIntents.put(notification.getPackageName() + "_" + notification.getNotificationId() + "_" + notification.getPostTime(), pendingIntent);
    }

    public static PendingIntent getPendingIntent(NotificationItem notification) {
        return pendingIntents.get(notification.getPackageName() + "_" + notification.getNotificationId() + "_" + notification.getPostTime());
    }
}
