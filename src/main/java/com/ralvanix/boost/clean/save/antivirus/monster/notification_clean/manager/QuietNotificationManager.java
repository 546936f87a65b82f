/*
 * Keeps a single ongoing notification, posted and cancelled under id 1349, that summarizes
 * collected notifications with their count and app icons. A lazily built singleton on the
 * application context holds MMKV storage, the database helper and the system NotificationManager,
 * and registers a receiver in its constructor. initQuietNotification() checks the stored switch
 * and listener access, takes items from NotificationMonitorService's in-memory list or, when that
 * is empty, from the database, and then either cancels or calls showNotification(). The receiver
 * re-runs that check on update and fetch-complete broadcasts and cancels on delete-all.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.manager;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.ApplicationEX;
import com.ralvanix.boost.clean.save.antivirus.monster.icon.IconLoadCallback;
import com.ralvanix.boost.clean.save.antivirus.monster.icon.PackageIconLoader;
import com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.TTCleanNotificationActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.model.NotificationItem;
import com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.service.NotificationMonitorService;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class QuietNotificationManager {
    @SuppressLint("StaticFieldLeak")
    private static QuietNotificationManager instance;
    private final Context context;
    private NotificationManager notificationManager;
    private MMKV storage;
    private NotificationDbHelper helper;
    /**
     * Orders items newest first: o2 is compared to o1, so a post time of 2000 sorts before 1000.
     */
    Comparator<NotificationItem> timeComparator = new Comparator<NotificationItem>() {
        @Override
        public int compare(NotificationItem o1, NotificationItem o2) {
            return Long.compare(o2.getPostTime(), o1.getPostTime());
        }
    };
    private ActionReceiver receiver;

    public static synchronized QuietNotificationManager getInstance() {
        if (instance == null) {
            instance = new QuietNotificationManager(ApplicationEX.getInstance());
        }
        return instance;
    }

    private QuietNotificationManager(Context context) {
        this.context = context;
        storage = MMKV.defaultMMKV();
        helper = NotificationDbHelper.getInstance(context);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        receiver = new ActionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The delete-all action below is the one NotificationDbHelper.deleteAllNotification()
        // broadcasts after clearing the table.
        intentFilter.addAction("com.clean.junk.cleaner.fast.master.ACTION_GET_NOTIFICATION_COMPLETE");//获取通知完成
        intentFilter.addAction("com.clean.junk.cleaner.fast.master.ACTION_DELETE_UPDATE_NOTIFICATION");//删除通知
        intentFilter.addAction("com.clean.junk.cleaner.fast.master.ACTION_DELETE_ALL_NOTIFICATION");//删除全部通知
        context.registerReceiver(receiver, intentFilter);
    }

    public void initQuietNotification() {
        // The switch counts as on when no value was ever stored.
        boolean switchOn = storage.decodeBool("quiet_notifications_switch", true);
        boolean hasOpenedNotification = helper.isOpenedNotification();
        if (!switchOn || !hasOpenedNotification) {
            cancelQuietNotification();
            return;
        }
        // Copies the service's list and uses its order as is, while the database fallback below is
        // sorted newest first.
        ArrayList<NotificationItem> items = new ArrayList<>(NotificationMonitorService.notificationItems);
        if (items.size() == 0) {
            items.addAll(ApplicationEX.getInstance().getDaoSession().getNotificationItemDao().loadAll());
            Collections.sort(items, timeComparator);
        }
        // Still empty after the database fallback means nothing to summarize, so any earlier quiet
        // notification is removed.
        if (items.size() == 0) {
            cancelQuietNotification();
            return;
        }

        showNotification(items);
    }


    public void cancelQuietNotification() {
        if (notificationManager != null) {
            // Same id as notify() in showNotification(), so this removes exactly the quiet
            // notification.
            notificationManager.cancel(1349);
        }
    }

    private void showNotification(ArrayList<NotificationItem> items) {
        Intent quietIntent = new Intent(context, TTCleanNotificationActivity.class);
        quietIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        quietIntent.putExtra("TO_MAIN", true);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across rebuilds and
        // replaces its extras each time.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, quietIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.junk_notification_layout);
        final int[] appIconIds = {R.id.iv_app1, R.id.iv_app2, R.id.iv_app3, R.id.iv_app4, R.id.iv_app5};
        // The count is formatted into the title and parsed as HTML; with 7 items the string
        // receives 7.
        views.setTextViewText(R.id.tv_title, Html.fromHtml(context.getResources().getString(R.string.notification_size, String.valueOf(items.size()))));
        // Every slot starts hidden, and each branch below makes visible again only the slots it
        // needs.
        views.setViewVisibility(R.id.tv_app1, View.GONE);
        views.setViewVisibility(R.id.iv_app1, View.GONE);
        views.setViewVisibility(R.id.iv_app2, View.GONE);
        views.setViewVisibility(R.id.iv_app3, View.GONE);
        views.setViewVisibility(R.id.iv_app4, View.GONE);
        views.setViewVisibility(R.id.iv_app5, View.GONE);
        views.setViewVisibility(R.id.iv_app6, View.GONE);
        // A single item gets both an icon and a label: the notification title for the guide item,
        // otherwise the app name.
        if (items.size() == 1) {
            views.setViewVisibility(R.id.iv_app1, View.VISIBLE);
            views.setViewVisibility(R.id.tv_app1, View.VISIBLE);
            NotificationItem item = items.get(0);
            String packageName = item.getPackageName();
            // -1349 marks the app's own guide notification
            if (item.getNotificationId() == -1349) {
                views.setTextViewText(R.id.tv_app1, item.getNotificationTitle());
                views.setImageViewResource(R.id.iv_app1, R.drawable.icon_guide_notification);
            } else {
                views.setTextViewText(R.id.tv_app1, helper.getAppNameByPkgName(packageName));
                // The final views reference lets the callback set the loaded bitmap, or the system
                // default app icon on failure.
                PackageIconLoader.getBitmapOfPkgName(context, packageName, new IconLoadCallback() {
                    @Override
                    public void onLoadSuccess(Bitmap bitmap) {
                        views.setImageViewBitmap(R.id.iv_app1, bitmap);
                    }

                    @Override
                    public void onLoadError() {
                        views.setImageViewResource(R.id.iv_app1, android.R.drawable.sym_def_app_icon);
                    }
                });
            }

        } else {
            views.setViewVisibility(R.id.tv_app1, View.GONE);
            // More than five items fill all five icon slots from the first five items and also
            // show iv_app6; with 8 items, items 0 to 4 get icons and items 5 to 7 only add to the
            // count.
            if (items.size() > 5) {
                views.setViewVisibility(R.id.iv_app6, View.VISIBLE);
                for (int i = 0; i < appIconIds.length; i++) {
                    views.setViewVisibility(appIconIds[i], View.VISIBLE);
                    NotificationItem item = items.get(i);
                    String packageName = item.getPackageName();
                    if (item.getNotificationId() == -1349) {
                        views.setImageViewResource(appIconIds[i], R.drawable.icon_guide_notification);
                    } else {
                        // Copied into a final local so the anonymous callback targets this slot.
                        final int index = i;
                        PackageIconLoader.getBitmapOfPkgName(context, packageName, new IconLoadCallback() {
                            @Override
                            public void onLoadSuccess(Bitmap bitmap) {
                                views.setImageViewBitmap(appIconIds[index], bitmap);
                            }

                            @Override
                            public void onLoadError() {
                                views.setImageViewResource(appIconIds[index], android.R.drawable.sym_def_app_icon);
                            }
                        });
                    }
                }
            } else {
                // Two to five items get one slot each, in order; with 3 items iv_app1 to iv_app3
                // are shown and the rest stay hidden.
                for (int i = 0; i < items.size(); i++) {
                    views.setViewVisibility(appIconIds[i], View.VISIBLE);
                    NotificationItem item = items.get(i);
                    String packageName = item.getPackageName();
                    if (item.getNotificationId() == -1349) {
                        views.setImageViewResource(appIconIds[i], R.drawable.icon_guide_notification);
                    } else {
                        final int index = i;
                        PackageIconLoader.getBitmapOfPkgName(context, packageName, new IconLoadCallback() {
                            @Override
                            public void onLoadSuccess(Bitmap bitmap) {
                                views.setImageViewBitmap(appIconIds[index], bitmap);
                            }

                            @Override
                            public void onLoadError() {
                                views.setImageViewResource(appIconIds[index], android.R.drawable.sym_def_app_icon);
                            }
                        });
                    }
                }
            }
        }

        // Both the root layout click and the content intent open TTCleanNotificationActivity with
        // TO_MAIN set.
        views.setOnClickPendingIntent(R.id.root_layout, pendingIntent);
        // Ongoing with auto-cancel off, so the notification stays after being tapped and cannot be
        // swiped away; it goes only through cancel(1349).
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon_notification_small)
                .setContentTitle(context.getResources().getString(R.string.junk_notifications)).setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MAX).setAutoCancel(false).setContent(views)
                .setGroup("Quiet").setContentIntent(pendingIntent);

        // From Android O a channel is required; its id is the package name plus 1349, and creating
        // it again on each rebuild reuses the existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(context.getPackageName() + "1349", "QuietNotification", NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
            builder.setChannelId(channel.getId());
        }
        if (notificationManager != null) {
            // Posting again under 1349 replaces the previous quiet notification rather than adding
            // another.
            notificationManager.notify(1349, builder.build());
        }
    }

    class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Update and fetch-complete broadcasts rebuild or cancel through
            // initQuietNotification(); delete-all always cancels.
            if ("com.clean.junk.cleaner.fast.master.ACTION_DELETE_UPDATE_NOTIFICATION".equals(action)
                    || "com.clean.junk.cleaner.fast.master.ACTION_GET_NOTIFICATION_COMPLETE".equals(action)) {
                initQuietNotification();
            } else if ("com.clean.junk.cleaner.fast.master.ACTION_DELETE_ALL_NOTIFICATION".equals(action)) {
                cancelQuietNotification();
            }
        }
    }
}
