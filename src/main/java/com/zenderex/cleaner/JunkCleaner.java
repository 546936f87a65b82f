/*
 * Deletes the files behind checked junk-scan items and reports progress to a JunkCleanCallback on
 * the UI thread. doJunkClean is the entry point: needsAsyncClean decides whether the item runs
 * inline on an ExecutorHelper thread or is queued. Then cleanContent picks the item's path source,
 * and each path goes through cleanFile, which may first run an external rm and then walks and
 * deletes what remains breadth-first. One AtomicInteger per doJunkClean call counts deletions
 * across these methods, and every tenth count triggers a throttled path notification. Checked
 * running apps are restarted rather than deleted and are remembered in lastCleanRunningAppMap.
 */
package com.zenderex.cleaner;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zenderex.JunkResourceIds;
import com.ralvanix.boost.clean.save.antivirus.monster.app.thread.ExecutorHelper;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.Logger;
import com.zenderex.scan.CheckableItem;
import com.zenderex.scan.ExpandableItem;
import com.zenderex.scan.JunkContent;
import com.zenderex.scan.PathListItem;
import com.zenderex.scan.RunningApp;
import com.zenderex.util.SystemUtils;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *  垃圾文件清理类
 */
public class JunkCleaner {
    /**
     * Set only by the first getInstance call; contexts passed later are ignored.
     */
    private static Context appContext;

    // 垃圾清理native dlt函数 是否使用开关,测试指标不好，默认性能关闭
    public static boolean nativeDeleteEnabled;

    /**
     * Checked before the rm route in cleanFile; while it is true only the Java file walk deletes.
     */
    private AtomicBoolean stopped = new AtomicBoolean(false);
    /**
     * Keyed by package name, so a package seen again in a later clean replaces its earlier entry;
     * no method in this class clears it, and getLastCleanRunningAppMap returns this live map.
     */
    private Map<String, RunningApp> lastCleanRunningAppMap = new HashMap<String, RunningApp>();

    private static JunkCleaner instance;

    private JunkCleaner() {

    }

    public static JunkCleaner getInstance(Context context) {
        if (instance == null) {
            synchronized (JunkCleaner.class) {
                if (instance == null) {
                    appContext = context;
                    instance = new JunkCleaner();
                }
            }
        }
        return instance;
    }

    // 上一次清理中被关闭的正在运行的应用（进程）
    public Map<String, RunningApp> getLastCleanRunningAppMap() {
        return lastCleanRunningAppMap;
    }


    /**
     * 判断是否采用清理延时策略
     * 需要删除的文件较多的清理项放到队列中清理，并延时通知该项清理结束
     */
    private boolean needsAsyncClean(CheckableItem<JunkContent> junkContent) {
        // Thresholds are strict: a type 2 item with 9 cache paths is queued, while one with
        // exactly 8 runs inline. Running-app items (finalType 4) and the item named by the
        // thumbnails string are queued regardless of size.
        if (4 == junkContent.getContent().finalType) {
            return true;
        } else if (junkContent.getContent() != null && junkContent.getContent().name != null
                && junkContent.getContent()
                .name.equals(appContext.getString(JunkResourceIds.StringIds.junk_thumbnails_folder))) {
            return true;
        } else if (5 == junkContent.getContent().finalType) {
            // finalType 5 items are cast to PathListItem here, so they must be built as that type.
            List<String> listPaths = ((PathListItem) junkContent).getPathList();
            if (listPaths != null && listPaths.size() > 8) {
                return true;
            }

        }
        // finalType 5 lists of 8 or fewer also reach these checks, so such an item can still be
        // queued by a long type-specific list.
        if (2 == junkContent.getContent().type && junkContent.getContent().cachePaths != null && junkContent.getContent().cachePaths.size() > 8) {
            return true;
        } else if (4 == junkContent.getContent().type && junkContent.getContent().residualPaths != null && junkContent.getContent().residualPaths.size() > 8)
            return true;
        else if (41 == junkContent.getContent().type && junkContent.getContent().residualPaths != null && junkContent.getContent().residualPaths.size() > 8)
            return true;
        else if (5 == junkContent.getContent().type && junkContent.getContent().systemPaths != null && junkContent.getContent().systemPaths.size() > 8)
            return true;
        else if (7 == junkContent.getContent().type && junkContent.getContent().thumbnailPaths != null && junkContent.getContent().thumbnailPaths.size() > 8)
            return true;
        else if (6 == junkContent.getContent().type && junkContent.getContent().adPaths != null && junkContent.getContent().adPaths.size() > 8)
            return true;
        return false;
    }

