/*
 * Drives the CPU cooler through Robolectric and checks the rules it depends on. One test runs the
 * whole flow: the main screen tile, the app list, the clean animation and the result screen's
 * countdown. Other tests cover the recent-cool shortcut, teardown of the endless animators, the
 * shared drawing views, and how the temperature reader scales and rejects readings. setUp sends
 * every AsyncTask into a list, and that work runs only when a test calls runBackground, so each
 * test decides when app lists and readings appear. Readings come from sensor, which writes a file
 * the test owns and stores its path under the key the reader caches.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.cooler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.AppHost;
import com.ralvanix.boost.clean.save.antivirus.monster.app.view.BackgroundView;
import com.ralvanix.boost.clean.save.antivirus.monster.app.view.ExcessiveView;
import com.ralvanix.boost.clean.save.antivirus.monster.app.view.ScanProgressBar;
import com.ralvanix.boost.clean.save.antivirus.monster.app.view.TemperatureView;
import com.ralvanix.boost.clean.save.antivirus.monster.cooler.activity.CoolerActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.cooler.util.BatteryTemperatureMonitor;
import com.ralvanix.boost.clean.save.antivirus.monster.cooler.util.TemperatureReader;
import com.ralvanix.boost.clean.save.antivirus.monster.main.TTMainActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.result.TTResultActivity;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * CPU cooler: from the main screen's tile to the result screen's countdown, and the rules it rests on.
 * The sensor is a file the test makes, named through the reader's own cached path, so no host value counts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoolerJobTest {
    /**
     * JUnit creates this folder before each test and deletes it afterwards, so a sensor file never
     * outlives its test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The platform's AsyncTask pool, held by the host so the test decides when background work runs. */
    private final List<Runnable> background = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        AppHost.pauseFrames();
        // From here on, each AsyncTask is added to background instead of running. A screen whose
        // task has not been run shows its state from before that work.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Runs queued tasks first-in first-out on the test thread. The loop checks the live list
     * rather than a snapshot, so a task queued by a running task also runs in this call. Results
     * posted back to the main looper still need an idle, which is why every caller idles next.
     */
    private void runBackground() {
        while (!background.isEmpty()) {
            background.remove(0).run();
        }
    }

    /**
     * The trailing newline makes the file read like a one-line sensor file. The path is returned
     * so a test can compare it with what the reader later leaves cached.
     */
    private String sensor(String reading) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), (reading + "\n").getBytes(StandardCharsets.UTF_8));
        MMKV.defaultMMKV().encode("temp_file_path", file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    @Test
    public void coolFromMainTileCountsDownOnResult() throws Exception {
        // Three apps are installed, but only two reach the cooler's list.
        AppHost.installApp("com.example.maps", "Maps");
        AppHost.installApp("com.example.game", "Game");
        AppHost.installApp("com.android.chrome", "Chrome");

        Activity splash = AppHost.launchApp();
        AppHost.idle(11000);
        Activity main = AppHost.openStarted(splash);
        // The main screen's queued work is run and its posted results are delivered before the
        // tile is tapped.
        runBackground();
        AppHost.idle(500);
        // The sensor is written after the main screen is ready and before the tap, so the cooler
        // screen reads 45 as it opens.
        sensor("45000");

        main.findViewById(R.id.main_cpu_layout).performClick();
        CoolerActivity cooler = (CoolerActivity) AppHost.openStarted(main);
        runBackground();
        AppHost.idle(500);
        AppHost.saveScreen(cooler, "appjobs-cooler-list");
        String texts = AppHost.texts(cooler.getWindow().getDecorView());
        // The browsers stay off the list; the rest are sorted by label.
        assertTrue(texts, texts.contains("45\n°C\nApps heating the CPU\nGame\nMaps\n"));
        // Game and Maps give a count of 2, which shows the browser package was filtered out rather
        // than sorted away.
        assertEquals(2, ((ListView) cooler.findViewById(R.id.listview)).getAdapter().getCount());

        cooler.findViewById(R.id.btn_clean).performClick();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow remembers only the last package passed to killBackgroundProcesses, so either
        // listed app is accepted and the kill order stays open.
        assertTrue(Arrays.asList("com.example.game", "com.example.maps").contains(shadowOf(am).getBackgroundPackage()));
        // The screenshot is taken 2 s into the snow animation, and 8 s more pass before the result
        // screen is opened (10 s in all).
        AppHost.idle(2000);
        AppHost.saveScreen(cooler, "appjobs-cooler-snow");
        AppHost.idle(8000);

        Activity result = AppHost.openStarted(cooler);
        assertEquals(TTResultActivity.class, result.getClass());
        AppHost.idle(10000);
        AppHost.saveScreen(result, "appjobs-cooler-result");
        texts = AppHost.texts(result.getWindow().getDecorView());
        // Group 1 captures the seconds left, and the drop must be between 1 and 4 °C.
        Matcher countdown = Pattern.compile("CPU Cooler\nCooled down by [1-4]°C. Keep cooling for (\\d+) s\n")
                .matcher(texts);
        assertTrue(texts, countdown.find());
        // The check accepts any countdown from 45 through 55 s, which leaves room for timing after
        // the 10 s idle.
        assertTrue(texts, Math.abs(Integer.parseInt(countdown.group(1)) - 50) <= 5);
        AppHost.idle(51000);
        texts = AppHost.texts(result.getWindow().getDecorView());
        assertTrue(texts, texts.contains("CPU Cooler\nCPU cooled down\n"));

        // The left button finishes the result screen and starts the main screen.
        result.findViewById(R.id.btn_left).performClick();
        assertTrue(result.isFinishing());
        assertEquals(TTMainActivity.class, AppHost.openStarted(result).getClass());
    }

    @Test
    public void cooledUnder30MinutesAgoGoesStraightToResult() throws Exception {
        // The last cool is set 29 minutes ago, one minute inside the 30-minute window, so the
        // cooler opens the result screen without showing its list.
        MMKV.defaultMMKV().encode("last_clean_cpu_cool_time", System.currentTimeMillis() - 29 * 60 * 1000);
        ActivityController<CoolerActivity> screen = Robolectric.buildActivity(CoolerActivity.class).setup();
        CoolerActivity cooler = screen.get();
        runBackground();
        AppHost.idle(100);

        Activity result = AppHost.openStarted(cooler);
        AppHost.idle(2000);
        String texts = AppHost.texts(result.getWindow().getDecorView());
        assertTrue(texts, texts.contains("CPU Cooler\nCPU temperature is already normal\n"));
        // the endless scan sweep ends with the screen
        screen.pause().stop().destroy();
        // scanAnimator is private and read by reflection. The check runs after destroy, so it sees
        // the state left by teardown.
        assertFalse(((ValueAnimator) ReflectionHelpers.getField(cooler, "scanAnimator")).isRunning());
    }

    @Test
    public void fanStopsWhenTheCoolingScreenCloses() throws Exception {
        ActivityController<CoolerActivity> screen = Robolectric.buildActivity(CoolerActivity.class).setup();
        runBackground();
        AppHost.idle(100);
        screen.get().findViewById(R.id.btn_clean).performClick();
        // the host stops an endless animator after its second turn: 300 ms for the fan
        AppHost.idle(50);
        screen.pause().stop().destroy();
        View fan = screen.get().findViewById(R.id.cool_ing_fan);
        float angle = fan.getRotation();
        AppHost.idle(100);
        // The rotation is captured after destroy and must not move at all (tolerance 0) over 100
        // ms more, so any animator still turning the fan fails the test.
        assertEquals(angle, fan.getRotation(), 0f);
    }

    /** The shared views of app/view, laid out at the given size and drawn in a plain parent. */
    private static Bitmap drawn(View view, int width, int height) {
        // EXACTLY measure specs give the view exactly width by height whatever its own sizing
        // rules. The fresh parent keeps it out of any activity layout.
        FrameLayout parent = new FrameLayout(view.getContext());
        parent.addView(view, new FrameLayout.LayoutParams(width, height));
        parent.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, width, height);
        return AppHost.picture(parent);
    }

    @Test
    public void sharedViewsDrawWhatTheyAreGiven() {
        // A plain set-up Activity supplies a themed context for views built in code.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // a full thermometer fills its bar to the top
        TemperatureView thermometer = new TemperatureView(host);
        thermometer.setProgress(1f);
        // y=100 on a 500-high view is one fifth from the top, so only a bar filled nearly to the
        // top colours that pixel.
        assertTrue(Color.alpha(drawn(thermometer, 100, 500).getPixel(50, 100)) > 0);
        // a scan bar wider than high is drawn over its whole width
        ScanProgressBar bar = new ScanProgressBar(host, null);
        bar.setProgress(100);
        // x=150 is three quarters across a 200-wide bar.
        assertTrue(Color.alpha(drawn(bar, 200, 100).getPixel(150, 50)) > 0);

        // a reveal made in code: its content shows only inside the opened circle
        BackgroundView reveal = new BackgroundView(host);
        View content = new View(host);
        content.setBackgroundColor(Color.RED);
        reveal.addView(content, new ViewGroup.LayoutParams(100, 100));
        reveal.setPathCoordinate(50, 50);
        // The circle is centred at (50, 50) but not yet opened, so the centre pixel is fully
        // transparent although the red child covers it.
        assertEquals(0, Color.alpha(drawn(reveal, 100, 100).getPixel(50, 50)));
        reveal.openViewNoAnimation();
        // The parent is the FrameLayout that drawn added the reveal to, drawn again after the
        // opening.
        assertEquals(Color.RED, AppHost.picture((View) reveal.getParent()).getPixel(50, 50));

        // the ripple runs once shown, and takes the colour it is given
        ActivityController<Activity> shown = Robolectric.buildActivity(Activity.class).setup();
        // The two-argument constructor needs an AttributeSet, so an empty one is built.
        ExcessiveView ripple = new ExcessiveView(shown.get(), Robolectric.buildAttributeSet().build());
        shown.get().setContentView(ripple, new ViewGroup.LayoutParams(400, 400));
        AppHost.idle(100);
        // Focus is given after a first idle, so the ripple is already laid out at 400 by 400 when
        // it gets focus.
        shown.windowFocusChanged(true);
        AppHost.idle(1000);
        // A first child scaled above 1 after 1 s shows the animation actually advanced.
        assertTrue(ripple.getChildAt(0).getScaleX() > 1f);
        ripple.setColor(Color.RED);
        assertEquals(Color.RED, AppHost.picture(ripple).getPixel(300, 200));
    }

    @Test
    public void cachedSensorReadingIsScaledAndWinsOverBattery() throws Exception {
        // The raw value 45000 comes back as 45.
        sensor("45000");
        // As if the last battery broadcast had said 31 °C.
        BatteryTemperatureMonitor.temperature = 31;
        try {
            assertEquals(45, BatteryTemperatureMonitor.getTemperature(app));
        } finally {
            // The static value is reset in finally so later tests never see a leftover 31.
            BatteryTemperatureMonitor.temperature = 0;
        }
        // Small readings are doubled until they pass 20.
        sensor("8");
        // 8 doubles to 16, still not past 20, then to 32.
        assertEquals(32, TemperatureReader.getTempBySys(app));
    }

    @Test
    public void rejectedReadingsAreNeverReturned() throws Exception {
        // A zero reading and a negative reading are each written as the cached sensor.
        for (String reading : Arrays.asList("0", "-45000")) {
            String path = sensor(reading);
            int temp = TemperatureReader.getTempBySys(app);
            // Either no sensor gave a value, or another sensor did and became the cached one.
            String cached = MMKV.defaultMMKV().decodeString("temp_file_path", null);
            // The failing case is a nonzero temperature while the rejected file is still the
            // cached path.
            assertTrue(reading + " -> " + temp, temp == 0 || !path.equals(cached));
        }
    }
}
