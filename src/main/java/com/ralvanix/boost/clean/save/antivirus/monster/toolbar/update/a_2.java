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
public class a_2 {
    private static final String CHANNEL_ID = "update_notice";
    private static final int NOTIFICATION_ID = 2206;
    private static final long HOUR_MS = 60 * 60 * 1000L;

    private static a_2 instance;
    private final Context context;

    private a_2(Context context) {
        this.context = context.getApplicationContext();
    }

    public static a_2 getInstance() {
        if (instance == null) {
            synchronized (a_2.class) {
                if (instance == null) {
                    instance = new a_2(ApplicationEX.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * A tap opens info.d directly when info.f is set, otherwise it is sent to UpdateAlarmReceiver
     * as action_update_url.
     */
    public void showNotification(b info) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.update_notice_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        PendingIntent contentIntent;
        if (info.f) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(info.d));
            view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, view, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            Intent open = new Intent(context, UpdateAlarmReceiver.class);
            open.setAction("action_update_url");
            open.putExtra("url", info.d);
            contentIntent = PendingIntent.getBroadcast(context, NOTIFICATION_ID, open, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(info.b)
                .setContentText(info.c)
                .setOngoing(info.g)
                .setAutoCancel(!info.g)
                .setContentIntent(contentIntent);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Sends the same notice to UpdateAlarmReceiver again info.a hours from now.
     */
    public void setAlarm(b info) {
        Intent intent = new Intent(context, UpdateAlarmReceiver.class);
        intent.setAction("action_update_notification");
        intent.putExtra("time", info.a);
        intent.putExtra("title", info.b);
        intent.putExtra("content", info.c);
        intent.putExtra("url", info.d);
        intent.putExtra("jump_direct", info.f);
        intent.putExtra("ongoing", info.g);
        intent.putExtra("packageName", info.e);
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + info.a * HOUR_MS, operation);
    }

    /**
     * Opens the address, a store page as a rule, in a new task.
     */
    public void goGp(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
        }
    }
}