    /**
     * An item takes only the first matching branch, in this order: running apps, expandable
     * groups, finalType 5 path lists, type-specific lists, the path sets of items with no path,
     * then the single path.
     */
    private void cleanContent(AtomicInteger counts, int scene, CheckableItem<JunkContent> junkContent, boolean needCallback, JunkCleanCallback callback) {
        if (4 == junkContent.getContent().finalType) {
            ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            // Each checked package is passed to restartPackage with any exception swallowed, and
            // is recorded in lastCleanRunningAppMap even when that call threw.
            for (RunningApp app : junkContent.getContent().runningApps) {
                if (!app.checked)
                    continue;
                try {
                    am.restartPackage(app.packageName);
                } catch (Exception e) {
                }
                lastCleanRunningAppMap.put(app.packageName, app);
            }
        } else if (junkContent instanceof ExpandableItem) {
            ExpandableItem<JunkContent.JunkGroup> expItems = (ExpandableItem<JunkContent.JunkGroup>) junkContent;
            for (JunkContent.JunkGroup junkGroup : expItems.getExpandableContent()) {
                if (null == junkGroup)
                    continue;
                // Multi-path groups delete without per-file progress notifications whatever
                // needCallback says, while single-path groups pass needCallback through.
                if (junkGroup.multiPath) { // 是否使用多路径
                    for (String path : junkGroup.paths) {
                        File fDel = new File(path);
                        cleanFile(counts, scene, fDel, false, callback);
                    }
                } else {
                    if (null != junkGroup.path) {
                        File fDel = new File(junkGroup.path);
                        cleanFile(counts, scene, fDel, needCallback, callback);
                    }
                }
            }
        } else if (5 == junkContent.getContent().finalType) {
            // Each path is announced before deletion, so the UI sees it even if cleanFile then
            // finds nothing to delete.
            List<String> listDelPaths = ((PathListItem) junkContent).getPathList();
            for (String path : listDelPaths) {
                if (path == "") {
                    continue;
                }

                if (needCallback) {
                    notifyPathDeleted(scene, path, callback);
                }

                File fDel = new File(path);

                cleanFile(counts, scene, fDel, needCallback, callback);
            }
        } else if (2 == junkContent.getContent().type && junkContent.getContent().cachePaths != null) {
            for (String path : junkContent.getContent().cachePaths) {
                if (needCallback) {
                    notifyPathDeleted(scene, path, callback);
                }

                File fDel = new File(path);

                cleanFile(counts, scene, fDel, needCallback, callback);
            }
        } else if (4 == junkContent.getContent().type && junkContent.getContent().residualPaths != null) {
            for (String path : junkContent.getContent().residualPaths) {
                if (needCallback) {
                    notifyPathDeleted(scene, path, callback);
                }

                File fDel = new File(path);

                cleanFile(counts, scene, fDel, needCallback, callback);
            }
        } else if (41 == junkContent.getContent().type && junkContent.getContent().residualPaths != null) {
            for (String path : junkContent.getContent().residualPaths) {
                if (needCallback) {
                    notifyPathDeleted(scene, path, callback);
                }

                File fDel = new File(path);

                cleanFile(counts, scene, fDel, needCallback, callback);
            }
        } else if (5 == junkContent.getContent().type && junkContent.getContent().systemPaths != null) {
            for (String path : junkContent.getContent().systemPaths) {
                if (needCallback) {
                    notifyPathDeleted(scene, path, callback);
                }

                File fDel = new File(path);

                cleanFile(counts, scene, fDel, needCallback, callback);
            }
        } else if (7 == junkContent.getContent().type && junkContent.getContent().thumbnailPaths != null) {
            for (String path : junkContent.getContent().thumbnailPaths) {
                if (needCallback) {
                    notifyPathDeleted(scene, path, callback);
                }

                File fDel = new File(path);

                cleanFile(counts, scene, fDel, needCallback, callback);
            }
        } else if (6 == junkContent.getContent().type && junkContent.getContent().adPaths != null) {
            for (String path : junkContent.getContent().adPaths) {
                if (needCallback) {
                    notifyPathDeleted(scene, path, callback);
                }

                File fDel = new File(path);

                cleanFile(counts, scene, fDel, needCallback, callback);
            }
        } else if (junkContent.getContent().path == null) {
            // Items with no path list their files in the sets the scanners fill.
            for (Set<String> paths : Arrays.asList(junkContent.getContent().folderPaths, junkContent.getContent().logPaths,
                    junkContent.getContent().tempPaths, junkContent.getContent().systemCachePaths)) {
                // A null set is treated as empty, so an item with all four sets null deletes
                // nothing.
                for (String path : paths == null ? Collections.<String>emptySet() : paths) {
                    if (needCallback) {
                        notifyPathDeleted(scene, path, callback);
                    }
                    cleanFile(counts, scene, new File(path), needCallback, callback);
                }
            }
        } else if (junkContent != null && junkContent.getContent() != null && junkContent.getContent().path != null) {
            // 其它类型的清理文件所在目录
            if (needCallback) {
                notifyPathDeleted(scene, junkContent.getContent().path, callback);
            }
            // Counting notifications are forced on for this path even when needCallback is false;
            // notifyPathDeleted still does nothing when callback is null.
            File fDel = new File(junkContent.getContent().path);

            // 其它需要计数通知
            cleanFile(counts, scene, fDel, true, callback);
        }
    }

