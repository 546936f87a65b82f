/*
 * Drives the battery saver under Robolectric, with the test standing in for the system. grant
 * writes the accessibility setting and the overlay permission, overlay finds the saving window
 * among the window manager's views, and node and send build Settings windows and deliver them to
 * BSService as accessibility events. The full test runs scan, list, clean, then one app-details
 * page per selected app with request code 1024, which BSService answers by clicking Force stop
 * then OK, or which times out. The permission tests check which rows are shown and which AutoUtil
 * action type each row opens, and tearDown resets statics that a real process would lose.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.AppHost;
import com.ralvanix.boost.clean.save.antivirus.monster.main.TTMainActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.result.TTResultActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.save.activity.TTBatterySaveActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.save.battery.BatterySaver;
import com.ralvanix.boost.clean.save.antivirus.monster.save.battery2.BatteryCleanOverlay;
import com.ralvanix.boost.clean.save.antivirus.monster.save.model.SortableItem;
import com.ralvanix.boost.clean.save.antivirus.monster.service.BSService;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.AutoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Battery saver: scan, the two groups, the permission step, and saving app by app with BSService pressing
 * force stop on the Settings app-details window (its accessibility events are fed by the test, as the system
 * would deliver them).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatterySaverTest {
    /**
     * Package of every built node and of each sent event.
     */
    private static final String SETTINGS = "com.android.settings";
    private Application app;
    /**
     * Set only by openSaver; comeBack drives its lifecycle, so the permission tests open the saver
     * through openSaver.
     */
    private ActivityController<TTBatterySaveActivity> saverController;

    @Before
    public void setUp() {
        AppHost.pauseFrames();
        app = RuntimeEnvironment.getApplication();
        // Mail and Game end up in the selected group, and the third app in the keep-awake group.
        AppHost.installApp("com.example.mail", "Mail");
        AppHost.installApp("com.example.game", "Game");
        AppHost.installApp("org.hola", "Hola VPN");
    }

    @Test
    public void savesEachSelectedAppThroughForceStopThenShowsResult() throws Exception {
        grant(true, true);
        Activity splash = AppHost.launchApp();
        // 11 s of looper time takes the splash through to the main screen.
        AppHost.idle(11000);
        Activity main = AppHost.openStarted(splash);
        assertEquals(TTMainActivity.class, main.getClass());
        main.findViewById(R.id.main_battery_layout).performClick();
        TTBatterySaveActivity saver = (TTBatterySaveActivity) AppHost.openStarted(main);
        scan(saver);
        AppHost.saveScreen(saver, "battery-1-list");
        String list = AppHost.texts(saver.findViewById(R.id.expand_list));
        // Selected group as Game then Mail, then the keep-awake group; tv_apps counts only the two
        // selected.
        assertEquals(app.getString(R.string.battery_saver_selected) + "\nGame\nMail\n"
                + app.getString(R.string.battery_saver_keep_awake) + "\nHola VPN\n", list);
        assertEquals("2", ((android.widget.TextView) saver.findViewById(R.id.tv_apps)).getText().toString());

        saver.findViewById(R.id.btn_clean_now).performClick();
        // With both permissions granted, Clean now adds the saving window at once and opens the
        // first app's details page.
        View overlay = overlay();
        assertNotNull("saving window", overlay);
        // Game comes first, the same order as the list.
        assertDetailsOpened(saver, "com.example.game");

        // BSService sees the app-details window, presses Force stop, then OK in the dialog, and says it is done.
        BSService service = Robolectric.buildService(BSService.class).create().get();
        // On the details page Force stop is button2 and Uninstall is button1; only Force stop may
        // be clicked.
        AccessibilityNodeInfo forceStop = node("Force stop", SETTINGS + ":id/button2", true);
        AccessibilityNodeInfo uninstall = node("Uninstall", SETTINGS + ":id/button1", true);
        // Root with the app title and both buttons; send makes the title node the event's source.
        send(service, node(null, null, false, node("Game", null, false), uninstall, forceStop));
        assertEquals(List.of(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(forceStop).getPerformedActions());
        assertTrue(shadowOf(uninstall).getPerformedActions().isEmpty());
        AccessibilityNodeInfo ok = node("OK", "android:id/button1", true);
        AccessibilityNodeInfo cancel = node("Cancel", "android:id/button2", true);
        // The confirmation dialog: OK, android button1, must be clicked and Cancel left alone.
        send(service, node(null, null, false, node("Force stop?", null, false), cancel, ok));
        assertEquals(List.of(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(ok).getPerformedActions());
        assertTrue(shadowOf(cancel).getPerformedActions().isEmpty());
        AppHost.idle(1200);
        AppHost.saveView(overlay, "battery-2-saving");
        // After 1.2 s the saving window shows one app done.
        assertTrue(AppHost.texts(overlay).contains("1"));
        AppHost.idle(1000);

        // The next app's page opens; nothing answers for it, so the 6 s timeout moves on.
        assertDetailsOpened(saver, "com.example.mail");
        // 8 s covers the 6 s timeout on Mail's page; the saver then opens the result with both
        // apps counted as "2".
        AppHost.idle(8000);
        Activity result = AppHost.openStarted(saver);
        assertEquals(TTResultActivity.class, result.getClass());
        assertEquals(3, result.getIntent().getIntExtra("result_type", 0));
        assertEquals("2", result.getIntent().getStringExtra("result_value"));
        AppHost.idle(1000);
        AppHost.saveScreen(result, "battery-3-result");
        // The saving window is gone once the result screen is up.
        assertNull("saving window removed", overlay());
    }

    @Test
    public void removedSavingWindowStopsItsSpinAndScan() {
        grant(true, true);
        // Starts the saving window with one empty item, without the saver screen.
        BatteryCleanOverlay saving = BatteryCleanOverlay.start(app).addView(app, new SortableItem());
        AppHost.idle(100);
        View window = overlay();
        saving.removeView();
        // the host ends an endless animator after its second turn, 4 s here
        View spinner = window.findViewById(R.id.rlv_battery_clean_animation);
        View scanBar = window.findViewById(R.id.scan_progress_bar);
        // Rotation and progress are read right after removal; 300 ms later they must be unchanged,
        // showing both animations stopped.
        float angle = spinner.getRotation();
        // progress is read from the scan bar's "progress" field by reflection.
        float scanned = ReflectionHelpers.getField(scanBar, "progress");
        AppHost.idle(300);
        assertEquals(angle, spinner.getRotation(), 0f);
        assertEquals(scanned, (float) ReflectionHelpers.getField(scanBar, "progress"), 0f);
    }

    @Test
    public void permissionStepWithoutAccessibilityOpensItsSettingsWithGuideAndSavesOnceGranted() throws Exception {
        // Accessibility off and overlay on: only the accessibility row is shown as missing, and
        // the permission button stays disabled.
        grant(false, true);
        TTBatterySaveActivity saver = openSaver();
        saver.findViewById(R.id.btn_clean_now).performClick();
        assertTrue(saver.findViewById(R.id.constraint_permission).isShown());
        assertFalse(saver.findViewById(R.id.btn_permission_now).isEnabled());
        assertTrue(saver.findViewById(R.id.rlv_no_accessibility).isShown());
        assertFalse(saver.findViewById(R.id.rlv_no_float).isShown());
        AppHost.idle(100);
        AppHost.saveScreen(saver, "battery-4-permission");

        saver.findViewById(R.id.rlv_accessibillity_layout).performClick();
        // The row starts AutoUtil for a result with action type 1 and shows the guide dialog over
        // it.
        Intent auto = shadowOf(saver).getNextStartedActivityForResult().intent;
        assertEquals(1, auto.getIntExtra(AutoUtil.EXTRA_ACTION_TYPE, 0));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Activity autoUtil = Robolectric.buildActivity(AutoUtil.class, auto).setup().get();
        // AutoUtil with type 1 forwards to the accessibility settings.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS,
                shadowOf(autoUtil).getNextStartedActivityForResult().intent.getAction());

        grant(true, true);
        // Both granted and back from AutoUtil: the guide closes, its looping AnimatorSet stops and
        // saving opens Game's page.
        comeBack(saver, auto);
        assertFalse("guide closed", ShadowDialog.getLatestDialog().isShowing());
        AnimatorSet guideLoop = ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "animator");
        assertFalse("guide loop stopped", guideLoop.isStarted());
        assertDetailsOpened(saver, "com.example.game");
    }

    @Test
    public void permissionStepWithoutOverlayLocksAccessibilityRowAndOpensOverlaySettings() throws Exception {
        // Both off: the overlay row is shown, and the accessibility row is not clickable until
        // overlay is granted.
        grant(false, false);
        TTBatterySaveActivity saver = openSaver();
        saver.findViewById(R.id.btn_clean_now).performClick();
        assertTrue(saver.findViewById(R.id.rlv_no_float).isShown());
        assertFalse("accessibility row waits for overlay", saver.findViewById(R.id.rlv_accessibillity_layout).isClickable());

        saver.findViewById(R.id.rlv_float_layout).performClick();
        Intent auto = shadowOf(saver).getNextStartedActivityForResult().intent;
        // The overlay row uses AutoUtil action type 2, which forwards to the overlay-permission
        // settings.
        assertEquals(2, auto.getIntExtra(AutoUtil.EXTRA_ACTION_TYPE, 0));
        Activity autoUtil = Robolectric.buildActivity(AutoUtil.class, auto).setup().get();
        ShadowActivity.IntentForResult settings = shadowOf(autoUtil).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());

        // Overlay granted, accessibility still missing: back on the permission step, no saving yet.
        grant(false, true);
        // With overlay granted the accessibility row becomes clickable, but saving must not start
        // without accessibility.
        comeBack(saver, auto);
        assertTrue(saver.findViewById(R.id.constraint_permission).isShown());
        assertTrue(saver.findViewById(R.id.rlv_accessibillity_layout).isClickable());
        assertNull("not saving", overlay());
    }

    /** Each test is a fresh process on a device; the host keeps the app's statics, so they start over here. */
    @After
    public void tearDown() {
        // Clears the saver's stopReceiver, BSService's flag and AutoUtil's home-key flag, so one
        // test's state cannot reach the next.
        ReflectionHelpers.setStaticField(BatterySaver.class, "stopReceiver", null);
        BSService.setCando(app, false);
        AutoUtil.homeKeyPressed = false;
    }

    /** Opens the saver from the main screen's tile. */
    private TTBatterySaveActivity openSaver() throws Exception {
        // MainService is started first, as on the launch path, before the main screen is built
        // directly.
        AppHost.startMainService();
        TTMainActivity main = Robolectric.buildActivity(TTMainActivity.class).setup().get();
        main.findViewById(R.id.main_battery_layout).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        saverController = Robolectric.buildActivity(TTBatterySaveActivity.class, next).setup();
        scan(saverController.get());
        return saverController.get();
    }

    /** The scan runs on its own thread for at least 3 s, then posts to the main looper. */
    private static void scan(TTBatterySaveActivity saver) throws InterruptedException {
        // Up to 200 × 50 ms, sleeping for the scan thread's wall time and idling for its post to
        // the looper, until the result list is shown.
        for (int i = 0; i < 200 && !saver.findViewById(R.id.constraint_result).isShown(); i++) {
            Thread.sleep(50);
            AppHost.idle(50);
        }
        assertTrue("list shown", saver.findViewById(R.id.constraint_result).isShown());
    }

    /**
     * The saver went to the background for AutoUtil; the user turns the permission on in Settings and comes back:
     * AutoUtil finishes with its result and the saver resumes.
     */
    private void comeBack(TTBatterySaveActivity saver, Intent auto) throws InterruptedException {
        saverController.pause().stop();
        // Real time passes while the saver is stopped, as while the user is in Settings.
        Thread.sleep(300);
        AppHost.idle(100);
        saverController.restart();
        // The result is delivered between restart and resume, where onActivityResult comes before
        // onResume.
        shadowOf(saver).receiveResult(auto, Activity.RESULT_CANCELED, null);
        saverController.resume();
        AppHost.idle(100);
    }

    private static void assertDetailsOpened(TTBatterySaveActivity saver, String pkg) {
        ShadowActivity.IntentForResult details = shadowOf(saver).getNextStartedActivityForResult();
        assertNotNull(details);
        // Every app-details page is opened for a result with request code 1024.
        assertEquals(1024, details.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.intent.getAction());
        assertEquals("package:" + pkg, details.intent.getDataString());
    }

    private void grant(boolean accessibility, boolean overlay) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                accessibility ? new ComponentName(app, BSService.class).flattenToString() : "");
        ShadowSettings.setCanDrawOverlays(overlay);
    }

    private View overlay() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            // The saving window is recognized by its tv_clean_progress view.
            if (view.findViewById(R.id.tv_clean_progress) != null) {
                return view;
            }
        }
        return null;
    }

    private static AccessibilityNodeInfo node(String text, String id, boolean clickable, AccessibilityNodeInfo... children) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setPackageName(SETTINGS);
        // Clickable nodes are built as Buttons and the others as layouts, all enabled and in the
        // Settings package.
        node.setClassName(clickable ? "android.widget.Button" : "android.widget.LinearLayout");
        node.setText(text);
        node.setViewIdResourceName(id);
        node.setClickable(clickable);
        node.setEnabled(true);
        for (AccessibilityNodeInfo child : children) {
            shadowOf(node).addChild(child);
        }
        return node;
    }

    /** Delivers a window-state event whose source is a node inside the given window, as the system does. */
    private static void send(AccessibilityService service, AccessibilityNodeInfo window) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(SETTINGS);
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(window.getChild(0));
        service.onAccessibilityEvent(event);
    }
}
