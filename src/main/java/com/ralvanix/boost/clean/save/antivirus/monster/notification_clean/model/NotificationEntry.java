/*
 * Pairs a NotificationItem with a PendingIntent as a mutable holder with no checks. Both fields
 * start null and are set independently through their setters.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.model;

import android.app.PendingIntent;

public  class NotificationEntry {

    private NotificationItem notificationItem;

    private PendingIntent pendingIntent;


    public NotificationItem getNotificationItem() {
        return notificationItem;
    }

    public void setNotificationItem(NotificationItem notificationItem) {
        this.notificationItem = notificationItem;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    public void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }
}