    public void doJunkClean(final CheckableItem<JunkContent> junkContent, final int scene, final boolean needCallback, final JunkCleanCallback callback) {
        ExecutorHelper.run(new Runnable() {
            @Override
            public void run() {
                // One counter serves the whole item and is shared with the queued task when it
                // runs later, so the every-tenth notification spacing spans all of the item's
                // paths.
                final AtomicInteger counts = new AtomicInteger(0);

                boolean isAsync = needsAsyncClean(junkContent);
                long delay = 0;
                if (isAsync) {
                    // 文件较多的清理项放到队列中异步清理
                    ExecutorHelper.scheduleInQueue(new Runnable() {
                        @Override
                        public void run() {
                            cleanContent(counts, scene, junkContent, needCallback, callback);
                        }
                    });
                    // The end notice is scheduled separately from the queued cleanup and does not
                    // wait for it. Its delay is 300 plus 200 times a random fraction, for example
                    // 400 ms when Math.random returns 0.5, so it can arrive while files are still
                    // being deleted. Running-app items get no delay.
                    delay = junkContent.getContent().finalType == 4 ? 0
                            : (long) (300 + 200 * Math.random());
                } else {
                    cleanContent(counts, scene, junkContent, needCallback, callback);
                }

                // callback is dereferenced on the UI thread here, so passing needCallback as true
                // requires a non-null callback.
                if (needCallback)
                    ExecutorHelper.scheduleTaskOnUiThread(delay, new Runnable() {
                        @Override
                        public void run() {
                            callback.onJunkCleanItemEnd(scene);
                        }
                    });
            }
        });
    }

