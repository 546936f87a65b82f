/*
 * Keeps a single notifier bound to the application context. It arms a daily exact wake-up alarm
 * and, when a reminder intent arrives, decides whether to post the battery saver notification.
 * register installs a NotificationReceiver for ACTION_REMIND and arms the first alarm with request
 * code 100, which is also written into the intent as the type extra. processNotification reads
 * that type back, checks its conditions, posts through showNotification and then re-arms the next
 * alarm. The last-shown time is kept in the default MMKV store, so the interval check holds across
 * restarts.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.notification;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.widget.RemoteViews;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.ApplicationEX;
import com.ralvanix.boost.clean.save.antivirus.monster.app.config.AdConfig;
import com.ralvanix.boost.clean.save.antivirus.monster.save.battery.BatterySaver;
import com.ralvanix.boost.clean.save.antivirus.monster.save.model.SortableItem;
import com.ralvanix.boost.clean.save.antivirus.monster.save.activity.TTBatterySaveActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.service.MainService;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.DateUtils;
import com.tencent.mmkv.MMKV;

import java.util.List;

public class BatterySaveNotifier {

    //Schedules and shows the battery saver reminder notification

    @SuppressLint("StaticFieldLeak")
    private static BatterySaveNotifier instance;
    private final Context context;
    /**
     * Fetched lazily on the first scheduleAlarm call and reused afterwards.
     */
    private AlarmManager alarmManager;
    /**
     * Set by register and read by unRegister; it stays null until register runs, so calling
     * unRegister first does nothing.
     */
    private NotificationReceiver receiver;

    /**
     * Synchronized so that concurrent first calls build only one instance; later calls return the
     * cached one.
     */
    public static synchronized BatterySaveNotifier getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new BatterySaveNotifier(ApplicationEX.getInstance().getApplicationContext());
        return instance;
    }

    private BatterySaveNotifier(Context context) {
        this.context = context;
    }


    public void register(MainService mainService) {
        receiver = new NotificationReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(NotificationConstants.ACTION_REMIND);//Power saving reminder notification
        mainService.registerReceiver(receiver, filter);
        // Request code 100 doubles as the type extra that processNotification checks, and type 0
        // routes the alarm to MainService.
        scheduleAlarm(0, 100, DateUtils.getLongTimeFromHHmm("15:30"));

    }

    public void unRegister(MainService mainService) {
        if (receiver != null) {
            mainService.unregisterReceiver(receiver);
        }
    }

    /**
     * Set an alarm clock for fixed-time notification
     *
     * @param type 0 to start MainService when the alarm fires, otherwise send a broadcast
     */
    private void scheduleAlarm(int type, int requestCode, long triggerTime) {

        // triggerTime is in epoch milliseconds and is pushed forward by exactly 86,400,000 ms when
        // already past, e.g. a trigger 30 minutes in the past becomes 23.5 hours ahead.
        if (System.currentTimeMillis() > triggerTime) {
            triggerTime = triggerTime + 1000L * 60 * 60 * 24;//If the time has already passed today, remind again the next day
        }

        Intent intent = new Intent();

        intent.setAction(NotificationConstants.ACTION_REMIND);

        intent.putExtra(NotificationConstants.EXTRA_TYPE, requestCode);

        PendingIntent pendingIntent;
        // Both branches use FLAG_UPDATE_CURRENT with the same request code, so re-arming reuses
        // the matching PendingIntent with fresh extras, and setExact with a matching PendingIntent
        // replaces the earlier alarm rather than adding a second one.
        if (type == 0) {
            intent.setClass(context, MainService.class);
            pendingIntent = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // If the system returns no AlarmManager, nothing is scheduled and no error is raised; the
        // field stays null, so the next call tries again.
        if (alarmManager == null) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager == null) {
                return;
            }
            // RTC_WAKEUP counts wall-clock time and wakes the device to deliver the intent.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
        }
    }


    /**
     * Processing notices
     *
     * @param intent Intent carrying the notification type
     */
    public void processNotification(Intent intent) {


        // Defaults to -1 when the extra is missing, which matches no branch, so such intents are
        // ignored.
        int type = intent.getIntExtra(NotificationConstants.EXTRA_TYPE, -1);


        if (type == 100) {//ACTION_REMIND

            // Counts autostart apps that are still marked checked; an empty list or no checked app
            // leaves 0, which blocks the notification.
            int checkedCount = 0;
            List<SortableItem> autostartApps = BatterySaver.willAutostartAppInfos(ApplicationEX.getInstance().getApplicationContext());

            for (SortableItem sortableItem : autostartApps) {
                if (sortableItem.checked) checkedCount++;
            }

            final int notificationInterval = AdConfig.getInstance().getBatterySaveNotificationInterval();
            // All three conditions must hold: at least one checked app, more than 3,600,000 ms
            // (one hour) since first launch, and either an interval of -1 or more than that many
            // days since the last shown time. For example, an interval of 2 needs over 172,800,000
            // ms, and a missing stored time reads as 0, so the first reminder passes.
            if (checkedCount > 0 && (System.currentTimeMillis() - android.support.client.ActivationStats.getFirstLaunchTime()) > 3600000L &&
                    (notificationInterval == -1 ||
                            (System.currentTimeMillis() - MMKV.defaultMMKV().decodeLong("last_bs_notification_time", 0L) > notificationInterval * 24 * 60 * 60 * 1000L))) {
                NotificationContent data = new NotificationContent();
                data.setTitle(context.getResources().getString(R.string.battery_saver));
                // fromHtml(...).toString() drops the markup, so the standard content text gets
                // plain text while the custom view keeps the styled version.
                data.setContent(Html.fromHtml(context.getResources().getString(R.string.main_battery_detial, String.valueOf(checkedCount))).toString());
                data.setType(type);
                showNotification(data, checkedCount);
                // Written only after the notification is shown, so a skipped check does not
                // restart the interval.
                MMKV.defaultMMKV().encode("last_bs_notification_time", System.currentTimeMillis());
            }
            // Runs whether or not a notification was shown, which keeps the daily alarm chain
            // going; passing type 100 keeps the request code and extra the same as in register.
            scheduleAlarm(0, type, DateUtils.getLongTimeFromHHmm("15:30"));
        }
    }


    /**
     * Notice information to be delivered
     *
     * @param data NotificationContent
     */
    private void showNotification(NotificationContent data, int checkedCount) {

        Intent intent = null;
        // Only type 100 has a tap target; any other type returns before anything is posted.
        if (data.getType() == 100) {
            intent = new Intent(context, TTBatterySaveActivity.class); //Open power saving module
            intent.putExtra("TO_MAIN", true);
        }

        if (intent == null) {
            return;
        }

        // The current time cast to int serves as the request code, and FLAG_CANCEL_CURRENT
        // discards any matching earlier PendingIntent, so a tap always carries this intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        String title = data.getTitle();
        String text = data.getContent();
        builder.setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setTicker("New message")
                .setColor(context.getResources().getColor(R.color.green))
                .setSmallIcon(R.drawable.icon_status_bar);

        // It displays a remote view
        RemoteViews remoteView =
                new RemoteViews(context.getPackageName(), R.layout.layout_remote_battery);
        remoteView.setTextViewText(R.id.tv_title, title);
        // Passes the Spanned result, unlike setContentText above, so the HTML styling survives in
        // the custom layout.
        remoteView.setTextViewText(R.id.tv_desc, Html.fromHtml(context.getResources().getString(R.string.main_battery_detial, String.valueOf(checkedCount))));
        builder.setContent(remoteView);
        builder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Compatible version 8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel;
            // The channel id is this class name plus the type, ending in 100 here; on Android 8.0
            // and later a notification needs a channel to be shown, so the id is also set on the
            // builder.
            channel = new NotificationChannel(getClass().getName() + data.getType(),
                    title, NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(false);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
            builder.setChannelId(channel.getId());
        }
        if (notificationManager != null) {
            // The type is the notification id, so a new reminder replaces an earlier one still in
            // the shade.
            notificationManager.notify(data.getType(), builder.build());
        }
    }


}
