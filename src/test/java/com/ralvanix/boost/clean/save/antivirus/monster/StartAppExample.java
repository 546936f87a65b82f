/*
 * Drives one full launch under Robolectric. Storage and permission state are fixed first. The app
 * is then launched, the splash is waited out, and the test checks that the next activity is
 * TTMainActivity showing the app-lock text before it opens the side menu. Frames are paused at the
 * start, so the explicit idle calls decide how far the screens advance between each saved
 * screenshot.
 */
package com.ralvanix.boost.clean.save.antivirus.monster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Environment;

import com.clean.junk.cleaner.fast.master.R;

import com.ralvanix.boost.clean.save.antivirus.monster.main.TTMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Starts the app the way a device would, with Robolectric as the host: Robolectric creates ApplicationEX from
 * the manifest; the host starts MainService, launches the manifest's launcher activity, lets the splash run and
 * opens the activity it starts. Each screen is saved under target/screens/; the main screen's texts are printed.
 * Run: mvn -q test -Dtest=StartAppExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp")
public class StartAppExample {

    @Test
    public void startsFromSplashToMainScreen() throws Exception {
        AppHost.pauseFrames();
        // The application object comes from the Robolectric runtime, so its grants and shadows
        // below apply to the app the launch will use.
        Application app = RuntimeEnvironment.getApplication();
        // The device's part: a 64 GB data partition, 40 % free; storage is mounted and the user lets the app read it.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16_000_000, 6_400_000, 6_400_000);
        // Storage state and permissions are set before launchApp, so they are already in place
        // when the first activity is created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity splash = AppHost.launchApp();
        AppHost.idle(500);
        AppHost.saveScreen(splash, "1-splash");
        // This long wait lets the splash finish its timed stay, so that openStarted below finds
        // the activity the splash started.
        AppHost.idle(11000);

        Activity main = AppHost.openStarted(splash);
        assertEquals(TTMainActivity.class, main.getClass());
        AppHost.idle(1000);
        AppHost.saveScreen(main, "2-main");
        String texts = AppHost.texts(main.getWindow().getDecorView());
        System.out.println(texts);
        // The check compares with the resource string rather than a literal, so it holds in
        // whatever locale the resources resolve to.
        assertTrue(texts.contains(main.getString(R.string.app_lock)));

        // After the settings icon is clicked, the drawer's texts are collected from the root of
        // the view tree that holds ll_menu_language, which includes the opened menu.
        main.findViewById(R.id.main_set_iv).performClick();
        AppHost.idle(1000);
        AppHost.saveScreen(main, "3-drawer");
        System.out.println(AppHost.texts(main.findViewById(R.id.ll_menu_language).getRootView()));
    }
}
