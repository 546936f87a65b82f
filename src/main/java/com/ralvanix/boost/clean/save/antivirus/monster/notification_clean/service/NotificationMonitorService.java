/*
 * Runs as a notification listener that rescans all active notifications whenever one is posted or
 * removed, or when a list request arrives by broadcast. Each rescan rebuilds the static
 * filteredNotifications list for display. When both the database helper's opened flag and the
 * stored switch allow it, it also queues a clean pass that turns clearable notifications into
 * NotificationItems and cancels them. That pass merges them with stored rows into the static
 * notificationItems list and saves the result. The clean pass and its helpers share itemsToDelete
 * and needsSave and run under the list's lock, and single deletions wait up to five seconds for
 * onListenerConnected.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import com.ralvanix.boost.clean.save.antivirus.monster.ApplicationEX;
import com.ralvanix.boost.clean.save.antivirus.monster.app.thread.ExecutorHelper;
import com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.cache.PendingIntentCache;
import com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.manager.NotificationDbHelper;
import com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.model.MyNotificationInfo;
import com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.model.NotificationItem;
import com.cyvolia.app.greendao.NotificationItemDao;
import com.tencent.mmkv.MMKV;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

@SuppressLint({"NewApi", "OverrideAbstract"})
public class NotificationMonitorService extends NotificationListenerService {

    // Shared across the process. Its iterators are not locked by the wrapper, so every loop over
    // it here holds the list's monitor. After a save pass it is ordered newest first.
    public static final List<NotificationItem> notificationItems = Collections.synchronizedList(new ArrayList<NotificationItem>());
    // Replaced with a new list on each filter pass rather than cleared, so a reader holding an
    // older reference keeps that older snapshot.
    public static List<StatusBarNotification> filteredNotifications = new ArrayList<>();

    private NotificationDbHelper notificationCache;

    private NotificationActionReceiver receiver = new NotificationActionReceiver();
    private MMKV kvStore;
    private boolean listenerConnected;
    // Set by saveNotifications and mergeNotifications; it decides whether the sorted list is
    // written to the database and the completion broadcast sent.
    private boolean needsSave = false;

    // Rebuilt on each clean pass and passed to saveNotifications in the same queued task;
    // mergeNotifications removes entries from it in place.
    private List<NotificationItem> itemsToDelete;

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.clean.junk.cleaner.fast.master.ACTION_LIST_NOTIFICATION");
        filter.addAction("com.clean.junk.cleaner.fast.master.ACTION_DELETE_NOTIFICATION");
        filter.addAction("com.clean.junk.cleaner.fast.master.ACTION_DELETE_ALL_NOTIFICATION");
        // From API 33 the receiver is registered as not exported, so it only gets broadcasts from
        // this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        notificationCache = NotificationDbHelper.getInstance(this);
        kvStore = MMKV.defaultMMKV();
        // Stays false until the system calls onListenerConnected; deleteQuietList polls it.
        listenerConnected = false;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        sendBroadcastToMain();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn, RankingMap rankingMap, int reason) {
        try {
            // The version checks here and in the one-argument overload make only one of the two
            // overloads rescan on a given API level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                sendBroadcastToMain();
            }
        } catch (Exception ignored) {
        }

    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                sendBroadcastToMain();
            }
        } catch (Exception ignored) {
        }

    }

    class NotificationActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A single delete removes the item from memory and then broadcasts an update. A list
            // request rescans, and delete-all clears only the in-memory list, leaving database
            // rows alone.
            if ("com.clean.junk.cleaner.fast.master.ACTION_DELETE_NOTIFICATION".equals(intent.getAction())) {
                // The item arrives through NotificationItem's Parcelable form; deleteQuietList
                // compares ids with equals on each list item, so listed items need a non-null id.
                NotificationItem notificationItem = intent.getParcelableExtra("delete_notification");
                deleteQuietList(notificationItem);
                sendBroadcast(new Intent().setAction("com.clean.junk.cleaner.fast.master.ACTION_DELETE_UPDATE_NOTIFICATION"));
            } else if ("com.clean.junk.cleaner.fast.master.ACTION_LIST_NOTIFICATION".equals(intent.getAction())) {
                sendBroadcastToMain();
            } else if ("com.clean.junk.cleaner.fast.master.ACTION_DELETE_ALL_NOTIFICATION".equals(intent.getAction())) {
                notificationItems.clear();
            }
        }

    }

    @Override
    public void onListenerConnected() {
        listenerConnected = true;
    }

    public void deleteQuietList(NotificationItem notificationItem) {
        // Waits up to five seconds for the listener to connect
        long start = System.currentTimeMillis();
        while (!listenerConnected) {
            if (System.currentTimeMillis() - start > 5000) break;
        }
        // A timeout exit from the polling loop returns here without touching the list. For
        // example, a connection after 3000 ms passes this check and the removal goes ahead.
        if (System.currentTimeMillis() - start > 5000) return;
        synchronized (notificationItems) {
            Iterator<NotificationItem> iterator = notificationItems.iterator();
            while (iterator.hasNext()) {
                NotificationItem item = iterator.next();
                // Every item with a matching id is removed, duplicates included.
                if (item.getId().equals(notificationItem.getId())) {
                    iterator.remove();
                }
            }
        }
    }

    public void deleteNotification(String pkgName, String tag, int notificationId,
                                   String key) {
        // On Lollipop and later only the key is used, so callers pass nulls and 0 for the other
        // arguments, and older versions use package, tag and id.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cancelNotification(key);
        } else {
            cancelNotification(pkgName, tag, notificationId);
        }

    }

    // Sends no broadcast itself; a queued save may broadcast later. An unset switch counts as on,
    // and any exception, including one from getActiveNotifications, ends the rescan silently.
    public void sendBroadcastToMain() {
        try {
            boolean isClean = kvStore.decodeBool("quiet_notifications_switch", true);
            final StatusBarNotification[] activeNotifications = getActiveNotifications();
            if (notificationCache.isOpenedNotification() && isClean) {
                // The clean pass runs later on a queue, while filtering runs now on the same
                // snapshot, so the filtered list can still include notifications that are about to
                // be cancelled.
                cleanNotifications(activeNotifications);
            }
            filterNotification(activeNotifications);
        } catch (Exception ignored) {
        }
    }

    // Drops notifications with no title, those from "android", and those whose package matches a
    // listed name, ignoring case. The list is the stored value followed by built-in names, so a
    // stored "com.a,com.b," splits into com.a, com.b, android and the rest.
    public void filterNotification(StatusBarNotification[] notifications) {
        String whitePkgs = kvStore.decodeString("notification_filter_app", "");
        whitePkgs += "android,com.android.providers.contacts,com.miui.securitycenter,com.miui.home";
        String[] whitePkgNames = whitePkgs.split(",");
        filteredNotifications = new ArrayList<>();
        if (notifications != null) {
            for (StatusBarNotification sbn : notifications) {
                // Each notification gets its own try, so one notification with odd extras does not
                // stop the others being checked.
                try {
                    String title = sbn.getNotification().extras.getString(Notification.EXTRA_TITLE);
                    if (title == null || "".equals(title)) continue;
                    if ("android".equalsIgnoreCase(sbn.getPackageName())) continue;
                    boolean isFilter = false;
                    for (int i = 0; i < whitePkgNames.length; i++) {
                        if (whitePkgNames[i].equalsIgnoreCase(sbn.getPackageName())) {
                            isFilter = true;
                            break;
                        }
                    }

                    if (!isFilter) {
                        filteredNotifications.add(sbn);
                    }

                } catch (Exception ignored) {
                }
            }
        }
    }

    private void cleanNotifications(final StatusBarNotification[] notifications) {
        // Queued on ExecutorHelper. The whole pass holds the list's lock: it collects clearable,
        // non-system notifications outside the whitelist, cancels each one, then merges them with
        // every stored row.
        ExecutorHelper.scheduleInQueue(new Runnable() {
            @Override
            public void run() {
                synchronized (notificationItems) {
                    // Matching is exact and case-sensitive through contains, unlike
                    // filterNotification. An empty stored value splits into one empty name, which
                    // matches no real package.
                    List<String> clearWhitePkg = Arrays.asList(kvStore.decodeString("notification_white_key", "").split(","));
                    NotificationItemDao notificationDao = ApplicationEX.getInstance().getDaoSession().getNotificationItemDao();
                    itemsToDelete = new ArrayList<>();
                    if (notifications != null) {
                        for (StatusBarNotification sbn : notifications) {
                            try {
                                if ("android".equalsIgnoreCase(sbn.getPackageName())) continue;
                                if (sbn.isClearable() && sbn.getPackageName() != null && !clearWhitePkg.contains(sbn.getPackageName())) {
                                    NotificationItem item = toNotificationItem(sbn);
                                    // Notifications that toNotificationItem rejects for having no
                                    // text are neither recorded nor cancelled.
                                    if (item != null) {
                                        itemsToDelete.add(item);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    for (NotificationItem item : itemsToDelete) {
                        // The version test matches deleteNotification's own test, so the right
                        // identifying arguments are always the ones filled in.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            deleteNotification(item.getPackageName(), item.getTag(), item.getNotificationId(), null);
                        } else {
                            deleteNotification(null, null, 0, item.getKey());
                        }

                    }

                    // Stored rows are read only to seed an empty in-memory list; saveNotifications
                    // ignores them otherwise.
                    saveNotifications(notificationDao.loadAll());
                }
            }
        });


    }

    // Takes title and text from the extras. When both are empty it falls back to texts read from
    // the custom view, and then the ticker text fills an empty text. It returns null when both are
    // still empty, and otherwise builds the item and hands its content intent to
    // PendingIntentCache.
    private NotificationItem toNotificationItem(StatusBarNotification sbn) {
        String title = sbn.getNotification().extras.getString(Notification.EXTRA_TITLE);
        String text = sbn.getNotification().extras.getString(Notification.EXTRA_TEXT);
        List<String> list = null;
        if ((title == null || "".equals(title)) && (text == null || "".equals(text))) {
            list = getCustomTexts(sbn.getNotification());
        }
        // The first non-empty custom text becomes the title and the next one the text. For
        // example, ["", "Alice", "Hi", "9:30 AM"] gives title "Alice" and text "Hi".
        if (list != null && list.size() > 0) {
            for (String s : list) {
                if (s == null || s.length() <= 0 || TextUtils.isEmpty(s)) {
                    continue;
                }
                if (title == null || "".equals(title)) {
                    title = s;
                } else {
                    text = s;
                    break;
                }
            }
        }

        if (title != null && (text == null || "".equals(text)) && sbn.getNotification().tickerText != null) {
            // Falls back to the ticker text when there is one.
            text = String.valueOf(sbn.getNotification().tickerText);
        }
        if ((title == null || "".equals(title)) && (text == null || "".equals(text))) {
            return null;
        }
        NotificationItem item = new NotificationItem();


        // sbn.getKey exists only from API 20; earlier items keep a null key, which getKey reports
        // as "".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            item.setKey(sbn.getKey());
        }
        item.setNotificationId(sbn.getId());
        item.setPackageName(sbn.getPackageName());
        item.setPostTime(sbn.getPostTime());
        item.setNotificationContent(text);
        item.setNotificationTitle(title);
        item.setTag(sbn.getTag());

        // The nested info repeats id, package and post time; it is what gets stored as JSON by the
        // entity's converter.
        MyNotificationInfo notificationInfo = new MyNotificationInfo();
        notificationInfo.setId(sbn.getId());
        notificationInfo.setPkg(sbn.getPackageName());
        notificationInfo.setPostTime(sbn.getPostTime());
        item.setNotification(notificationInfo);
        PendingIntentCache.putPendingIntent(item, sbn.getNotification().contentIntent);


        try {
            // Formats the post time as a 24-hour "HH:mm" string, so a notification posted at 2:05
            // pm shows "14:05". A failure leaves time null, which the getter reports as "".
            item.setTime(DateFormat.format("HH:mm", new Date(sbn.getPostTime())).toString());
        } catch (Exception ignored) {
        }
        return item;
    }

    // Reads the texts set on the content view by reflecting over its RemoteViews actions
    public static List<String> getCustomTexts(Notification notification) {
        RemoteViews views = notification.contentView;
        if (views == null) return null;
        List<String> texts = new ArrayList<>();
        Field field;

        try {
            // Reads the private mActions list by reflection. Any failure, such as a missing field,
            // lands in the catch and returns null, which the caller treats as no texts.
            field = views.getClass().getDeclaredField("mActions");
            field.setAccessible(true);

            ArrayList<Parcelable> actions = (ArrayList<Parcelable>) field.get(views);

            for (Parcelable p : actions) {
                Parcel parcel = Parcel.obtain();
                p.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);

                // Each action is flattened to a parcel and read from its start. Only actions whose
                // leading int is 2 are used; after skipping one int the method name follows, and
                // for setText or setTime one more int is skipped before the value.
                int tag = parcel.readInt();
                if (tag != 2) continue;
                parcel.readInt();
                String methodName = parcel.readString();
                if (methodName == null) continue;
                else if (methodName.equals("setText")) {
                    parcel.readInt();
                    String t = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel).toString().trim();
                    texts.add(t);
                } else if (methodName.equals("setTime")) {
                    parcel.readInt();

                    SimpleDateFormat dt = new SimpleDateFormat("h:mm a");
                    // The value is epoch milliseconds shown as "h:mm a"; for example, 21:30 local
                    // time becomes "9:30 PM".
                    String t = dt.format(new Date(parcel.readLong()));
                    texts.add(t);
                }
                parcel.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return texts;
    }

    private void saveNotifications(List<NotificationItem> notificationCached) {
        try {
            // There are three cases. When both lists are empty, the new items become the list and
            // are saved. When only memory is empty, stored rows seed it and the new items are
            // merged in. Otherwise the new items are merged into the in-memory list.
            if (notificationCached.size() == 0 && notificationItems.size() == 0) {
                notificationItems.addAll(itemsToDelete);
                removeInvalidItems(notificationItems);
                needsSave = true;
            } else {
                if (notificationCached.size() > 0 && notificationItems.size() == 0) {
                    notificationItems.addAll(notificationCached);
                    removeInvalidItems(notificationItems);
                    // With no new items nothing changed, so nothing is rewritten and no completion
                    // broadcast is sent.
                    if (itemsToDelete.size() == 0) {
                        needsSave = false;
                    } else {
                        mergeNotifications(notificationItems, itemsToDelete);
                    }
                } else {
                    removeInvalidItems(notificationItems);
                    mergeNotifications(notificationItems, itemsToDelete);
                }
            }
            if (notificationItems.size() > 0) {
                // Sorts in place, newest first, before any save.
                Collections.sort(notificationItems, timeComparator);

                // A copy is saved, so the database write works on a snapshot of the list as sorted
                // here.
                ArrayList<NotificationItem> notificationClean = new ArrayList<>(notificationItems);
                if (needsSave) {
                    ApplicationEX.getInstance().getDaoSession().getNotificationItemDao().saveInTx(notificationClean);
                    sendBroadcast(new Intent("com.clean.junk.cleaner.fast.master.ACTION_GET_NOTIFICATION_COMPLETE"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeInvalidItems(List<NotificationItem> list) {
        Iterator<NotificationItem> iterator = list.iterator();
        while (iterator.hasNext()) {
            NotificationItem item = iterator.next();
            if (item.getPackageName() == null) {
                iterator.remove();
            }
        }
    }

    // First drops source items that match a dest item by package, id and post time. If any remain,
    // it removes dest items with the same package and id, then appends the source. For example, a
    // stored (pkg, 7, t=100) is replaced by a new (pkg, 7, t=200), in memory and in the database.
    // needsSave ends true only when something was added.
    private void mergeNotifications(List<NotificationItem> dest, List<NotificationItem> source) {
        needsSave = false;
        Iterator<NotificationItem> iterator = source.iterator();
        while (iterator.hasNext()) {
            NotificationItem item = iterator.next();
            for (NotificationItem itemClean : dest) {
                // Matching on package, id and post time removes source items already recorded,
                // which shrinks itemsToDelete itself.
                if (item.getPackageName().equals(itemClean.getPackageName())
                        && item.getNotificationId() == itemClean.getNotificationId()
                        && item.getPostTime() == itemClean.getPostTime()) {

                    iterator.remove();
                    break;
                }
            }
        }

        if (source.size() > 0) {
            Iterator<NotificationItem> iterator2 = dest.iterator();
            while (iterator2.hasNext()) {
                NotificationItem item = iterator2.next();
                for (NotificationItem itemClean : source) {
                    if (item.getPackageName().equals(itemClean.getPackageName()) && item.getNotificationId() == itemClean.getNotificationId()) {
                        iterator2.remove();
                        // Only items that came from the database carry an id; new ones are only
                        // dropped from memory.
                        if (item.getId() != null) ApplicationEX.getInstance().getDaoSession().getNotificationItemDao().delete(item);
                        break;
                    }
                }
            }
            // New items go on the end; saveNotifications re-sorts afterwards.
            dest.addAll(source);
            needsSave = true;
        }

    }

    // Orders by post time, descending, so 200 sorts before 100; Long.compare avoids the overflow
    // that subtracting longs could cause.
    Comparator<NotificationItem> timeComparator = new Comparator<NotificationItem>() {
        @Override
        public int compare(NotificationItem o1, NotificationItem o2) {
            return Long.compare(o2.getPostTime(), o1.getPostTime());
        }
    };
}
