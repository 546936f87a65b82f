/*
 * Runs the app's SDK jobs end to end under Robolectric against a local HTTP server, checking what
 * they store in prefs, send to the server, broadcast and show. The Runner calls beforeApp inside
 * the sandbox before each application is created, so every test gets its own server, freshly reset
 * SDK statics and a system property with the server's URL. Each test drives the app through
 * AppHost (activities, MainService, idle frames) and polls with await until the job under test has
 * finished before it asserts. server.received(name) gives the requests of one endpoint as a list
 * of JSON objects, in arrival order.
 */
package android.support.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.sdk.core.data.PrefsManager;
import android.support.sdk.core.prefs.Prefs;
import android.support.sdk.core.ui.UpdateDialog;
import android.support.sdk.core.util.DateUtils;
import android.view.View;

import com.android.volley.RequestQueue;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.ralvanix.boost.clean.save.antivirus.monster.AppHost;
import com.ralvanix.boost.clean.save.antivirus.monster.app.config.AdConfig;
import com.ralvanix.boost.clean.save.antivirus.monster.main.TTMainActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.main.TTSplashActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import example.SdkStandInServer;

/**
 * The SDK's jobs against the stand-in server of stubs/, on loopback, through ApplicationEX's own
 * SdkBootstrap.init: before Robolectric creates the application, each test starts the server with
 * its own data file (@ServerData) and points the SDK at it with the sdk.server property.
 */
