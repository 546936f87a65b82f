/*
 * Tests the junk clean flow end to end and the scan engine's locking. setUp clears engine
 * singletons, mounts storage and writes a non-junk music file, and tearDown restores the stored
 * server config. Each test writes files under the storage root, starts the service, waits for the
 * installed-app listing, then opens the junk screen. waitFor advances frames while engine threads
 * work, whereas settle only sleeps and leaves the UI queue untouched. The tests check which files
 * survive the clean, the totals shown, permission handling, and scans that are replaced or receive
 * items at the same moment.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.SparseArray;
import android.support.sdk.core.data.PrefsManager;
import android.support.client.ConfigManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.AppHost;
import com.ralvanix.boost.clean.save.antivirus.monster.main.TTMainActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.result.TTResultActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.service.MainService;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.FileSizeUtils;
import com.zenderex.cleaner.EngineManager;
import com.zenderex.cleaner.JunkCleaner;
import com.zenderex.cleaner.JunkManager;
import com.zenderex.cleaner.ScanListener;
import com.zenderex.job.JobFinishedEvent;
import com.zenderex.job.ScanItemEvent;
import com.zenderex.junk.CacheScanJob;
import com.zenderex.scan.CheckableItem;
import com.zenderex.scan.JunkContent;
import com.zenderex.system.ScanDirectories;
import com.zenderex.util.ApkScanner;
import com.zenderex.util.CacheRuleStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

/**
 * The junk clean job: main screen clean button, permission gate, scan of a made-up storage tree, result
 * list, clean, result screen. The engine is wired as MainService wires it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JunkCleanJobTest {
    private Application app;
    private File sd;
    /**
     * The server config string as found before the test, put back in tearDown.
     */
    private String savedConfig;
    /**
     * A file that is not junk; it must survive every clean.
     */
    private File music;

    @Before
    public void setUp() throws Exception {
        AppHost.pauseFrames();
        app = RuntimeEnvironment.getApplication();
        // Runs before anything touches JunkManager, so each test builds the engine afresh against
        // its own application.
        freshProcess();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        sd = Environment.getExternalStorageDirectory();
        // storage is never bare on a phone: a file that is no junk
        music = file("Music/song.mp3", 100);
        // Read after freshProcess and before any serverConfig call, so this is the value the test
        // started with.
        savedConfig = PrefsManager.getManager(app).getString("key_server_config_string", "");
    }

    @After
    public void tearDown() {
        // Restores the config, with an empty saved value written as {}, and has ConfigManager read
        // it again.
        PrefsManager.getManager(app).put("key_server_config_string", savedConfig.isEmpty() ? "{}" : savedConfig);
        ConfigManager.getInstance().getParamString();
    }

    /** Host's part: statics left by an earlier test in this JVM belong to an earlier app; a new process has none. */
    private static void freshProcess() throws Exception {
        // The old JunkManager is unregistered from the shared default EventBus; otherwise it would
        // still receive the scan events posted for the new instance.
        Object manager = setStatic(JunkManager.class, "instance", null);
        if (manager != null && EventBus.getDefault().isRegistered(manager)) {
            EventBus.getDefault().unregister(manager);
        }
        // These singletons are dropped so that their getInstance calls build them again during
        // this test.
        for (Class<?> type : new Class<?>[]{EngineManager.class, JunkCleaner.class, ScanDirectories.class,
                ApkScanner.class}) {
            setStatic(type, "instance", null);
        }
        // Reset so that waits on scanFinished only end once this test's service has listed the
        // installed apps.
        MainService.scanFinished = false;
    }

    /**
     * Sets a static field by reflection, private ones included, and returns the old value;
     * freshProcess uses that value to unregister the old manager.
     */
    private static Object setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        Object old = f.get(null);
        f.set(null, value);
        return old;
    }

    /**
     * Writes a file of zero bytes below the storage root; for example, file("logs/app.log", 1000)
     * makes a 1000-byte file and its folder.
     */
    private File file(String path, int bytes) throws Exception {
        return write(new File(sd, path), bytes);
    }

    /** DCIM as the app looks it up (on this host it is not below the storage root). */
    private File thumbnail() throws Exception {
        return write(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                ".thumbnails/t1.jpg"), 3000);
    }

    /**
     * Creates any missing parent folders, then writes that many zero bytes, replacing any earlier
     * content.
     */
    private static File write(File f, int bytes) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
        return f;
    }

    private void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The server's parameters as the SDK stores them. */
    private void serverConfig(String json) {
        // Stores the JSON where the SDK keeps the server parameters, then has ConfigManager read
        // it.
        PrefsManager.getManager(app).put("key_server_config_string", json);
        ConfigManager.getInstance().getParamString();
    }

    /** Lets frames pass while the engine's threads work, until done. */
    private static void waitFor(String what, long ms, Callable<Boolean> done) throws Exception {
        // Each round passes 64 ms of frames and then sleeps 5 ms of real time, so engine threads
        // can progress. Once the deadline passes while the condition is still false, the test
        // fails.
        long end = System.currentTimeMillis() + ms;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            AppHost.idle(64);
            Thread.sleep(5);
        }
    }

    /** MainService started as the host does, then the installed apps listed. */
    private static void startService() throws Exception {
        AppHost.startMainService();
        // Returns only after the service has set scanFinished, so scans in these tests start with
        // the installed apps already known.
        waitFor("installed apps listed", 20000, () -> MainService.scanFinished);
    }

    /** From the main screen's clean button to the junk screen. */
    private static TTJunkCleanActivity openFromMain() throws Exception {
        startService();
        // The main screen is built directly, and the 200 ms idle lets it settle before its clean
        // button is clicked.
        TTMainActivity main = Robolectric.buildActivity(TTMainActivity.class).setup().get();
        AppHost.idle(200);
        main.findViewById(R.id.main_clean_btn).performClick();
        Activity next = AppHost.openStarted(main);
        assertNotNull(next);
        return (TTJunkCleanActivity) next;
    }

    /** The junk screen as the clean button opens it, without the main screen. */
    private static TTJunkCleanActivity openJunk() throws Exception {
        startService();
        return Robolectric.buildActivity(TTJunkCleanActivity.class).setup().get();
    }

    private static void awaitResultList(TTJunkCleanActivity junk) throws Exception {
        // Ends when the clean button shows or when the screen finishes itself. The 1500 ms idle
        // after that lets the list's animations play out before the tests read it.
        waitFor("scan end and result list", 60000, () -> junk.isFinishing()
                || junk.findViewById(R.id.btn_junk).getVisibility() == View.VISIBLE);
        AppHost.idle(1500);
    }

    private static TTResultActivity awaitResult(TTJunkCleanActivity junk) throws Exception {
        waitFor("clean end", 60000, junk::isFinishing);
        // The intent is peeked, not taken, so openStarted can still open it; result_type 1 is what
        // the clean path is expected to send.
        Intent next = shadowOf(junk).peekNextStartedActivity();
        assertEquals(TTResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("result_type", 0));
        TTResultActivity result = (TTResultActivity) AppHost.openStarted(junk);
        AppHost.idle(500);
        return result;
    }

    private static long resultValue(TTJunkCleanActivity junk) {
        // Returns -1 when the extra is absent, so a missing extra is not mistaken for a zero size.
        return shadowOf(junk).peekNextStartedActivity().getLongExtra("result_value", -1);
    }

    /** The result list's item rows (lv_content children) whose item carries path, or null. */
    private static View rowOf(View root, String path) {
        // Searches depth-first for an lv_content list and matches items by path. Child i is
        // compared with adapter item i, so this holds only while the list shows its rows from
        // position 0.
        if (root instanceof ListView && root.getId() == R.id.lv_content) {
            ListView list = (ListView) root;
            for (int i = 0; i < list.getChildCount(); i++) {
                @SuppressWarnings("unchecked")
                CheckableItem<JunkContent> item = (CheckableItem<JunkContent>) list.getItemAtPosition(i);
                if (path.equals(item.getContent().path)) {
                    return list.getChildAt(i);
                }
            }
        } else if (root instanceof ViewGroup) {
            // When several lv_content lists exist, one per group, the first match in child order
            // is returned.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View row = rowOf(((ViewGroup) root).getChildAt(i), path);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    @Test
    public void cleanButtonScansCleansAndShowsCleanedSize() throws Exception {
        grantStorage();
        File apk = file("Download/old_game.apk", 2000);
        File thumb = thumbnail();
        File leftover = file("zoiper/calls.db", 4000);
        File log = file("logs/app.log", 1000);
        File tmp = file("tmpdir/part.tmp", 500);
        File empty = new File(sd, "emptydir");
        // mkdirs returns false for an existing folder, so this also asserts that the folder is
        // new.
        assertTrue(empty.mkdirs());
        // an installed app's cache folder, listed as system cache with what it holds
        AppHost.installApp("com.example.camera", "Camera");
        // The cache file holds 7777 bytes, the size the system cache row must show.
        File cache = file("Android/data/com.example.camera/cache/img.bin", 7777);

        TTJunkCleanActivity junk = openFromMain();
        AppHost.idle(300);
        AppHost.saveScreen(junk, "junk-1-scanning");
        awaitResultList(junk);
        AppHost.saveScreen(junk, "junk-2-result-list");
        String list = AppHost.texts(junk.getWindow().getDecorView());
        // 2000 + 3000 + 4000 + 1000 + 500 + 7777, and the empty folder's 0 counted as 4
        long total = 18281;
        // The expected button text is built with the same format and the same size formatter, so
        // it matches in any locale.
        assertTrue(list, list.contains(junk.getString(R.string.junk_clean_btn, FileSizeUtils.readableFileSize(total))));
        // The system-cache group shows its label with the size on the next line.
        assertTrue(list, list.contains(junk.getString(R.string.junk_system_cache) + "\n"
                + FileSizeUtils.readableFileSize(7777)));

        junk.findViewById(R.id.btn_junk).performClick();
        AppHost.idle(1200);
        AppHost.saveScreen(junk, "junk-3-cleaning");
        TTResultActivity result = awaitResult(junk);
        AppHost.saveScreen(result, "junk-4-result");

        // For the thumbnail, the leftover and the cache, the parent folder is checked, so the
        // clean must remove whole folders and not only their files.
        for (File f : new File[]{apk, thumb.getParentFile(), leftover.getParentFile(), log, tmp, empty,
                cache.getParentFile()}) {
            assertFalse(f.getPath(), f.exists());
        }
        assertTrue(music.exists());
        String shown = AppHost.texts(result.getWindow().getDecorView());
        // The result screen formats the total with computeSize, while the list used
        // readableFileSize.
        assertTrue(shown, shown.contains(FileSizeUtils.computeSize(total)));
    }

    @Test
    public void permissionPanelWaitsForStorageAndClosesWhenRefused() throws Exception {
        // key_permission_allow set to true makes the screen show its permission panel instead of
        // scanning at once.
        serverConfig("{\"key_permission_allow\":true}");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        thumbnail();
        TTJunkCleanActivity junk = openJunk();
        View panel = junk.findViewById(R.id.rl_permission);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Records the scan version before the grant; a larger version afterwards shows that a new
        // scan started.
        int version = JunkManager.getInstance(app).getScanVersion();

        junk.findViewById(R.id.btn_go_permission).performClick();
        // Request code 1 is the storage request the panel's button sends.
        assertEquals(1, shadowOf(junk).getLastRequestedPermission().requestCode);
        // phone state is already granted: the storage answer is handled at once
        grantStorage();
        // The callback is called directly, so the test chooses the user's answer itself.
        junk.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.GONE, panel.getVisibility());
        awaitResultList(junk);
        assertTrue(JunkManager.getInstance(app).getScanVersion() > version);

        // phone state not yet granted: asked for after storage; a refused storage closes the screen
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        TTJunkCleanActivity second = Robolectric.buildActivity(TTJunkCleanActivity.class).setup().get();
        second.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // A refused storage answer, with phone state missing, leads to a code-2 request, and the
        // screen stays open until that answer arrives too.
        assertEquals(2, shadowOf(second).getLastRequestedPermission().requestCode);
        assertFalse(second.isFinishing());
        second.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(second.isFinishing());
    }

    @Test
    public void scanWaitsForInstalledAppListing() throws Exception {
        grantStorage();
        thumbnail();
        // the screen is opened while MainService is still listing installed apps
        int version = scanVersion();
        TTJunkCleanActivity junk = Robolectric.buildActivity(TTJunkCleanActivity.class).setup().get();
        assertEquals(View.GONE, junk.findViewById(R.id.rl_permission).getVisibility());
        AppHost.idle(500);
        // The real-time sleep gives engine threads a chance to start a scan; an unchanged version
        // shows that none did.
        Thread.sleep(200);
        assertEquals(version, scanVersion());

        AppHost.startMainService();
        awaitResultList(junk);
        // 3000 is the thumbnail's size, the only junk in this test.
        assertEquals(3000, resultTotal(junk));
    }

    private static int scanVersion() throws Exception {
        // scanVersion is a static field, so every JunkManager instance shares it.
        Field f = JunkManager.class.getDeclaredField("scanVersion");
        f.setAccessible(true);
        return (int) f.get(null);
    }

    private static long resultTotal(TTJunkCleanActivity junk) throws Exception {
        // totalSize is read from the activity by reflection, as the screen holds it after the
        // scan.
        Field f = TTJunkCleanActivity.class.getDeclaredField("totalSize");
        f.setAccessible(true);
        return (long) f.get(junk);
    }

    @Test
    public void sectionsWithNoItemsEndAndEmptyStorageGoesStraightToResult() throws Exception {
        grantStorage();
        File thumb = thumbnail();
        TTJunkCleanActivity junk = openJunk();
        awaitResultList(junk);
        // every row of the scan got its tick, though only one section found anything
        assertEquals(4, finishedRows(junk.findViewById(R.id.rv_animation)));
        assertEquals(3000, resultTotal(junk));
        // The first screen is finished before the thumbnail is deleted, so the next screen runs
        // its own scan.
        junk.finish();

        // With the thumbnail gone, only the music file is left, so the scan finds nothing.
        assertTrue(thumb.delete());
        TTJunkCleanActivity nothing = Robolectric.buildActivity(TTJunkCleanActivity.class).setup().get();
        waitFor("result screen", 60000, nothing::isFinishing);
        // result_value 0 means nothing was cleaned; an absent extra would have read as -1.
        assertEquals(0, resultValue(nothing));
        assertEquals(TTResultActivity.class.getName(),
                shadowOf(nothing).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void uncheckedItemStays() throws Exception {
        grantStorage();
        File apk = file("Download/keep.apk", 2000);
        File thumb = thumbnail();
        TTJunkCleanActivity junk = openJunk();
        awaitResultList(junk);
        // the groups open as their items arrive; untick the APK's row
        View apkRow = rowOf(junk.findViewById(R.id.rv_list), apk.getPath());
        assertNotNull(apkRow);
        // ch_click unticks the APK, so the button then shows 3000 bytes, the thumbnail alone,
        // without the APK's 2000.
        apkRow.findViewById(R.id.ch_click).performClick();
        AppHost.idle(300);
        assertTrue(AppHost.texts(junk.getWindow().getDecorView()).contains(
                junk.getString(R.string.junk_clean_btn, FileSizeUtils.readableFileSize(3000))));

        junk.findViewById(R.id.btn_junk).performClick();
        awaitResult(junk);
        assertTrue(apk.exists());
        assertFalse(thumb.exists());
    }

    @Test
    public void closedScreenStopsItsEndlessAnimations() throws Exception {
        grantStorage();
        thumbnail();
        startService();
        // The controller is kept so the screen can be paused, stopped and destroyed in the middle
        // of the clean.
        ActivityController<TTJunkCleanActivity> screen = Robolectric.buildActivity(TTJunkCleanActivity.class).setup();
        TTJunkCleanActivity junk = screen.get();
        awaitResultList(junk);
        junk.findViewById(R.id.btn_junk).performClick();
        AppHost.idle(100);
        screen.pause().stop().destroy();
        // the scan's sweep, the clean's spinning oval and the shaking broom (the host ends an endless
        // animator after its second turn, so each is looked at within that)
        for (int id : new int[]{R.id.bg_scan_img, R.id.fr_bg_oval_layout, R.id.ll_broom_layout}) {
            View view = junk.findViewById(id);
            // Each rotation is read, 300 ms of frames pass, and it is read again. Equal values
            // with zero tolerance show the animation stopped, and the id's entry name becomes the
            // failure message.
            float angle = view.getRotation();
            AppHost.idle(300);
            assertEquals(junk.getResources().getResourceEntryName(id), angle, view.getRotation(), 0f);
        }
    }

    /** How many rows of the scan's list show their tick. */
    private static int finishedRows(View list) {
        // Counts the direct children whose iv_finish shows; only rows currently laid out are
        // counted.
        int n = 0;
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            if (((ViewGroup) list).getChildAt(i).findViewById(R.id.iv_finish).getVisibility() == View.VISIBLE) {
                n++;
            }
        }
        return n;
    }

    /** A second storage root, as the data folder is on a phone: what the first root lacks ends no search. */
    @Test
    public void emptyFoldersOnTheFirstRootLeaveLaterRootsScanned() throws Exception {
        grantStorage();
        AppHost.installApp("com.example.camera", "Camera");
        AppHost.installApp("com.glu.deerhunter", "Deer Hunter");
        // The first root gets empty Android/data and tilecache folders, so the scan meets them
        // before it reaches the content on the second root.
        assertTrue(new File(sd, "Android/data").mkdirs());
        assertTrue(new File(sd, "tilecache").mkdirs());
        // root2 sits beside the storage root and is added to the scan folders below.
        File root = new File(sd.getParentFile(), "root2");
        File cache = write(new File(root, "Android/data/com.example.camera/cache/img.bin"), 7777);
        File tiles = write(new File(root, "tilecache/map1/tiles/t.bin"), 900);
        // the glu wallet's folder, kept while a glu app is installed
        File wallet = write(new File(root, "Android/data/com.glu.android.gwallet/wallet.dat"), 300);
        // A cache rule for the camera package whose fullPath is expected to cover
        // tilecache/map1/tiles, as the later assert on the tiles folder checks.
        CacheRuleStore.CacheEntry rule = new CacheRuleStore.CacheEntry();
        rule.packageName = "com.example.camera";
        rule.fullPath = "/tilecache/<<<map.*/tiles";
        rule.folder = "Tiles";
        rule.scope = 1;
        rule.type = 1;
        // The rule store is loaded before the extra rule is put into its map.
        CacheRuleStore.getInstance().loadrulestring(app);
        CacheRuleStore.getInstance().getCachesMap().put(rule.packageName, Collections.singletonList(rule));
        // The second root is appended to the scan folders, so it is scanned after the first root.
        ScanDirectories.getInstance().getScanDirs().add(root.getPath());
        try {
            TTJunkCleanActivity junk = openJunk();
            awaitResultList(junk);
            junk.findViewById(R.id.btn_junk).performClick();
            awaitResult(junk);
        } finally {
            // The rule is removed in finally because the rule store is not reset by freshProcess.
            CacheRuleStore.getInstance().getCachesMap().remove(rule.packageName);
        }
        assertFalse(cache.getParentFile().exists());
        assertFalse(tiles.getParentFile().exists());
        // The wallet file must survive, since the installed app it belongs to is still present.
        assertTrue(wallet.exists());
    }

    /** A scan replaced while its end waits for the UI thread, or while its last finish waits for the lock. */
    @Test
    public void replacedScanNeitherEndsNorTrimsTheNewOne() throws Exception {
        grantStorage();
        startService();
        JunkManager manager = JunkManager.getInstance(app);
        // counts[0] counts onScanEnd calls, and counts[1] counts section ends under the current
        // version.
        int[] counts = new int[2];
        // first is the version the next startScan is expected to take, which assumes startScan
        // raises the version by one.
        int first = manager.getScanVersion() + 1;
        manager.startScan(4, listener(null));
        // settle is used rather than waitFor, so the first scan's end stays queued on the UI
        // thread when the second scan starts.
        settle("first scan's jobs done", () -> jobsLeft(manager, first) == 0);
        manager.startScan(4, listener(counts));
        // jobsLeft returns -1 until the version reaches first + 1, so this waits for the second
        // scan to take over.
        settle("second scan started", () -> jobsLeft(manager, first + 1) >= 0);
        // The manager's listener field is taken as null once a scan has ended. waitFor now lets
        // the queued UI work run, including the first scan's late end.
        waitFor("second scan's end", 20000, () -> ReflectionHelpers.getField(manager, "listener") == null);
        // one end, and one end per section (1, 2, 3, 4, 5), under the second scan's version
        assertEquals(1, counts[0]);
        assertEquals(5, counts[1]);

        Object lock = ReflectionHelpers.getField(manager, "jobsLock");
        CacheScanJob job = new CacheScanJob(app);
        // Holding jobsLock, a finish event for job 2 of the current version is posted, and its
        // handler blocks on the lock. Meanwhile a new scan is begun with a fresh job 2, so once
        // the lock is freed the handler must leave that new job in place.
        synchronized (lock) {
            EventBus.getDefault().post(new JobFinishedEvent(2, manager.getScanVersion()));
            settle("finish event at the lock", () -> blockedInJunkManager() == 1);
            manager.beforeScanStart();
            runningJobs(manager).put(2, job);
        }
        settle("finish event handled", () -> blockedInJunkManager() == 0);
        synchronized (lock) {
            assertSame(job, runningJobs(manager).get(2));
        }
    }

    /** Two items of one section, each on its own event thread, reach the section's size at once. */
    @Test
    public void itemsArrivingTogetherAllCount() throws Exception {
        JunkManager manager = JunkManager.getInstance(app);
        manager.beforeScanStart();
        // Holding sizesLock keeps both item handlers blocked until both have arrived, so they
        // compete for the lock at the same moment.
        Object lock = ReflectionHelpers.getField(manager, "sizesLock");
        synchronized (lock) {
            for (int i = 0; i < 2; i++) {
                JunkContent item = new JunkContent(1);
                item.size = 100;
                item.path = "/cache/" + i;
                EventBus.getDefault().post(new ScanItemEvent(item, manager.getScanVersion()));
            }
            settle("both items at the sizes", () -> blockedInJunkManager() == 2);
        }
        settle("both items counted", () -> blockedInJunkManager() == 0);
        synchronized (lock) {
            // Two items of 100 bytes each make 2 entries and 200 bytes in section 1.
            assertEquals(2, manager.getSectionJunkData(1).size());
            assertEquals(200, manager.getSectionJunkSize(1));
        }
    }

    /** Counts, for the given scan, its onScanEnd calls and its onScanSectionEnd calls under its own version. */
    private ScanListener listener(int[] counts) {
        // A listener passed null counts nothing; the first scan uses it only to start.
        return new ScanListener() {
            public void onSucScanOnePath(int version, String path) { }
            public void onScanStart(int version) { }
            public void onJunkDataUpdate(int version, int section) { }
            public void onScanInterrupted(int version) { }

            public void onScanSectionEnd(int version, int section) {
                // Section ends reported while an older scan's version is no longer current are not
                // counted.
                if (counts != null && version == JunkManager.getInstance(app).getScanVersion()) {
                    counts[1]++;
                }
            }

            public void onScanEnd(int version) {
                if (counts != null) {
                    counts[0]++;
                }
            }
        };
    }

    private static SparseArray<Object> runningJobs(JunkManager manager) {
        // The running jobs are keyed by job id, as runningJobs(manager).put(2, job) uses them.
        return ReflectionHelpers.getField(manager, "runningJobs");
    }

    /** Jobs the scan of this version has left, or -1 while another version runs. */
    private static int jobsLeft(JunkManager manager, int version) throws Exception {
        // Reads under jobsLock, so the version and the job count come from the same moment.
        synchronized (ReflectionHelpers.<Object>getField(manager, "jobsLock")) {
            return manager.getScanVersion() == version ? runningJobs(manager).size() : -1;
        }
    }

    /** How many threads wait for a lock inside JunkManager. */
    private static int blockedInJunkManager() {
        int n = 0;
        // A thread counts if it is BLOCKED and any frame on its stack is in JunkManager.
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getKey().getState() == Thread.State.BLOCKED && java.util.Arrays.stream(t.getValue())
                    .anyMatch(e -> e.getClassName().equals(JunkManager.class.getName()))) {
                n++;
            }
        }
        return n;
    }

    /** Waits for the engine's threads alone: the UI thread's queue is left as it is. */
    private static void settle(String what, Callable<Boolean> done) throws Exception {
        // A fixed 20-second limit; only real time passes, and no frames advance.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(5);
        }
    }
}