    private void cleanFile(AtomicInteger counts, int scene, File fDel, boolean needCallback, JunkCleanCallback callback) {
        // The rm route runs only on API 14 and later, and only while stopped is false and
        // nativeDeleteEnabled is set. Whatever it leaves is then removed by cleanDirectory if the
        // path still exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (!stopped.get() && nativeDeleteEnabled) {
                try {
                    deleteByPath(counts, scene, fDel.getAbsolutePath(), needCallback, callback);
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        }
        try {
            if (null != fDel && fDel.exists()) {
                cleanDirectory(counts, scene, fDel, needCallback, callback);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Directories are collected breadth-first into foldersBroad and deleted in reverse order,
     * because File.delete removes only empty directories. Example: for A/B/C with files in each,
     * the files go first and foldersBroad becomes [B, C]. C is then deleted before B, and A is
     * deleted last.
     */
    private void cleanDirectory(AtomicInteger counts, int scene, File dir, boolean needCallback, JunkCleanCallback callback) {
        File[] files = null;
        LinkedList<File> foldersDeep = new LinkedList<File>();
        try {
            // An OutOfMemoryError while listing the starting directory abandons this whole path
            // without deleting anything.
            files = dir.listFiles();
        } catch (OutOfMemoryError oom) {
            return;
        }

        if (null == files) { // 说明当前目录是个文件而不是目录
            deleteFile(counts, scene, dir, needCallback, callback);
            return;
        }

        // 将第一遍遍历找出的目录加入另一个列表中，之后二次遍历找下一级目录
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                foldersDeep.add(files[i]);
            } else {
                // 删除文件 二次遍历会忽略文件，这里直接删除
                deleteFile(counts, scene, files[i], needCallback, callback);
            }
        }

        File f = null;
        List<File> foldersBroad = new LinkedList<File>();
        // 广度遍历
        while (!foldersDeep.isEmpty()) {
            // 取出目录
            f = foldersDeep.removeFirst();
            if (f.isDirectory()) {
                foldersBroad.add(f);
                // 进行二次遍历
                try {
                    files = f.listFiles();
                } catch (OutOfMemoryError oom) {
                    // A subdirectory too large to list is skipped; it stays in foldersBroad, but
                    // its delete fails while it still holds files, and so do its parents' deletes.
                    continue;
                }
                if (null == files)
                    continue;
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        foldersDeep.add(files[i]);
                    } else {
                        // 删除文件
                        deleteFile(counts, scene, files[i], needCallback, callback);
                    }
                }
            } else {
                // 是文件
                // 删除文件
                deleteFile(counts, scene, f, needCallback, callback);
            }
        }

        int size = foldersBroad.size();
        // files必须非空，判空在上面已经处理
        while (size > 0) {
            // 这里取出来的都是目录
            // 统计文件个数
            counts.getAndIncrement();
            foldersBroad.get(size - 1).delete();
            // Directory deletions count too. At counts 10, 20, 30 and so on the thread sleeps 20
            // ms and notifies, which limits how fast callbacks reach the UI.
            if (needCallback && counts.get() % 10 == 0) {
                SystemClock.sleep(20);
                notifyPathDeleted(scene, foldersBroad.get(size - 1).getPath(), callback);
            }
            size--;
        }
        foldersDeep.clear();
        foldersBroad.clear();
        // 最后删除原始文件夹自己,
        dir.delete();

    }

    private void deleteFile(AtomicInteger counts, int scene, File f, boolean needCallback, JunkCleanCallback callback) {
        // Counted before the delete, so failed deletions still advance the counter, but only
        // successful ones can trigger a notification.
        counts.getAndIncrement();
        if (stopped.get() && f.length() > 1024 * 500
                && f.getPath().contains("thumbnails")) {
        }

        boolean success = f.delete();
        if (!success) {

        } else {
            if (needCallback && counts.get() % 10 == 0) {
                SystemClock.sleep(20);
                notifyPathDeleted(scene, f.getPath(), callback);
            }
        }
    }

    private final void deleteByPath(AtomicInteger counts, int scene,
                                    String rootPath, boolean needCallback, JunkCleanCallback callback) {

        try {

            // Refuses an empty path and the filesystem root before starting rm, and skips paths
            // that no longer exist.
            if (TextUtils.isEmpty(rootPath) || rootPath.trim().equals("/"))
                return;

            File f = new File(rootPath);
            if (!f.exists()) {
                return;
            }

            // The -- keeps a path starting with a dash from being read as an option. Stderr is
            // merged into stdout and drained fully before waitFor so the child cannot stall on a
            // full output pipe.
            Process process = new ProcessBuilder("rm", "-r", "--", rootPath)
                    .redirectErrorStream(true).start();
            try {
                InputStream in = process.getInputStream();
                byte[] buf = new byte[1024];
                while (in.read(buf) != -1) {
                }
                process.waitFor();
            } finally {
                process.destroy();
            }

            // 统计文件个数
            counts.getAndIncrement();

            // The counter rises once per root path however many files rm removed, and the first
            // path (count 1) notifies as well as every tenth.
            if (needCallback && ((counts.get() % 10 == 0) || counts.get() <= 1)) {
                SystemClock.sleep(20);
                notifyPathDeleted(scene, rootPath, callback);
            }

        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Posts to the UI thread and returns at once; a null callback makes it a no-op.
     */
    private synchronized void notifyPathDeleted(final int scene, final String path, final JunkCleanCallback callback) {
        if (null != callback) {
            ExecutorHelper.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    callback.onJunkDeletePath(scene, path);
                }
            });
        }
    }

}
