/*
 * Drives the app under Robolectric from a launcher start and checks what the main screen and its
 * drawer entries show and open. freshProcess clears static singleton fields by reflection.
 * startApp calls it, grants storage, starts MainService into the shared service field, runs the
 * splash, taps skip, and returns the main activity that skip opened. Every test assigns service,
 * either through startApp or directly, because stopApp destroys it after each test. Device state
 * the screen should read, such as StatFs, MMKV entries, memory info and installed apps, is set
 * before startApp. ServiceStartTest also calls freshProcess.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.AppHost;
import com.ralvanix.boost.clean.save.antivirus.monster.app.monitor.ChargeMonitor;
import com.ralvanix.boost.clean.save.antivirus.monster.app.monitor.ScreenMonitor;
import com.ralvanix.boost.clean.save.antivirus.monster.charge.ChargeAssistant;
import com.ralvanix.boost.clean.save.antivirus.monster.clean.TTJunkCleanActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.e.AppLockMonitor;
import com.ralvanix.boost.clean.save.antivirus.monster.main.dialog.CleanGuideDialog;
import com.ralvanix.boost.clean.save.antivirus.monster.main.dialog.RateFeedbackDialog;
import com.ralvanix.boost.clean.save.antivirus.monster.main.dialog.RateStarDialog;
import com.ralvanix.boost.clean.save.antivirus.monster.service.MainService;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.MmkvPrefs;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The main screen's own parts and its drawer screens, reached from the launcher as a user would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    /**
     * Static so that startApp, which is static, can hand the controller to the per-test stopApp.
     * Each test overwrites it, and only the latest service is destroyed.
     */
    public static ServiceController<MainService> service;

    /** The program's start on a device: storage granted and mounted, MainService, the launcher splash, skip. */
    public static TTMainActivity startApp() throws Exception {
        // Cleared before the service starts, so the service and screens build new singletons
        // instead of reusing those of an earlier test in the same JVM.
        freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Started before the splash, so the screens the splash leads to find the service already
        // running, as on a device where it stays up.
        service = AppHost.startMainService();
        // The package's launch intent is used so the splash opens with the same intent a launcher
        // tap would send.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(TTSplashActivity.class, launch).setup().get();
        AppHost.idle(300);
        // Skip is tapped only after the short idle, so the splash has finished setup and the
        // button is present.
        splash.findViewById(R.id.btn_skip).performClick();
        AppHost.idle(100);
        // The cast throws ClassCastException if skip opened anything other than the main activity,
        // which fails the test early.
        TTMainActivity main = (TTMainActivity) AppHost.openStarted(splash);
        AppHost.idle(500);
        return main;
    }

    /** A new process: the host keeps the singletons of an earlier test, so they are dropped. */
    public static void freshProcess() throws Exception {
        // Each class holds its singleton in a static field named instance, except MmkvPrefs, which
        // holds mmkv. getDeclaredField throws NoSuchFieldException if a field is renamed, so a
        // rename fails every test here.
        for (Class<?> type : new Class<?>[]{ChargeMonitor.class, ScreenMonitor.class, ChargeAssistant.class,
                AppLockMonitor.class, MmkvPrefs.class}) {
            Field instance = type.getDeclaredField(type == MmkvPrefs.class ? "mmkv" : "instance");
            instance.setAccessible(true);
            // The null receiver works because the fields are static, and setting null makes the
            // next getter create a new object.
            instance.set(null, null);
        }
        AppHost.pauseFrames();
    }


    @After
    public void stopApp() {
        // Destroys only the controller stored last, which is the one the current test started.
        service.destroy();
    }

    @Test
    public void showsStorageGaugeRamBadgesAndLockLine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // 16M blocks of 4 KiB on /data, a quarter free; 4 GiB of RAM with 200 MiB free; the battery tile was
        // tapped today; one app of the app lock's default list is installed.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16000000, 4000000, 4000000);
        // 4096L << 20 is 4,294,967,296 bytes, or 4 GiB, and 200L << 20 below is 209,715,200 bytes.
        // That leaves 1 − 200/4096 ≈ 95.1 % of RAM used.
        MMKV.defaultMMKV().encode("total_memory", 4096L << 20);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 200L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        MMKV.defaultMMKV().encode("key_badge_battery", System.currentTimeMillis());
        AppHost.installLauncherApp("com.whatsapp", "WhatsApp");

        // All stats and MMKV entries above are written before startApp, because the screen reads
        // them while it is built. freshProcess only drops the MmkvPrefs handle and does not erase
        // the values stored in MMKV.
        TTMainActivity main = startApp();
        AppHost.idle(1500);
        AppHost.saveScreen(main, "main-1-main");
        // Worked from the StatFs stats: 4,000,000 free of 16,000,000 blocks is 25 % free, so the
        // gauge shows 75 % used.
        assertEquals("75", text(main, R.id.main_storage_percentage));
        assertTrue(text(main, R.id.main_storage_value).matches("[\\d.]+GB / [\\d.]+GB"));
        // At most two badges: notifications (no listener access), then boost (95 % RAM used); battery was
        // tapped today and CPU comes after two.
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_notification_badge).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.main_battery_badge).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_boost_badge).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.main_cpu_badge).getVisibility());
        // The count of 1 comes from the single default-list app installed above.
        assertEquals("1 " + main.getString(R.string.lock_important_msg), text(main, R.id.main_lock_content));
    }

    @Test
    public void firstRunGuideButtonOpensJunkClean() throws Exception {
        TTMainActivity main = startApp();
        // A fresh process counts as a first run, so the clean guide is the first dialog shown.
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof CleanGuideDialog && guide.isShowing());
        AppHost.saveView(guide.getWindow().getDecorView(), "main-2-guide");
        // The guide button both closes the dialog and starts junk clean, as the next two
        // assertions check.
        guide.findViewById(R.id.guide_clean_btn).performClick();
        assertFalse(guide.isShowing());
        assertEquals(TTJunkCleanActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstBackAsksForRatingThenDoubleBackExits() throws Exception {
        TTMainActivity main = startApp();
        // The first back press only opens the rate dialog. The exit sequence starts with the press
        // after it is dismissed.
        main.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof RateFeedbackDialog && rate.isShowing());
        AppHost.idle(3000);
        AppHost.saveView(rate.getWindow().getDecorView(), "main-3-quit-rate");
        rate.dismiss();

        // This press opens the exit window, showing the hint toast while the activity stays.
        main.onBackPressed();
        AppHost.idle(100);
        assertEquals(main.getString(R.string.quit_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        Thread.sleep(1600); // the window is measured on the wall clock
        // After 1600 ms the earlier press is outside the window, so this press starts a new window
        // and still does not finish.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        AppHost.idle(100);
        // This press comes about 100 ms after the last one, inside the window, so the activity
        // finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void quitRateDismissedEarlyAndLeftMainStopTheirAnimations() throws Exception {
        startApp();
        // A second main activity is built under its own controller, so the test can later pause,
        // stop and destroy it without touching the one startApp returned.
        ActivityController<TTMainActivity> controller = Robolectric.buildActivity(TTMainActivity.class).setup();
        controller.get().onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        AppHost.idle(500);
        rate.dismiss();
        AppHost.idle(3000);
        // The dialog is dismissed 500 ms in and then left for 3000 ms. The hand view being
        // invisible shows that its animation stopped on dismiss and did not keep running.
        assertEquals(View.INVISIBLE, rate.findViewById(R.id.iv_hand).getVisibility());

        // storageAnimSet is read directly because the test shares the activity's package.
        AnimatorSet pulse = controller.get().storageAnimSet;
        assertTrue(pulse.isStarted());
        // Taking the activity through its whole teardown must stop the storage pulse, which is
        // checked after 2000 ms idle.
        controller.pause().stop().destroy();
        AppHost.idle(2000);
        assertFalse(pulse.isStarted());
    }

    @Test
    public void skipOnTheOtherSplashOpensTheMainScreenOnce() throws Exception {
        freshProcess();
        service = AppHost.startMainService();
        // This splash is built without the launch intent, and no storage permission is granted
        // here.
        Activity splash = Robolectric.buildActivity(TTSplashActivityH.class).setup().get();
        AppHost.idle(300);
        splash.findViewById(R.id.btn_skip).performClick();
        // The idle runs long past the tap, so any timed path to the main screen has also had time
        // to fire.
        AppHost.idle(11000);
        assertEquals(TTMainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Null here means the skip and any timed path together started the main activity only
        // once.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void privacyMenuLoadsThePolicyLink() throws Exception {
        TTMainActivity main = startApp();
        main.findViewById(R.id.ll_menu_privacy).performClick();
        Activity privacy = AppHost.openStarted(main);
        AppHost.idle(300);
        AppHost.saveScreen(privacy, "main-4-privacy");
        WebView web = privacy.findViewById(R.id.web_view);
        // The WebView must have loaded exactly the privacy_link string resource.
        assertEquals(main.getString(R.string.privacy_link), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void rateMenuSendsLowStarsToFeedbackAndFiveToTheStore() throws Exception {
        TTMainActivity main = startApp();
        main.findViewById(R.id.main_set_iv).performClick();
        main.findViewById(R.id.ll_menu_rate).performClick();
        RateStarDialog stars = (RateStarDialog) ShadowDialog.getLatestDialog();
        AppHost.idle(2500);
        AppHost.saveView(stars.getWindow().getDecorView(), "main-5-rate-stars");
        // Three stars counts as a low rating: the dialog closes and the feedback screen opens.
        stars.findViewById(R.id.iv_star_three).performClick();
        assertFalse(stars.isShowing());

        TTRateActivity rate = (TTRateActivity) AppHost.openStarted(main);
        // The feedback screen shows the chosen rating, so the third star is visible and the fourth
        // is gone.
        assertEquals(View.VISIBLE, rate.findViewById(R.id.iv_star_three).getVisibility());
        assertEquals(View.GONE, rate.findViewById(R.id.iv_star_four).getVisibility());
        // Submitting empty text only shows a toast and keeps the screen open.
        rate.findViewById(R.id.btn_submit).performClick();
        AppHost.idle(100);
        assertEquals(rate.getString(R.string.rate_empty_feedback), ShadowToast.getTextOfLatestToast());
        assertFalse(rate.isFinishing());
        ((EditText) rate.findViewById(R.id.et_content)).setText("The scan takes too long");
        AppHost.saveScreen(rate, "main-6-feedback");
        rate.findViewById(R.id.btn_submit).performClick();
        assertTrue(rate.isFinishing());

        main.findViewById(R.id.ll_menu_rate).performClick();
        // Five stars skips feedback and opens the store listing for this package.
        ShadowDialog.getLatestDialog().findViewById(R.id.rlv_five_star).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        // The store intent uses a market URI with the app's own package name and targets the
        // com.android.vending package.
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
        assertEquals("com.android.vending", store.getComponent().getPackageName());
    }

    static String text(Activity activity, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is not in the activity's layout.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

}