@RunWith(SdkJobsTest.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SdkJobsTest {
    /**
     * The app's package: what the params request must send as pkg_name, and the package btn_2's
     * resource id is looked up in.
     */
    private static final String PKG = "com.clean.junk.cleaner.fast.master";

    /** The data file of the test's server (single quotes stand for double); unreachable: stopped before the app starts. */
    @Retention(RetentionPolicy.RUNTIME)
    @interface ServerData {
        String value();

        /**
         * When false, the server is started and its URL published, then stopped, so the property
         * names a server that no longer runs.
         */
        boolean reachable() default true;
    }

    /** Calls beforeApp with the test method before Robolectric creates the application. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
            // Going through bootstrappedMethod's class reaches the sandbox's copy, whose statics
            // the app will use; calling before super.beforeTest puts the server and property in
            // place before the application and its SdkBootstrap.init start.
            bootstrappedMethod.getDeclaringClass().getMethod("beforeApp", Method.class).invoke(null, bootstrappedMethod);
            super.beforeTest(sandbox, method, bootstrappedMethod);
        }
    }

    /**
     * Replaced for each test in beforeApp and null during an unreachable test, which therefore
     * must not call received.
     */
    private static SdkStandInServer server;
    /** What reached the runtime's own handler, which CrashHandler chains to. */
    private static final List<Throwable> runtimeCrashes = new ArrayList<>();
    private Application app;
    private PrefsManager prefs;

    /**
     * Public and static because the Runner finds it by name and invokes it on null; the previous
     * test's server is stopped first, so at most one runs at a time.
     */
    public static void beforeApp(Method test) throws Exception {
        newProcess();
        if (server != null) {
            server.stop();
        }
        // A temp file per test, removed when the JVM exits.
        File data = File.createTempFile("sdk-data", ".json");
        data.deleteOnExit();
        // Turns each ' into ", so {'code':5} is written as {"code":5}.
        Files.write(data.toPath(), test.getAnnotation(ServerData.class).value().replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        server = new SdkStandInServer(0, data);
        // Set before the application exists; the port in the URL is whatever start() returns.
        System.setProperty(ServerUrls.SERVER_PROPERTY, "http://127.0.0.1:" + server.start());
        if (!test.getAnnotation(ServerData.class).reachable()) {
            server.stop();
            server = null;
        }
    }

    /**
     * Host's part: a device starts each run in a new process, the JVM keeps the SDK's statics from the
     * previous test, so they go back to their initial state; the runtime's own uncaught-exception
     * handler is in place before the app starts; and the clock shows today, not Robolectric's 1970.
     */
    private static void newProcess() throws Exception {
        // Today's date keeps day-based prefs such as used_day_base comparable with
        // DateUtils.getTodayDayInYear.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        // runtimeCrashes is never cleared between tests, so a test reads its last entry rather
        // than its size.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                runtimeCrashes.add(e);
                e.printStackTrace();
            }
        });
        // SdkBootstrap is not among the classes reset below, so once its context has been set,
        // every later test in the sandbox goes on to the reset.
        if (SdkBootstrap.context == null) {
            return;
        }
        // Only these classes are reset; a static in any other SDK class keeps its value from the
        // previous test.
        for (Class<?> type : Arrays.asList(PrefsManager.class, Prefs.class, ConfigManager.class, AdPriorityManager.class,
                ActivationStats.class, UpdateManager.class, CrashHandler.class, EventHub.class, EventLogger.class,
                EventDao.class, LogSender.class, AdConfig.class)) {
            for (Field field : type.getDeclaredFields()) {
                // Finals are left alone, since Field.set on a static final field throws
                // IllegalAccessException even after setAccessible.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    // A leftover Volley queue is stopped before its field is cleared, so its
                    // dispatcher threads from the previous test do not keep running.
                    if (field.get(null) instanceof RequestQueue) {
                        ((RequestQueue) field.get(null)).stop();
                    }
                    // Back to the type's default: false for boolean, the boxed int 0 for other
                    // primitives (Field.set widens it for long, float or double fields), null for
                    // references.
                    field.set(null, field.getType() == boolean.class ? Boolean.FALSE : field.getType().isPrimitive() ? (Object) 0 : null);
                }
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
        }
        // System properties are JVM-wide, so clearing it keeps test classes run later in this JVM
        // from using the URL of a stopped server.
        System.clearProperty(ServerUrls.SERVER_PROPERTY);
    }

    @Before
    public void setUp() {
        // Pauses frames before the test builds any activity, so animations move only when idle()
        // advances the clock.
        AppHost.pauseFrames();
        app = RuntimeEnvironment.getApplication();
        prefs = PrefsManager.getManager(app);
    }

    @Test
    @ServerData("{'params':{'key_splash_time':3456}}")
    public void serverParamsGiveTheSplashTime() throws Exception {
        // No activity is built: the config fetch runs from application start alone, and the test
        // waits for key_server_config_last_time before reading AdConfig.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return prefs.contains("key_server_config_last_time");
            }
        });
        // 3456 comes from the served key_splash_time; 8000, in the tests where nothing is stored,
        // is the value that stays.
        assertEquals(3456L, AdConfig.getInstance().splashTime.get());
        assertEquals(PKG, server.received("params").get(0).getString("pkg_name"));
    }

    @Test
    @ServerData("{}")
    public void secondLaunchCountsTwoAndBaseDataIsPostedOncePerDay() throws Exception {
        // First launch in this process; waiting for base_post_success makes sure the base post has
        // returned before the count is read.
        Robolectric.buildActivity(TTSplashActivity.class).setup();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return prefs.getBoolean("base_post_success", false);
            }
        });
        assertEquals(1, ActivationStats.getLaunchNumber());
        // A second launch on the same day: the count reaches 2 in memory and in prefs, while
        // base_data stays at one request.
        Robolectric.buildActivity(TTSplashActivity.class).setup();
        AppHost.idle(500);
        assertEquals(2, ActivationStats.getLaunchNumber());
        assertEquals(2L, prefs.getLong("key_launch_number", 0));
        // used_day_base holds today's day of the year, which is why newProcess moves the clock off
        // 1970.
        assertEquals(DateUtils.getTodayDayInYear(), prefs.getInt("used_day_base", 0));
        assertEquals(1, server.received("base_data").size());
    }

    @Test
    @ServerData("{'channel':{'ch':'partner_a','sub_ch':'campaign_7'}}")
    public void serverChannelReachesPrefsAndBroadcastAndFetchesAgain() throws Exception {
        prefs.put("key_is_posting_channel", true); // left by a process killed during a channel post
        // The same-channel test below does without MainService and still gets its channel post.
        AppHost.startMainService();
        handOverReferrer("utm_source=partner_a&utm_campaign=campaign_7");
        // Two params requests, the one at start and a second one; the second carries the new ch,
        // as asserted below.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return server.received("params").size() == 2;
            }
        });
        // The channel post carries the referrer exactly as handed over, with is_report false.
        JSONObject post = server.received("channel_data").get(0);
        assertEquals("utm_source=partner_a&utm_campaign=campaign_7", post.getString("referrer"));
        assertFalse(post.getBoolean("is_report"));
        assertEquals("partner_a", prefs.getString("key_channel", null));
        assertEquals("campaign_7", prefs.getString("key_sub_channel", null));
        assertTrue(channelBroadcast());
        assertEquals("partner_a", server.received("params").get(1).getString("ch"));
    }

    @Test
    @ServerData("{'channel':{'ch':'gp_new','sub_ch':'empty'}}")
    public void channelEqualToTheCurrentOneChangesNothing() throws Exception {
        // No MainService and no leftover posting flag here; the referrer alone leads to the
        // channel post.
        handOverReferrer("utm_source=organic");
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Waiting for the posting flag to be present and false, not just for the request,
                // means the answer has been handled before the asserts check that nothing followed
                // from it.
                return server.received("channel_data").size() == 1 && prefs.contains("key_is_posting_channel")
                        && !prefs.getBoolean("key_is_posting_channel", true);
            }
        });
        // Extra time, so a broadcast or second fetch would have shown up had one been started.
        AppHost.idle(500);
        assertFalse(prefs.contains("key_channel"));
        assertFalse(channelBroadcast());
        // Only the start-up params request: an unchanged channel brings no second fetch.
        assertEquals(1, server.received("params").size());
    }

    @Test
    @ServerData("{'priority':{'SPLASH_INTER':['fb_inter','admob_inter_2','admob_inter_1'],'DEFAULT':['admob_inter_1']}}")
    public void priorityListsFollowTheServerOrder() throws Exception {
        // Read through the static Prefs rather than PrefsManager; a time above zero is taken as
        // the sign the priority lists are in.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return Prefs.getLong("Priority_Data_Time", 0) > 0;
            }
        });
        assertEquals(Arrays.asList("fb_inter", "admob_inter_2", "admob_inter_1"),
                AdPriorityManager.getInstance().getPriorityList("SPLASH_INTER"));
        // RESULT_INTER is not in the served data, so the DEFAULT list comes back for it.
        assertEquals(Arrays.asList("admob_inter_1"), AdPriorityManager.getInstance().getPriorityList("RESULT_INTER"));
    }

    @Test
    @ServerData("{'backup_info':{'force':false,'interval':0,'to':'com.example.newer','title':'A newer version',"
            + "'desc':'Cleans faster','btn_1':'Get it','btn_2':'Later','url':'https://play.example/newer'}}")
    public void updatePromptShowsOnTheMainScreen() throws Exception {
        // Waits for the update info to be saved before any main screen is built.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return prefs.contains("key_backup_info");
            }
        });
        // The main screen shows the clean guide on its first opening and the prompt from then on.
        Robolectric.buildActivity(TTMainActivity.class).setup();
        AppHost.idle(1000);
        Activity main = Robolectric.buildActivity(TTMainActivity.class).setup().get();
        AppHost.idle(500);
        // getLatestDialog is the last dialog Robolectric saw, so the instanceof check also proves
        // it is the update prompt.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog && dialog.isShowing());
        View window = dialog.getWindow().getDecorView();
        // Title, description, then btn_2's "Later" before btn_1's "Get it", in the order
        // AppHost.texts walks the layout.
        assertEquals("A newer version\nCleans faster\nLater\nGet it\n", AppHost.texts(window));
        // Pictures go to target/screens for a person to look at; no assert compares them.
        AppHost.saveScreen(main, "sdk-main-update");
        AppHost.saveView(window, "sdk-update-prompt");
        // Not forced: "Later" only closes the prompt.
        window.findViewById(app.getResources().getIdentifier("btn_2", "id", PKG)).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    @ServerData("{}")
    public void crashIsLoggedUnderExternalCacheAndPassedOn() throws Exception {
        // The crash log is expected under the external cache dir, so external storage is reported
        // mounted before the crash.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Thread crashing = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("sdk crash test");
            }
        });
        crashing.start();
        // join returns only after the thread has run its uncaught-exception handler, so the log is
        // written before it is looked for.
        crashing.join();
        File[] logs = new File(app.getExternalCacheDir(), "log").listFiles();
        assertEquals(1, logs.length);
        // Eight digits, an underscore, then crash.log, e.g. 12345678_crash.log.
        assertTrue(logs[0].getName().matches("\\d{8}_crash\\.log"));
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains("sdk crash test"));
        // The same exception reached the handler set in newProcess, so CrashHandler passed it on
        // after logging.
        assertEquals("sdk crash test", runtimeCrashes.get(runtimeCrashes.size() - 1).getMessage());
    }

    @Test
    @ServerData(value = "{'params':{'key_splash_time':3456},'priority':{'DEFAULT':['fb_inter']}}", reachable = false)
    public void unreachableServerStoresNothing() throws Exception {
        Robolectric.buildActivity(TTSplashActivity.class).setup();
        // Waits for the base post to end (flag present and false) rather than for a request, since
        // no request can arrive.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return prefs.contains("base_post_success") && !prefs.getBoolean("is_base_posting_data", true);
            }
        });
        AppHost.idle(500);
        // Nothing from the served params or priority data was stored, splashTime keeps 8000, and
        // the launch still counts.
        assertFalse(prefs.contains("key_server_config_string"));
        assertFalse(prefs.contains("used_day_base"));
        assertFalse(prefs.getBoolean("base_post_success", true));
        assertFalse(prefs.contains("Priority_Data"));
        assertEquals(8000L, AdConfig.getInstance().splashTime.get());
        assertEquals(1, ActivationStats.getLaunchNumber());
    }

    @Test
    @ServerData("{'code':5,'params':{'key_splash_time':3456}}")
    public void nonZeroCodeKeepsTheServerTimeOnly() throws Exception {
        Robolectric.buildActivity(TTSplashActivity.class).setup();
        // Waits for the params request, the stored server time and the end of the base post, so
        // every job using this data has finished.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return server.received("params").size() == 1 && prefs.contains("key_last_server_time")
                        && prefs.contains("base_post_success") && !prefs.getBoolean("is_base_posting_data", true);
            }
        });
        AppHost.idle(500);
        // With code 5 only key_last_server_time is kept from the answer; the config and its splash
        // time of 3456 are not.
        assertFalse(prefs.contains("key_server_config_string"));
        assertFalse(prefs.contains("key_server_config_last_time"));
        assertEquals(8000L, AdConfig.getInstance().splashTime.get());
        // The base post with this data is not counted as a success either: no used_day_base and
        // base_post_success false.
        assertFalse(prefs.contains("used_day_base"));
        assertFalse(prefs.getBoolean("base_post_success", true));
    }

    /**
     * Host's part: the Play Store's install-referrer service appears, handing over referrer as Play does;
     * ActivationStats' own 15 s retry then reaches it.
     */
    private void handOverReferrer(final String referrer) throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        play.versionCode = 80837300;
        play.applicationInfo = new ApplicationInfo();
        play.applicationInfo.packageName = play.packageName;
        // Makes the package known to the package manager before its service is added.
        pm.installPackage(play);
        ComponentName service = new ComponentName(play.packageName,
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        // The service and its intent filter let a bind on the referrer action resolve to this
        // component.
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        // A bind to that component gets this binder, whose c override answers every call with a
        // Bundle holding the given string under install_referrer.
        shadowOf(app).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle details = new Bundle();
                details.putString("install_referrer", referrer);
                return details;
            }
        });
        // Waits for the first channel post; await's limit of about 38 s of app time leaves room
        // for the 15 s retry.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return server.received("channel_data").size() == 1;
            }
        });
    }

    private boolean channelBroadcast() {
        // Robolectric records every broadcast sent since the app started, so one sent before this
        // call is found too.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("update_ch_action".equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** Lets the main looper run (frame by frame) until done, for at most 30 s of app time and about 18 s of real time. */
    private static void await(Callable<Boolean> done) throws Exception {
        // Each round lets 64 ms of app time pass (idle(50) runs four 16 ms frames) and sleeps 30
        // ms of real time, so real threads such as network calls and the server move on too; 600
        // rounds come to about 38 s of app time.
        for (int i = 0; i < 600 && !done.call(); i++) {
            AppHost.idle(50);
            Thread.sleep(30);
        }
        // Checked once more after the loop, so a condition that never came true fails the test
        // here.
        assertTrue(done.call());
    }
}
