/*
 * A lazily created singleton builds one ongoing, low-priority notification for a given Service and
 * passes it to startForeground under id 1001. cancelNotification calls stopForeground(true), which
 * takes the service out of the foreground and removes that notification. From API 26 the
 * notification is tied to a low-importance channel, created first, whose id is the package name
 * followed by 1001. The helper holds no Context, so each call works on the service passed to it.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.notification2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.clean.junk.cleaner.fast.master.R;

/**
 * Persistent notification that keeps MainService in the foreground. MainService is started with
 * startForegroundService from API 26, so showNotification must call startForeground. Its texts
 * come from the current resources, so cancelNotification followed by showNotification rebuilds it in
 * the current language.
 */
public class NotificationHelper {
    private static final int NOTIFICATION_ID = 1001;
    private static NotificationHelper instance;

    /**
     * synchronized so two threads cannot both see null and make two instances.
     */
    public static synchronized NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    private NotificationHelper() {
    }

    public void showNotification(Service service) {
        // A tap opens the app the way its launcher icon does.
        Intent intent = service.getPackageManager().getLaunchIntentForPackage(service.getPackageName());
        // getLaunchIntentForPackage returns null when the package has no launcher activity; an
        // empty Intent is used then, so the builder still gets a content intent.
        if (intent == null) {
            intent = new Intent();
        }
        // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP brings
        // back an existing activity instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With the same request code, FLAG_UPDATE_CURRENT updates an earlier matching
        // PendingIntent rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getActivity(service, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(service)
                .setSmallIcon(R.drawable.icon_status_bar)
                .setContentTitle(service.getString(R.string.app_name))
                .setContentText(service.getString(R.string.notification_persistent_text))
                .setOngoing(true)
                .setAutoCancel(false)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists keeps its importance, so calling this on
            // every showNotification only updates the channel name.
            NotificationChannel channel = new NotificationChannel(service.getPackageName() + NOTIFICATION_ID,
                    service.getString(R.string.notification_persistent_channel), NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
            builder.setChannelId(channel.getId());
        }
        // Using the same id on each call replaces the shown notification instead of adding
        // another.
        service.startForeground(NOTIFICATION_ID, builder.build());
    }

    public void cancelNotification(Service service) {
        service.stopForeground(true);
    }
}
