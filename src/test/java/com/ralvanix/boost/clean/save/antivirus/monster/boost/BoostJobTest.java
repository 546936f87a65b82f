/*
 * Tests the phone-boost flow with Robolectric's AsyncTask executor replaced by a plain list, so
 * each test decides when the boost scan's background work runs by calling runBackground. Helpers
 * install fake packages and build running-process entries. The tests check which packages the scan
 * picks, the freed-memory text on the result screen, the skip path when a scan ran a minute ago,
 * and the pre-API-26 kill path with its launcher whitelist.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.ralvanix.boost.clean.save.antivirus.monster.AppHost;
import com.ralvanix.boost.clean.save.antivirus.monster.result.TTResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Phone boost: from the main screen's tile to the result screen, and the rules the scan rests on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoostJobTest {
    /** The platform's AsyncTask pool, held by the host so the test decides when background work runs. */
    private final List<Runnable> background = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        AppHost.pauseFrames();
        // Every submitted AsyncTask lands in the list instead of running. A task that
        // runBackground never drains never runs, and alreadyBoostedSkipsTheScan relies on this to
        // see whether a scan was queued at all.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        app = RuntimeEnvironment.getApplication();
        // The class stays loaded between tests, as in one long-lived process.
        TTBoostActivity.lastScanTime = 0;
    }

    /**
     * Drains tasks in submission order. Tasks queued while another one runs are also picked up,
     * because emptiness is checked on every round, so the loop ends only when nothing new was
     * posted.
     */
    private void runBackground() {
        while (!background.isEmpty()) {
            background.remove(0).run();
        }
    }

    /**
     * Installs a package with the given ApplicationInfo flags, where FLAG_SYSTEM marks a system
     * app. The label is the last name segment, so com.example.mail is labelled mail.
     */
    private void install(String pkg, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static ActivityManager.RunningAppProcessInfo process(String name) {
        // The pid is the name's hash masked to 16 bits, so it falls in 0..65535 and the same name
        // always gets the same pid.
        return new ActivityManager.RunningAppProcessInfo(name, name.hashCode() & 0xffff, null);
    }

    @Test
    public void boostFromMainTileShowsFreedSize() throws Exception {
        for (String name : Arrays.asList("mail", "maps", "chat", "game", "news", "shop")) {
            install("com.example." + name, 0);
        }
        install("com.example.settings", ApplicationInfo.FLAG_SYSTEM);

        Activity splash = AppHost.launchApp();
        AppHost.idle(11000);
        Activity main = AppHost.openStarted(splash);
        // Drains the tasks the main screen queued on opening, before the boost tile is tapped.
        runBackground();
        AppHost.idle(500);

        main.findViewById(com.clean.junk.cleaner.fast.master.R.id.main_boost_layout).performClick();
        TTBoostActivity boost = (TTBoostActivity) AppHost.openStarted(main);
        // Runs the scan that TTBoostActivity queued on creation; killedPackages is read only after
        // this has run.
        runBackground();
        // 4 to 6 random user apps for the icon animation; the system app and the app itself never.
        assertTrue(boost.killedPackages.size() >= 4 && boost.killedPackages.size() <= 6);
        assertTrue(boost.killedPackages.toString(), !boost.killedPackages.contains("com.example.settings"));
        AppHost.idle(5000);
        AppHost.saveScreen(boost, "appjobs-boost");
        // The 5000 ms wait reaches the mid-animation screenshot, and 9000 ms more lets the boost
        // screen start the result screen.
        AppHost.idle(9000);

        Activity result = AppHost.openStarted(boost);
        assertEquals(TTResultActivity.class, result.getClass());
        AppHost.idle(2000);
        AppHost.saveScreen(result, "appjobs-boost-result");
        String texts = AppHost.texts(result.getWindow().getDecorView());
        // releasedMemory is in bytes, and two integer divisions give whole MB; for example,
        // 157286400 bytes becomes 150.
        long mb = boost.releasedMemory / 1024 / 1024;
        assertTrue(mb >= 100 && mb < 300);
        assertTrue(texts, texts.contains("Phone Boost\n" + mb + "\nMB\nFreed up\n"));
    }

    @Test
    public void alreadyBoostedSkipsTheScan() throws Exception {
        // A scan time one minute back sends the activity down its already-boosted path, so the
        // assert that follows can check that nothing was queued.
        TTBoostActivity.lastScanTime = System.currentTimeMillis() - 60 * 1000;
        TTBoostActivity boost = Robolectric.buildActivity(TTBoostActivity.class).setup().get();
        assertTrue(background.isEmpty());
        AppHost.idle(5000);

        Activity result = AppHost.openStarted(boost);
        AppHost.idle(2000);
        String texts = AppHost.texts(result.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Phone Boost\nYour phone is already boosted\n"));
        assertTrue(texts, !texts.contains("MB"));
    }

    @Test
    public void belowApi26KillsRunningAppsOffTheWhitelist() throws Exception {
        install("com.example.game", 0);
        install("com.example.home", 0);
        ComponentName home = new ComponentName("com.example.home", "com.example.home.Home");
        // Registers an activity of com.example.home that answers MAIN with HOME and DEFAULT, so
        // that package resolves as the launcher.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, homeFilter);

        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Lists the game's main process, the game's :push process and the launcher's process as
        // running.
        shadowOf(am).setProcesses(Arrays.asList(process("com.example.game"), process("com.example.game:push"),
                process("com.example.home")));
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName("com.example.home", "com.example.home.Sync");
        // Also lists a running service of the launcher package, so the launcher appears among
        // services as well as processes.
        shadowOf(am).setServices(Collections.singletonList(service));

        TTBoostActivity boost = Robolectric.buildActivity(TTBoostActivity.class).setup().get();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 25 only while the queued scan runs, since that is when the scan
        // executes. The finally block restores the real level even if the scan throws, so later
        // tests in this JVM are unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            runBackground();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        // The default launcher is whitelisted; the game's secondary process adds nothing.
        assertEquals(Collections.singletonList("com.example.game"), boost.killedPackages);
        // getBackgroundPackage holds the last package passed to killBackgroundProcesses, which
        // shows the game was the package killed.
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
        // The whitelist database is closed once read.
        for (SQLiteDatabase db : ReflectionHelpers.<List<SQLiteDatabase>>callStaticMethod(
                SQLiteDatabase.class, "getActiveDatabases")) {
            // Any database still open whose path ends in /dbforwhite fails the test, with its path
            // as the failure message.
            assertFalse(db.getPath(), db.isOpen() && db.getPath().endsWith("/dbforwhite"));
        }
    }
}
