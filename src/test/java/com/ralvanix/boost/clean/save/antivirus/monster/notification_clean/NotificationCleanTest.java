/*
 * Drives the notification cleaner through its screens and its listener service under Robolectric.
 * setUp resets statics, reopens the database through ApplicationEX.initDatabase and installs three
 * apps. grantAccess and connectService stand in for the system enabling and binding
 * NotificationMonitorService, and post adds a notification to the shadow's active set, then calls
 * onNotificationPosted with that same StatusBarNotification. The service's work runs on a serial
 * queue, so each step that changes state is followed by settle, which alternates idling the main
 * looper with waiting on a latch queued behind that work. Outcomes are read from the listener's
 * active ids, the NotificationItem table, the RecyclerView texts and summary notification 1349.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.notification_clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.clean.junk.cleaner.fast.master.R;
import com.cyvolia.app.greendao.NotificationItemDao;
import com.cyvolia.app.greendao.OpenHelperProvider;
import com.ralvanix.boost.clean.save.antivirus.monster.AppHost;
import com.ralvanix.boost.clean.save.antivirus.monster.ApplicationEX;
import com.ralvanix.boost.clean.save.antivirus.monster.app.thread.ExecutorHelper;
import com.ralvanix.boost.clean.save.antivirus.monster.main.TTMainActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.cache.PendingIntentCache;
import com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.dialog.NotificationPermissionDialog;
import com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.manager.NotificationDbHelper;
import com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.manager.QuietNotificationManager;
import com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.model.NotificationItem;
import com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.service.NotificationMonitorService;
import com.ralvanix.boost.clean.save.antivirus.monster.result.TTResultActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.service.MainService;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.AutoUtil;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The notification cleaner under Robolectric. The host plays the system's part: notification access is a
 * Settings.Secure value, the listener service is built and connected as the system binds it, and a posted
 * notification is added to the active ones before onNotificationPosted is called.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationCleanTest {
    /**
     * NEWS and SHOP are caught by default in the tests below, while CHAT is the app seeded as
     * kept.
     */
    private static final String NEWS = "com.example.news";
    private static final String CHAT = "com.whatsapp"; // on QuietWhitelist
    private static final String SHOP = "com.example.shop";

    private Application app;
    /**
     * Built by connectService; post, activeIds and the repost test all go through this one
     * instance, so connectService must run before them.
     */
    private NotificationMonitorService service;

    @Before
    public void setUp() throws Exception {
        AppHost.pauseFrames();
        app = RuntimeEnvironment.getApplication();
        // Each test stands for a fresh process: drop what the last test's application left in statics and
        // open this application's own database, as its onCreate does in a new process.
        setStatic(OpenHelperProvider.class, "instance", null);
        // The provider is nulled first and then the private initDatabase is invoked, so the DAO
        // session used by dao() is opened fresh for this test.
        Method initDatabase = ApplicationEX.class.getDeclaredMethod("initDatabase");
        initDatabase.setAccessible(true);
        initDatabase.invoke(app);
        // These singletons are dropped after the database is reopened, so the next time they are
        // used they are built again inside this test.
        setStatic(NotificationDbHelper.class, "instance", null);
        setStatic(QuietNotificationManager.class, "instance", null);
        // The in-memory item list and the PendingIntent cache are static, and would carry rows
        // from the last test into this one.
        NotificationMonitorService.notificationItems.clear();
        PendingIntentCache.pendingIntents.clear();
        // Nulled so the app list is not reused from an earlier test; the sort test assigns its own
        // list instead.
        MainService.installedPackages = null;
        AppHost.installApp(NEWS, "News");
        AppHost.installApp(CHAT, "Chat");
        AppHost.installApp(SHOP, "Shop");
    }

    /** Job: post, list newest first with the summary, a tap, clean, result. */
    @Test
    public void capturedNotificationsAreListedTappedAndCleaned() throws Exception {
        grantAccess();
        Activity splash = AppHost.launchApp();
        // 11.5 s of looper time takes the splash through to starting the main screen, which
        // openStarted then builds.
        AppHost.idle(11500);
        Activity main = AppHost.openStarted(splash);
        assertEquals(TTMainActivity.class, main.getClass());
        // The listener connects after the main screen exists and before any post, as the system
        // binds it once access is on.
        connectService();

        main.findViewById(R.id.main_notification_layout).performClick();
        Activity list = AppHost.openStarted(main);
        assertEquals(TTCleanNotificationActivity.class, list.getClass());

        long now = System.currentTimeMillis();
        // Ids 1 and 2 are two minutes and one minute old and ordinary; id 3 is ongoing and must
        // stay in the shade.
        post(NEWS, 1, now - 120000, "Old headline", "first", false);
        post(NEWS, 2, now - 60000, "New headline", "second", false);
        post(NEWS, 3, now, "Radio", "playing", true);
        // Only the ongoing id 3 is still active; 1 and 2 were caught and removed.
        assertEquals(Arrays.asList(3), activeIds());
        String rows = rows(list);
        // Newest first: the headline from one minute ago must come before the one from two minutes
        // ago.
        assertTrue(rows, rows.indexOf("New headline") >= 0 && rows.indexOf("New headline") < rows.indexOf("Old headline"));
        assertFalse(rows, rows.contains("Radio"));
        // The summary notification counts the two caught items.
        assertEquals("2 junk notifications blocked", summaryTitle());
        AppHost.saveScreen(list, "notif-1-list");

        // A tap fires the notification's own intent and removes the row.
        ((RecyclerView) list.findViewById(R.id.rv_list)).getChildAt(0).performClick();
        settle();
        Intent fired = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse(NEWS + "://2"), fired.getData());
        rows = rows(list);
        assertFalse(rows, rows.contains("New headline"));
        assertTrue(rows, rows.contains("Old headline"));
        // The tapped item leaves the table as well as the list, and the summary count drops from 2
        // to 1 to match.
        assertEquals(1, dao().count());
        assertEquals("1 junk notifications blocked", summaryTitle());

        list.findViewById(R.id.btn_clean).performClick();
        Activity result = AppHost.openStarted(list);
        assertEquals(TTResultActivity.class, result.getClass());
        // Type 4 is the notification result, and the one item still listed is passed as the string
        // "1".
        assertEquals(4, result.getIntent().getIntExtra("result_type", 0));
        assertEquals("1", result.getIntent().getStringExtra("result_value"));
        // 1.1 s of looper time for the clean, then settle for the queued delete; after that the
        // table, the static list and the summary are all empty.
        AppHost.idle(1100);
        settle();
        assertEquals(0, dao().count());
        assertTrue(NotificationMonitorService.notificationItems.isEmpty());
        assertNull(notificationManager().getNotification(1349));
        AppHost.saveScreen(result, "notif-2-result");
    }

    /** Unchecked apps in the settings screen are left alone; with every app checked all are caught. */
    @Test
    public void settingsWhitelistDecidesWhatIsCaught() throws Exception {
        grantAccess();
        connectService();
        Activity list = openListFromTile();
        // btn_right starts the settings screen; openSettings builds it from that started intent.
        list.findViewById(R.id.btn_right).performClick();
        ActivityController<TTNotificationSettingActivity> settings = openSettings(list);
        // First visit: seeded from QuietWhitelist, so Chat sits unchecked below the divider.
        String names = rows(settings.get());
        // Unchecked apps are listed below the checked ones, so Chat, seeded as kept, comes after
        // both News and Shop.
        assertTrue(names, names.indexOf("News") < names.indexOf("Chat") && names.indexOf("Shop") < names.indexOf("Chat"));

        // Clicking News's box unchecks it, which adds NEWS to the comma-joined whitelist next to
        // CHAT.
        clickRowBox(settings.get(), "News");
        List<String> white = Arrays.asList(MMKV.defaultMMKV().decodeString("notification_white_key", "").split(","));
        assertTrue(white.toString(), white.contains(NEWS) && white.contains(CHAT));
        // SHOP stays checked, so it is not on the list, and no literal "null" entry may appear.
        assertFalse(white.toString(), white.contains(SHOP) || white.contains("null"));
        AppHost.idle(500);
        AppHost.saveScreen(settings.get(), "notif-3-settings");
        // Settings is closed before posting; settle lets whatever it queued on leaving run first.
        settings.pause().stop().destroy();
        settle();

        long now = System.currentTimeMillis();
        post(NEWS, 1, now, "News", "kept", false);
        post(CHAT, 2, now, "Chat", "kept", false);
        post(SHOP, 3, now, "Shop", "caught", false);
        // NEWS and CHAT stay active because they are whitelisted; only SHOP's id 3 is removed and
        // stored.
        assertEquals(Arrays.asList(1, 2), activeIds());
        assertEquals(1, dao().count());

        // Checking every app leaves no whitelist: the next pass catches the rest.
        list.findViewById(R.id.btn_right).performClick();
        settings = openSettings(list);
        // The all-apps switch checks every row, and the stored value becomes the marker
        // "no_notification" rather than an empty string.
        settings.get().findViewById(R.id.notification_set_switch).performClick();
        assertEquals("no_notification", MMKV.defaultMMKV().decodeString("notification_white_key", ""));
        settings.pause().stop().destroy();
        settle();
        // Leaving settings this time catches the notifications still active: ids 1 and 2 go,
        // bringing the table to 3 rows.
        assertEquals(new ArrayList<Integer>(), activeIds());
        assertEquals(3, dao().count());
    }

    /** A repost under the same id replaces the stored item; a title without text stores no "null". */
    @Test
    public void repostWithSameIdReplacesTheStoredItem() throws Exception {
        grantAccess();
        connectService();
        long now = System.currentTimeMillis();
        // Same package and id 7, posted one minute apart; the second has a title but no text.
        post(NEWS, 7, now - 60000, "Score", "1-0", false);
        post(NEWS, 7, now, "Score", null, false);

        List<NotificationItem> stored = dao().loadAll();
        assertEquals(1, stored.size());
        // The stored row carries the later post time, so the repost replaced the first item rather
        // than sitting beside it.
        assertEquals(now, stored.get(0).getPostTime());
        // An absent text is stored as "" and not as the string "null".
        assertEquals("", stored.get(0).getNotificationContent());

        // Two more under that id with other tags, caught in one pass, both take its place.
        ShadowNotificationListenerService listener = Shadow.extract(service);
        for (String tag : new String[] {"a", "b"}) {
            Notification n = new Notification.Builder(app, "test").setSmallIcon(android.R.drawable.sym_def_app_icon)
                    .setContentTitle("Score").setContentText("2-0 " + tag).build();
            // Same package and id 7 but tags "a" and "b", so each has its own key, posted one
            // second after the last post.
            listener.addActiveNotification(new StatusBarNotification(NEWS, NEWS, 7, tag, 0, 0, n, Process.myUserHandle(), null, now + 1000));
        }
        // Called with null; the test then expects both tagged notifications to be caught, which
        // the count below checks.
        service.onNotificationPosted(null);
        settle();
        // The two tagged items take the place of the untagged id-7 row, leaving two rows.
        assertEquals(2, dao().count());

        // After a restart the list reads the database.
        NotificationMonitorService.notificationItems.clear();
        String rows = rows(openListFromTile());
        assertTrue(rows, rows.contains("2-0 a") && rows.contains("2-0 b"));
        assertFalse(rows, rows.contains("1-0") || rows.contains("null"));
    }

    /** Settings rows go by name with spaces left out, whatever order the apps come in. */
    @Test
    public void settingsRowsSortByNameWithoutSpaces() throws Exception {
        // box2 is listed before box1, so the order checked below must come from the settings
        // screen itself, not from this list.
        MainService.installedPackages = Arrays.asList(AppHost.installApp("com.example.box2", "PhotoBox"),
                AppHost.installApp("com.example.box1", "Photo box"));
        String names = rows(Robolectric.buildActivity(TTNotificationSettingActivity.class).setup().get());
        assertTrue(names, names.contains("PhotoBox") && names.indexOf("Photo box") < names.indexOf("PhotoBox"));
    }

    /** The overlay guide tapped away, then dismissed once more by a cleanup call. */
    @Test
    public void permissionGuideDismissedTwice() {
        NotificationPermissionDialog guide = new NotificationPermissionDialog(Robolectric.buildActivity(Activity.class).setup().get());
        guide.show();
        // A tap on the root layout closes the guide.
        guide.findViewById(R.id.root_layout).performClick();
        assertFalse(guide.isShowing());
        // A second dismiss on a guide that is already hidden must return without throwing.
        guide.dismiss();
    }

    /** Without access: AutoUtil type 3 opens the listener settings with the hint; with access back: the list. */
    @Test
    public void permissionScreenSendsToSettingsThenToTheList() throws Exception {
        // Overlay allowed but listener access not granted, so the tile leads to the permission
        // screen instead of the list.
        ShadowSettings.setCanDrawOverlays(true);
        Activity main = Robolectric.buildActivity(TTMainActivity.class).setup().get();
        main.findViewById(R.id.main_notification_layout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<TTNotificationPermissionActivity> perm =
                Robolectric.buildActivity(TTNotificationPermissionActivity.class, intent).setup();
        assertTrue(intent.hasExtra("px"));
        // The reveal runs on a java.util.Timer, so real time has to pass with the clock.
        for (int t = 0; t < 3000; t += 16) {
            Thread.sleep(16);
            AppHost.idle(16);
        }
        AppHost.saveScreen(perm.get(), "notif-4-permission");
        // Opening the permission screen has already put the kept chat app into the whitelist.
        assertTrue(MMKV.defaultMMKV().decodeString("notification_white_key", "").contains(CHAT));

        // The button both starts AutoUtil with action type 3 and shows the permission guide
        // dialog.
        perm.get().findViewById(R.id.btn_clean).performClick();
        Intent toAuto = shadowOf(perm.get()).getNextStartedActivity();
        assertEquals(AutoUtil.class.getName(), toAuto.getComponent().getClassName());
        assertEquals(3, toAuto.getIntExtra(AutoUtil.EXTRA_ACTION_TYPE, 0));
        assertTrue(ShadowDialog.getLatestDialog() instanceof NotificationPermissionDialog);
        ActivityController<AutoUtil> auto = Robolectric.buildActivity(AutoUtil.class, toAuto).setup();
        // AutoUtil with type 3 forwards to the notification listener settings.
        Intent toSettings = shadowOf(auto.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, toSettings.getAction());

        // The user turns access on; the watcher brings the app back.
        grantAccess();
        Intent back = null;
        // Polls for up to 500 × 10 ms = 5 s, because the watcher that starts AutoUtil again runs
        // on another thread once access is granted.
        for (int i = 0; i < 500 && back == null; i++) {
            Thread.sleep(10);
            back = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(back);
        assertEquals(AutoUtil.class.getName(), back.getComponent().getClassName());
        // Settings returning RESULT_CANCELED still makes AutoUtil finish.
        shadowOf(auto.get()).receiveResult(toSettings, Activity.RESULT_CANCELED, null);
        assertTrue(auto.get().isFinishing());

        // Pause then resume stands for returning to the permission screen; with access now on, it
        // opens the list with EXTRA_REFRESH 1 and finishes.
        perm.pause().resume();
        Intent toList = shadowOf(perm.get()).getNextStartedActivity();
        assertEquals(TTCleanNotificationActivity.class.getName(), toList.getComponent().getClassName());
        assertEquals(1, toList.getIntExtra(TTCleanNotificationActivity.EXTRA_REFRESH, 0));
        assertTrue(perm.get().isFinishing());
    }

    // ---- the host's part ----

    private void grantAccess() {
        // Access is the listener's flattened component name stored under
        // enabled_notification_listeners.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationMonitorService.class).flattenToString());
    }

    /** The system binds the listener once access is granted. */
    private void connectService() {
        // Only create() is run; the system's bind is stood in for by calling onListenerConnected
        // directly.
        service = Robolectric.buildService(NotificationMonitorService.class).create().get();
        service.onListenerConnected();
    }

    /** The system adds the notification to the active ones and tells the listener; then the queued pass runs. */
    private void post(String pkg, int id, long when, String title, String text, boolean ongoing) throws Exception {
        Notification.Builder builder = new Notification.Builder(app, "test")
                .setSmallIcon(android.R.drawable.sym_def_app_icon).setContentTitle(title).setWhen(when)
                .setOngoing(ongoing).setContentIntent(PendingIntent.getActivity(app, id,
                        new Intent(Intent.ACTION_VIEW, Uri.parse(pkg + "://" + id)), PendingIntent.FLAG_IMMUTABLE));
        // A null text leaves content text unset, which the repost test uses to check how an absent
        // text is stored.
        if (text != null) {
            builder.setContentText(text);
        }
        // addActiveNotification returns the key, and the loop finds the matching
        // StatusBarNotification so the listener gets the instance that is in the active set.
        String key = ((ShadowNotificationListenerService) Shadow.extract(service))
                .addActiveNotification(pkg, id, builder.build());
        for (StatusBarNotification sbn : service.getActiveNotifications()) {
            if (sbn.getKey().equals(key)) {
                service.onNotificationPosted(sbn);
            }
        }
        settle();
    }

    /** Lets the main looper and the service's serial queue run until both are idle. */
    private static void settle() throws InterruptedException {
        // Three rounds, since work on one side can queue more on the other; the latch counts down
        // only after the queued work ahead of it, and the 10 s wait fails the test if the queue
        // stalls.
        for (int round = 0; round < 3; round++) {
            AppHost.idle(50);
            CountDownLatch drained = new CountDownLatch(1);
            ExecutorHelper.scheduleInQueue(drained::countDown);
            assertTrue(drained.await(10, TimeUnit.SECONDS));
        }
        // A last idle runs main-looper work posted by the final queue round.
        AppHost.idle(50);
    }

    /**
     * Ids still active in the listener; caught notifications are no longer among them.
     */
    private List<Integer> activeIds() {
        List<Integer> ids = new ArrayList<>();
        for (StatusBarNotification sbn : service.getActiveNotifications()) {
            ids.add(sbn.getId());
        }
        return ids;
    }

    private Activity openListFromTile() throws Exception {
        Activity main = Robolectric.buildActivity(TTMainActivity.class).setup().get();
        main.findViewById(R.id.main_notification_layout).performClick();
        Activity list = AppHost.openStarted(main);
        assertEquals(TTCleanNotificationActivity.class, list.getClass());
        return list;
    }

    /** Opens the settings screen the list started and waits for its app list, loaded on a worker thread. */
    private ActivityController<TTNotificationSettingActivity> openSettings(Activity list) throws Exception {
        Intent intent = shadowOf(list).getNextStartedActivity();
        ActivityController<TTNotificationSettingActivity> settings =
                Robolectric.buildActivity(TTNotificationSettingActivity.class, intent).setup();
        RecyclerView rv = settings.get().findViewById(R.id.rv_list);
        // Up to 500 rounds of a 10 ms sleep plus 16 ms of looper time, until the worker thread's
        // list arrives and the RecyclerView has children.
        for (int i = 0; i < 500 && rv.getChildCount() == 0; i++) {
            Thread.sleep(10);
            AppHost.idle(16);
        }
        return settings;
    }

    private static void clickRowBox(Activity settings, String appName) {
        RecyclerView rv = settings.findViewById(R.id.rv_list);
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Rows with no tv_title, such as the divider, are skipped.
            TextView title = rv.getChildAt(i).findViewById(R.id.tv_title);
            if (title != null && appName.contentEquals(title.getText())) {
                rv.getChildAt(i).findViewById(R.id.iv_click).performClick();
                AppHost.idle(50);
                return;
            }
        }
        // Fails when no row has that name, instead of letting the test go on without a click.
        throw new AssertionError("no row " + appName);
    }

    private static String rows(Activity activity) {
        // Idles first so pending adapter updates are laid out before the texts are read.
        AppHost.idle(50);
        return AppHost.texts(activity.findViewById(R.id.rv_list));
    }

    private String summaryTitle() {
        Notification n = notificationManager().getNotification(1349);
        assertNotNull(n);
        // The summary uses a custom content view; applying it into a throwaway parent is how its
        // title text is read.
        View view = n.contentView.apply(app, new FrameLayout(app));
        return ((TextView) view.findViewById(R.id.tv_title)).getText().toString();
    }

    private org.robolectric.shadows.ShadowNotificationManager notificationManager() {
        return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));
    }

    private static NotificationItemDao dao() {
        // Goes through the application's current DAO session, the one reopened in setUp.
        return ApplicationEX.getInstance().getDaoSession().getNotificationItemDao();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
