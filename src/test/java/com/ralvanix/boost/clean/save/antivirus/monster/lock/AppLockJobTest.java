/*
 * Runs app lock end to end in Robolectric. It picks apps from the main tile, creates a gesture or
 * PIN and sets the security question. It then grants usage access and overlay permission through
 * AutoUtil's settings round trips and fakes usage events so AppLockMonitor adds its overlay window
 * over a locked app. The monitor and PermissionHelper poll on real threads, so waitFor alternates
 * one frame of main-looper idle with short sleeps. Singletons survive between Robolectric tests,
 * so endProcess stops the poller and clears them before and after each test. Screens are opened by
 * launch, which builds each activity from the intent its predecessor started, and gestures are
 * replayed as MotionEvents through dot centres.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.AppHost;
import com.ralvanix.boost.clean.save.antivirus.monster.app.monitor.ScreenMonitor;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.activity.AppLockActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.activity.CreateLockAcitity;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.activity.LockActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.activity.LockMainActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.activity.LockQuestionActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.activity.LockSetActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.c.AccessPermissionDialog;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.e.AppLockMonitor;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.overlay.AppLockView;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.permission.PermissionHelper;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.widget.GestureLockLayout;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.widget.KeyBackCostraintLayout;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.widget.PasswordKeyBord;
import com.ralvanix.boost.clean.save.antivirus.monster.main.TTMainActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.AutoUtil;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.MmkvPrefs;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * App lock: setting the secret from the main screen's tile, the overlay over a locked app that the usage
 * events bring to the front, its tries and lockout, PIN creation, and recovery by the security question.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp")
public class AppLockJobTest {
    private static final String CHAT = "com.example.chatmate";
    private static final String PHOTOS = "com.example.photobox";
    /**
     * Dot indices on the gesture grid, stored as "[0, 1, 2, 5]" once confirmed. WRONG shares only
     * its first dot with SECRET.
     */
    private static final int[] SECRET = {0, 1, 2, 5};
    private static final int[] WRONG = {0, 3, 6, 7};

    private Application app;

    @Before
    public void setUp() throws Exception {
        AppHost.pauseFrames();
        // Cleanup runs before the test too, so statics left by an earlier test are gone even if
        // that test's teardown never ran.
        endProcess();
        app = RuntimeEnvironment.getApplication();
        // The host allows every app-op unless told; on a device usage access starts at its default, not granted.
        setUsageAccess(AppOpsManager.MODE_DEFAULT);
    }

    @After
    public void tearDown() {
        // Stopping the poller here keeps its thread from acting during the next test.
        endProcess();
    }

    /** The job: secret, question and apps set from the tile, then a locked app in front is covered until unlocked. */
    @Test
    public void gestureLockCoversLockedAppUntilUnlocked() throws Exception {
        AppHost.installLauncherApp(CHAT, "Chat Mate");
        AppHost.installLauncherApp(PHOTOS, "Photo Box");
        Activity splash = AppHost.launchApp();
        // The splash gets 11.5 s of looper time before the main screen it started is opened.
        AppHost.idle(11500);
        Activity main = launch(splash, TTMainActivity.class).get();

        main.findViewById(R.id.main_lock_layout).performClick();
        LockMainActivity choose = launch(main, LockMainActivity.class).get();
        ListView list = choose.findViewById(R.id.listview);
        // The list gets its adapter only once loading finishes, so the test polls instead of
        // idling a fixed time.
        waitFor("app list", () -> list.getAdapter() != null);
        AppHost.idle(100);
        tickRow(list, CHAT);
        tickRow(list, PHOTOS);
        TextView lockButton = choose.findViewById(R.id.btn_lock);
        // After both ticks the button shows the count 2.
        assertEquals(choose.getString(R.string.lock_count, 2), lockButton.getText().toString());
        lockButton.performClick();

        CreateLockAcitity create = launch(choose, CreateLockAcitity.class).get();
        GestureLockLayout grid = create.findViewById(R.id.gesture_lock);
        // The first stroke only asks for confirmation, and the title switches to say so. Nothing
        // is stored until the second matching stroke.
        draw(grid, SECRET);
        assertEquals(create.getString(R.string.confirm_password),
                ((TextView) create.findViewById(R.id.tv_lock_title)).getText().toString());
        AppHost.saveScreen(create, "lock-1-create");
        draw(grid, SECRET);
        assertEquals("[0, 1, 2, 5]", AppLockMonitor.getGesturePassword());

        LockQuestionActivity question = launch(create, LockQuestionActivity.class).get();
        question.findViewById(R.id.question_chose_layout).performClick();
        // Picking the second question is what stores 2 under key_question.
        question.findViewById(R.id.question_two).performClick();
        ((EditText) question.findViewById(R.id.question_answer)).setText("blue");
        question.findViewById(R.id.question_btn).performClick();
        assertEquals(2, MmkvPrefs.getInt("key_question", 0));
        assertEquals("blue", MmkvPrefs.getString("key_answer", null));
        // Saving the question finishes the app chooser further back in the stack.
        assertTrue(choose.isFinishing());

        // The permission dialog's buttons open the settings through AutoUtil; the user grants there.
        ActivityController<AppLockActivity> lockList = launch(question, AppLockActivity.class);
        AppLockActivity manage = lockList.get();
        waitFor("managed list", () -> ((android.support.v7.widget.RecyclerView) manage.findViewById(R.id.app_lock_lv))
                .getAdapter() != null);
        assertEquals("2", ((TextView) manage.findViewById(R.id.lock_app_count)).getText().toString());
        Dialog permissions = ShadowDialog.getLatestDialog();
        permissions.findViewById(R.id.btn_usage).performClick();
        // The usage button starts AutoUtil with action type 4. This intent is used up here, so
        // awaitReturnFromSettings then finds the later start.
        assertEquals(4, launchIntent(manage, AutoUtil.class).getIntExtra(AutoUtil.EXTRA_ACTION_TYPE, 0));
        // Access is granted only after the click, as a user would in settings. PermissionHelper's
        // poller is what notices it.
        grantUsageAccess();
        awaitReturnFromSettings(manage, 4);
        permissions.findViewById(R.id.btn_overlay).performClick();
        // The overlay button uses action type 2.
        assertEquals(2, launchIntent(manage, AutoUtil.class).getIntExtra(AutoUtil.EXTRA_ACTION_TYPE, 0));
        ShadowSettings.setCanDrawOverlays(true);
        awaitReturnFromSettings(manage, 2);
        // Pausing and resuming makes the screen check permissions again. Both are granted, so the
        // permission dialog closes and the success dialog replaces it.
        lockList.pause().resume();
        assertFalse(permissions.isShowing());
        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(success.isShowing());
        success.findViewById(R.id.btn_confirm).performClick();
        assertFalse(success.isShowing());
        // "Show pattern" switched off in the settings
        manage.findViewById(R.id.btn_right).performClick();
        // LockSetActivity is reached through manage's right button. A single tap on the visible
        // row changes the setting.
        launch(manage, LockSetActivity.class).get().findViewById(R.id.lock_set_visible_layout).performClick();

        // The usage event is stamped now so it falls inside the monitor's look-back.
        foreground(CHAT);
        View overlay = waitForOverlay();
        AppHost.idle(100);
        AppHost.saveView(overlay, "lock-2-overlay");
        assertEquals("Chat Mate", text(overlay, R.id.tv_app_name));
        GestureLockLayout overlayGrid = overlay.findViewById(R.id.gesture_lock);
        assertEquals(View.VISIBLE, overlayGrid.getVisibility());
        // With the pattern hidden, a stroke still in progress leaves the grid's picture unchanged.
        assertFalse(strokeShows(overlayGrid, WRONG));
        draw(overlayGrid, WRONG);
        // One wrong gesture leaves 2 tries, so three are allowed before lockout.
        assertEquals(app.getString(R.string.remin_times, 2), text(overlay, R.id.tv_count_down));
        draw(overlayGrid, SECRET);
        // The correct gesture removes the overlay window.
        assertNull(overlay());

        // The screen-off switch (on by default) locks the last locked app again; Back goes home.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // One 16 ms frame lets the screen-off broadcast be delivered.
        AppHost.idle(16);
        overlay = overlay();
        assertNotNull(overlay);
        // Back is sent as a down and up pair; the overlay closes only after both. The test then
        // expects a start with the HOME category.
        overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(overlay());
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    /** Creation rules: a short gesture is refused, a PIN confirmed with other digits stores nothing. */
    @Test
    public void creationRefusesShortGestureAndMismatchedPin() throws Exception {
        AppHost.installLauncherApp("com.whatsapp", "Whats");
        AppHost.installLauncherApp(CHAT, "Chat Mate");
        // A saved choice with an unticked default app sorted before the ticked one: every ticked row counts.
        MmkvPrefs.setString("lock_list", CHAT);
        Activity main = Robolectric.buildActivity(TTMainActivity.class).setup().get();
        main.findViewById(R.id.main_lock_layout).performClick();
        LockMainActivity choose = launch(main, LockMainActivity.class).get();
        ListView list = choose.findViewById(R.id.listview);
        waitFor("app list", () -> list.getAdapter() != null);
        TextView lockButton = choose.findViewById(R.id.btn_lock);
        // Only the saved app is ticked, so the count is 1 even though another app sorts first.
        assertEquals(choose.getString(R.string.lock_count, 1), lockButton.getText().toString());
        lockButton.performClick();

        CreateLockAcitity create = launch(choose, CreateLockAcitity.class).get();
        TextView title = create.findViewById(R.id.tv_lock_title);
        // Three dots are fewer than the minimum of 4 named in the toast.
        draw((GestureLockLayout) create.findViewById(R.id.gesture_lock), 0, 1, 2);
        assertEquals(create.getString(R.string.connect_few, 4), toast());
        // The title still asks for a first drawing, so the short gesture was not kept as a first
        // entry.
        assertEquals(create.getString(R.string.drawing_an_unlock), title.getText().toString());

        // The right title action switches creation to the PIN pad.
        create.findViewById(R.id.tv_title_right).performClick();
        AppHost.idle(100);
        PasswordKeyBord pad = create.findViewById(R.id.password_keybord);
        type(pad, "1234");
        assertEquals(create.getString(R.string.confirm_password), title.getText().toString());
        // A mismatched confirmation stores no password, returns the title to first entry, and
        // starts nothing.
        type(pad, "4321");
        assertFalse(AppLockMonitor.hasPassword());
        assertEquals(create.getString(R.string.lock_number_title), title.getText().toString());
        assertNull(shadowOf(create).getNextStartedActivity());

        // A matching pair stores the PIN and leaves no gesture. launch fails unless the question
        // screen was started.
        type(pad, "1234");
        type(pad, "1234");
        AppHost.saveScreen(create, "lock-3-pin");
        assertEquals("1234", AppLockMonitor.getNumberPassword());
        assertNull(AppLockMonitor.getGesturePassword());
        launch(create, LockQuestionActivity.class);
    }

    /** Overlay with a PIN: tries left, a 30 s lockout with input refused (even after an earlier unlock), then unlock. */
    @Test
    public void overlayPinCountsTriesAndLocksOutThirtySeconds() throws Exception {
        AppHost.installLauncherApp(CHAT, "Chat Mate");
        // Both permissions are granted and the service and monitor are started directly, with no
        // UI steps.
        grantUsageAccess();
        ShadowSettings.setCanDrawOverlays(true);
        MmkvPrefs.setString("lock_list", CHAT);
        AppHost.startMainService();
        AppLockMonitor.start().setNumberPassword("1234");

        foreground(CHAT);
        View overlay = waitForOverlay();
        AppHost.idle(100);
        // A stored PIN hides the gesture grid on the overlay.
        assertEquals(View.GONE, overlay.findViewById(R.id.gesture_lock).getVisibility());
        PasswordKeyBord pad = overlay.findViewById(R.id.password_keybord);
        type(pad, "1234");
        assertNull(overlay());

        // Screen-off locks the app again after the earlier unlock.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppHost.idle(16);
        assertNotNull(overlay());
        type(pad, "1111");
        assertEquals(app.getString(R.string.remin_times, 2), text(overlay, R.id.tv_count_down));
        type(pad, "2222");
        assertEquals(app.getString(R.string.remin_times, 1), text(overlay, R.id.tv_count_down));
        // The third wrong PIN starts the lockout. After 1 s the counter shows 29, a 30 s lockout
        // ticking each second.
        type(pad, "3333");
        AppHost.idle(1000);
        assertEquals(app.getString(R.string.unlock_faild_second, 29), text(overlay, R.id.tv_count_down));
        AppHost.saveView(overlay, "lock-4-lockout");
        // The right PIN is refused during lockout, so the overlay stays.
        type(pad, "1234");
        assertNotNull(overlay());
        // 1 s plus 28 s leaves 1 second on the counter, and one more second hides it.
        AppHost.idle(28000);
        assertEquals(app.getString(R.string.unlock_faild_second, 1), text(overlay, R.id.tv_count_down));
        AppHost.idle(1000);
        assertEquals(View.GONE, overlay.findViewById(R.id.tv_count_down).getVisibility());
        type(pad, "1234");
        assertNull(overlay());
    }

    /** LockActivity: three wrong gestures lock it out; the question resets the secret and lifts the lockout. */
    @Test
    public void lockActivityLockoutAndRecoveryByQuestion() throws Exception {
        // The gesture is stored in the same string form that creation produces.
        AppLockMonitor.start().setGesturePassword("[0, 1, 2, 5]");
        MmkvPrefs.setInt("key_question", 2);
        MmkvPrefs.setString("key_answer", "blue");
        Activity main = Robolectric.buildActivity(TTMainActivity.class).setup().get();
        main.findViewById(R.id.main_lock_layout).performClick();
        // With a password set, the tile opens the LockActivity gate instead of the app chooser.
        ActivityController<LockActivity> gate = launch(main, LockActivity.class);
        LockActivity lock = gate.get();
        GestureLockLayout grid = lock.findViewById(R.id.gesture_lock);
        draw(grid, WRONG);
        assertEquals(lock.getString(R.string.remin_times, 2), text(lock.getWindow().getDecorView(), R.id.tv_count_down));
        draw(grid, WRONG);
        draw(grid, WRONG);
        AppHost.idle(1000);
        assertEquals(lock.getString(R.string.unlock_faild_second, 29),
                text(lock.getWindow().getDecorView(), R.id.tv_count_down));
        AppHost.saveScreen(lock, "lock-5-lockout");
        // The right gesture during lockout starts nothing.
        draw(grid, SECRET);
        assertNull(shadowOf(lock).getNextStartedActivity());

        lock.findViewById(R.id.tv_forget_pwd).performClick();
        Intent ask = launchIntent(lock, LockQuestionActivity.class);
        // The gate passes 2 under fromExtraKey.
        assertEquals(2, ask.getIntExtra(LockQuestionActivity.fromExtraKey, 0));
        LockQuestionActivity question = Robolectric.buildActivity(LockQuestionActivity.class, ask).setup().get();
        AppHost.idle(50);
        // The question is shown without the first two characters of its string.
        assertEquals(question.getString(R.string.question_two).substring(2),
                text(question.getWindow().getDecorView(), R.id.question_chose_tv));
        EditText answer = question.findViewById(R.id.question_answer);
        answer.setText("red");
        question.findViewById(R.id.question_btn).performClick();
        assertEquals(question.getString(R.string.wrong_answer), toast());
        assertFalse(question.isFinishing());
        // The spaced answer is accepted, so surrounding spaces do not count against it.
        answer.setText(" blue ");
        question.findViewById(R.id.question_btn).performClick();
        assertTrue(question.isFinishing());

        CreateLockAcitity create = launch(question, CreateLockAcitity.class).get();
        draw((GestureLockLayout) create.findViewById(R.id.gesture_lock), 2, 4, 6, 8);
        draw((GestureLockLayout) create.findViewById(R.id.gesture_lock), 2, 4, 6, 8);
        assertEquals(create.getString(R.string.password_change_success), toast());
        assertEquals("[2, 4, 6, 8]", AppLockMonitor.getGesturePassword());

        // Back on the gate, well within the 30 s: the lockout is lifted and the new gesture opens the list.
        AppHost.idle(1000);
        // Pausing and resuming makes the gate read the reset state, so it drops the lockout well
        // before its 30 s end.
        gate.pause().resume();
        assertEquals(View.GONE, lock.findViewById(R.id.tv_count_down).getVisibility());
        draw(grid, 2, 4, 6, 8);
        // launch fails unless the new gesture started AppLockActivity.
        launch(lock, AppLockActivity.class);
    }

    /** A locked app left within the monitor's 2 s look-back: the app in front now is the one reported. */
    @Test
    public void monitorReportsTheAppInFrontNow() {
        // Only CHAT is locked.
        MmkvPrefs.setString("lock_list", CHAT);
        AppLockMonitor monitor = AppLockMonitor.start();
        List<String> seen = new ArrayList<>();
        monitor.register(new AppLockMonitor.AppLaunchListener() {
            @Override
            public void onAppLaunch(String packageName) {
                seen.add(packageName);
            }

            @Override
            public void onAppExit() {
                seen.add("exit");
            }
        });
        long now = System.currentTimeMillis();
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // Both events fall within 2 s of now, and PHOTOS is newer. The unlocked app is in front,
        // so the listener gets only an exit and never a launch for CHAT.
        shadowOf(usage).addEvent(CHAT, now - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(usage).addEvent(PHOTOS, now - 500, UsageEvents.Event.MOVE_TO_FOREGROUND);
        // observeApp is called on the test thread, so no poller or waiting is involved.
        monitor.observeApp();
        assertEquals(Arrays.asList("exit"), seen);
    }

    /** The keypad's delete key before anyone listens; the usage-access guide's loop ends with the dialog. */
    @Test
    public void keypadDeleteWithoutListenerAndGuideLoopEndsOnDismiss() {
        PasswordKeyBord pad = new PasswordKeyBord(app);
        GridView keys = pad.getGridView();
        // Position 11 is the delete key. The test passes only if a click with no listener set
        // throws nothing.
        keys.getAdapter().getView(11, null, keys).findViewById(R.id.imgDelete).performClick();

        AccessPermissionDialog guide = new AccessPermissionDialog(Robolectric.buildActivity(Activity.class).setup().get());
        guide.show();
        AppHost.idle(100);
        // animatorSet is private and read by reflection.
        AnimatorSet loop = ReflectionHelpers.getField(guide, "animatorSet");
        assertTrue(loop.isStarted());
        // The close-system-dialogs broadcast dismisses the guide, and the dismissal must also stop
        // its animation loop.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        AppHost.idle(16);
        assertFalse(guide.isShowing());
        assertFalse(loop.isStarted());
    }

    // ---- host steps ----

    /** Robolectric keeps static state between tests that a device's new process would not: drop the lock's. */
    private static void endProcess() {
        AppLockMonitor monitor = ReflectionHelpers.getStaticField(AppLockMonitor.class, "instance");
        if (monitor != null) {
            // The poller is interrupted and given up to 2 s to end. The statics are cleared even
            // if it is still alive then.
            Thread poller = ReflectionHelpers.getField(monitor, "monitorThread");
            if (poller != null) {
                poller.interrupt();
                try {
                    poller.join(2000);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored so the test thread still shows it was
                    // interrupted.
                    Thread.currentThread().interrupt();
                }
            }
        }
        // Each singleton is set to null so the next access builds a fresh one, as a new process
        // would.
        ReflectionHelpers.setStaticField(AppLockMonitor.class, "instance", null);
        ReflectionHelpers.setStaticField(AppLockView.class, "instance", null);
        ReflectionHelpers.setStaticField(ScreenMonitor.class, "instance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(MmkvPrefs.class, "mmkv", null);
        // The static flag is reset as well, since nothing else clears it between tests.
        AutoUtil.homeKeyPressed = false;
    }


    private void grantUsageAccess() throws Exception {
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
    }

    private void setUsageAccess(int mode) throws Exception {
        // The app-op is keyed by this package's uid as well as its name, so the uid is looked up
        // from the package manager.
        int uid = app.getPackageManager().getApplicationInfo(app.getPackageName(), 0).uid;
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, uid, app.getPackageName(), mode);
    }

    /** PermissionHelper's poller sees the grant on its own thread, brings AutoUtil back and ends. */
    private static void awaitReturnFromSettings(Activity from, int actionType) throws InterruptedException {
        // The thread is read from PermissionHelper's static field. A 5 s join then a liveness
        // check shows it ended by itself.
        Thread poller = ReflectionHelpers.getStaticField(PermissionHelper.class, "pollThread");
        poller.join(5000);
        assertFalse(poller.isAlive());
        // The button's own AutoUtil intent was already used up, so this finds the start made when
        // the poller brought AutoUtil back.
        assertEquals(actionType, launchIntent(from, AutoUtil.class).getIntExtra(AutoUtil.EXTRA_ACTION_TYPE, 0));
    }

    private void foreground(String pkg) {
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(pkg, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    /** The monitor polls on its own thread in real time: wait for its window while the main looper runs frames. */
    private View waitForOverlay() throws InterruptedException {
        waitFor("lock overlay", () -> overlay() != null);
        return overlay();
    }

    /**
     * Scans the windows added through WindowManager and returns the first KeyBackCostraintLayout.
     * Null means the overlay has been removed.
     */
    private View overlay() {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view instanceof KeyBackCostraintLayout) {
                return view;
            }
        }
        return null;
    }

    /**
     * At most 400 rounds of 16 ms looper idle and 20 ms real sleep, about 8 s of sleeping, before
     * the test fails.
     */
    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            // A frame is let pass each time: a traversal's sync barrier holds posted results until it runs.
            AppHost.idle(16);
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** The intent that from (or anyone before it) started for type, skipping others started meanwhile. */
    private static Intent launchIntent(Activity from, Class<? extends Activity> type) {
        Intent next;
        // Each call takes intents off the shadow's queue, so skipped intents are lost and a second
        // call for the same type needs a new start.
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        fail(type.getSimpleName() + " was not started");
        return null;
    }

    /** Opens what from started, as the system would, and lets its first frames be laid out. */
    private static <T extends Activity> ActivityController<T> launch(Activity from, Class<T> type) {
        // launchIntent fails when type was never started, so launch also asserts the start.
        ActivityController<T> controller = Robolectric.buildActivity(type, launchIntent(from, type)).setup();
        AppHost.idle(50);
        return controller;
    }

    private static void tickRow(ListView list, String pkg) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (pkg.equals(((LockedApp) list.getAdapter().getItem(i)).getApkName())) {
                // getChildAt counts only laid-out children, so the adapter position is shifted by
                // the first visible position.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                return;
            }
        }
        fail(pkg + " not listed");
    }

    private static void draw(GestureLockLayout grid, int... dots) {
        // The stroke ends with ACTION_UP, which finishes the attempt.
        stroke(grid, MotionEvent.ACTION_UP, dots);
    }

    /** Whether a stroke through the dots, the finger still down, changes what the grid draws; then cancelled. */
    private static boolean strokeShows(GestureLockLayout grid, int... dots) {
        Bitmap untouched = AppHost.picture(grid);
        stroke(grid, MotionEvent.ACTION_MOVE, dots);
        // sameAs compares pixels with the picture taken before the stroke.
        boolean shows = !AppHost.picture(grid).sameAs(untouched);
        // A cancel at the first dot ends the held stroke, so no attempt is counted.
        stroke(grid, MotionEvent.ACTION_CANCEL, dots[0]);
        return shows;
    }

    /** One finger stroke through the centres of the given dots, as MotionEvents on the grid, ending with last. */
    private static void stroke(GestureLockLayout grid, int last, int... dots) {
        assertTrue("grid laid out", grid.getWidth() > 0);
        long down = SystemClock.uptimeMillis();
        // There are dots.length + 1 events: DOWN on the first dot, MOVEs on the rest, and a final
        // event that repeats the last dot with last. For {0, 1, 2, 5} that gives DOWN@0, MOVE@1,
        // MOVE@2, MOVE@5, then last@5, 50 ms apart.
        for (int i = 0; i <= dots.length; i++) {
            View dot = grid.getChildAt(dots[Math.min(i, dots.length - 1)]);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? last : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + i * 50, action,
                    (dot.getLeft() + dot.getRight()) / 2f, (dot.getTop() + dot.getBottom()) / 2f, 0);
            grid.dispatchTouchEvent(event);
            // Events come from the shared pool and go back after dispatch.
            event.recycle();
        }
    }

    /** Taps the keypad's keys: positions 0-8 are 1-9, position 10 is 0. */
    private static void type(PasswordKeyBord pad, String digits) {
        GridView keys = pad.getGridView();
        for (char c : digits.toCharArray()) {
            // '1' through '9' map to positions 0 through 8 and '0' maps to 10. For example, "1234"
            // taps positions 0, 1, 2 and 3.
            keys.getChildAt(c == '0' ? 10 : c - '1').findViewById(R.id.btn_keys).performClick();
        }
    }

    /** The text of the last toast: ToastHelper shows it from a runnable posted to the main looper. */
    private static String toast() {
        // One frame lets the posted toast runnable run before the shadow is read.
        AppHost.idle(16);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
