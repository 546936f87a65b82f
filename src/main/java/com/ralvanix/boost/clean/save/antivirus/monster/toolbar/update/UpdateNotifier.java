/*
 * A singleton bound to the application Context. showNotification posts one notice under id 2206,
 * so each posting replaces the last. setAlarm packs every UpdateInfo field into the extras of an
 * action_update_notification broadcast to UpdateAlarmReceiver and schedules it with AlarmManager.
 * goGp opens an address with ACTION_VIEW. The extra keys match the ones UpdateInfo lists, so the
 * same notice can be rebuilt from them.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.toolbar.update;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.ApplicationEX;

/**
 * Posts the promotion notice, schedules its next posting and opens its address.
 */
public class UpdateNotifier {
    private static final String CHANNEL_ID = "update_notice";
    private static final int NOTIFICATION_ID = 2206;
    /**
     * One hour in milliseconds; as a long it keeps info.time * HOUR_MS from overflowing int.
     */
    private static final long HOUR_MS = 60 * 60 * 1000L;

    private static UpdateNotifier instance;
    private final Context context;

    private UpdateNotifier(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Created on first use from ApplicationEX.getInstance(), under a lock on the class.
     */
    public static UpdateNotifier getInstance() {
        if (instance == null) {
            synchronized (UpdateNotifier.class) {
                if (instance == null) {
                    instance = new UpdateNotifier(ApplicationEX.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * A tap opens info.url directly when info.jumpDirect is set, otherwise it is sent to
     * UpdateAlarmReceiver as action_update_url.
     */
    public void showNotification(UpdateInfo info) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; creating one that already exists does not change its
        // importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.update_notice_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        PendingIntent contentIntent;
        if (info.jumpDirect) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(info.url));
            view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Both branches use request code 2206, but an activity PendingIntent and a broadcast
            // PendingIntent never match each other; FLAG_UPDATE_CURRENT swaps in the latest url.
            contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, view, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            Intent open = new Intent(context, UpdateAlarmReceiver.class);
            open.setAction("action_update_url");
            open.putExtra("url", info.url);
            // The explicit component sends the broadcast only to UpdateAlarmReceiver, and the
            // action marks it as a tap carrying url.
            contentIntent = PendingIntent.getBroadcast(context, NOTIFICATION_ID, open, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(info.title)
                .setContentText(info.content)
                .setOngoing(info.ongoing)
                .setAutoCancel(!info.ongoing)
                .setContentIntent(contentIntent);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Sends the same notice to UpdateAlarmReceiver again info.time hours from now.
     */
    public void setAlarm(UpdateInfo info) {
        Intent intent = new Intent(context, UpdateAlarmReceiver.class);
        intent.setAction("action_update_notification");
        intent.putExtra("time", info.time);
        intent.putExtra("title", info.title);
        intent.putExtra("content", info.content);
        intent.putExtra("url", info.url);
        intent.putExtra("jump_direct", info.jumpDirect);
        intent.putExtra("ongoing", info.ongoing);
        intent.putExtra("packageName", info.packageName);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every setAlarm call match the same
        // PendingIntent, so the new alarm replaces the pending one and carries the latest extras.
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires at a wall-clock time and wakes the device. Example: time 24 sets the
        // alarm 86,400,000 ms ahead, and time 0 fires at once; from API 19 the system may deliver
        // set alarms late.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + info.time * HOUR_MS, operation);
    }

    /**
     * Opens the address, a store page as a rule, in a new task.
     */
    public void goGp(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When no app can open the address, ActivityNotFoundException is caught and nothing
        // happens.
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
        }
    }
}
