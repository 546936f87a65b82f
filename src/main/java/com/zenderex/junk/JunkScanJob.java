/*
 * Scans storage for junk and reports each find through sendScanItem as a JunkContent item. The
 * finds are APK files, configured cache folders, user-defined clean lists, the DCIM thumbnail
 * folder, and folders whose owning packages are not installed. run() calls the synchronous scans
 * in a fixed order and also starts an APK scan through ApkScanner whose results arrive in
 * ApkScanCallback. Completion is tracked by two bits in scanStateFlags, changed under the job's
 * own monitor, and the JobFinishedEvent is posted only when both bits are set. A delayed
 * ScanTimeoutTask sets the callback bit if the callback has not, so the event does not depend on
 * the callback alone.
 */
package com.zenderex.junk;

import android.content.Context;
import android.os.Environment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.zenderex.JunkResourceIds.StringIds;
import com.ralvanix.boost.clean.save.antivirus.monster.app.thread.ExecutorHelper;
import com.zenderex.cleaner.JunkManager;
import de.greenrobot.event.EventBus;
import com.zenderex.job.JobFinishedEvent;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.Logger;
import com.zenderex.scan.CustomFolder;
import com.zenderex.scan.FileItem;
import com.zenderex.scan.JunkContent;
import com.zenderex.util.ApkScanner;
import com.zenderex.util.CacheRuleStore;
import com.zenderex.util.CachePatternUtils;
import com.zenderex.util.CleanOptions;
import com.zenderex.util.CustomFolderUtils;
import com.zenderex.util.PathUtils;
import com.zenderex.util.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class JunkScanJob extends BaseScanJob {
    /**
     * Assigned the base class's stopped object in the constructor, so both names refer to one
     * AtomicBoolean and a stop through either is seen by every check here. Each check returns
     * early but keeps whatever was already reported.
     */
    public AtomicBoolean cancelled;
    /**
     * Paths supplied through setRootDirInfo. Only entries that end in .apk and exist are used,
     * each reported as a single APK in the first phase of scanForApkFiles. It starts as an empty
     * set, so without the setter that phase does nothing.
     */
    private Set<String> rootDirs;
    /**
     * Keys are path suffixes appended directly to each search path in scanKnownFolders. The
     * value's dbOnly flag chooses between collectDbPaths and collectPaths, and the value is passed
     * on to addCustomFolder together with the collected paths.
     */
    private Map<String, CustomFolder> customFolders;
    /**
     * Working set filled by collectPaths, collectDbPaths and collectCustomFolder. Every caller
     * assigns a new HashSet before a walk, so a set already handed to addCustomFolder or
     * sendGroupedItem is not changed by later walks.
     */
    private Set<String> pathsToClean;
    /**
     * Directory list read from JunkManager at the start of scanForApkFiles while the rule store's
     * lock is held. Only the top-level .apk files of each directory are scanned, in the last
     * phase. Null or empty skips that phase.
     */
    private Set<String> leftScanPaths;
    /**
     * Resource string read once in the constructor and used as both description and label of the
     * single thumbnail item.
     */
    private String thumbnailsLabel;
    /**
     * Keys are lowercased absolute APK paths, and the value put is always 1. addApkFile uses it to
     * skip an APK already reported by another phase or by the callback. For example,
     * /sdcard/Foo.apk and /sdcard/foo.apk map to the same key.
     */
    protected ConcurrentHashMap<String, Integer> addedApkPaths;
    // bit 1: APK scanner callback finished, bit 2: folder scans finished
    private int scanStateFlags;
    /**
     * Running byte total for the custom clean lists. scanCustomLists resets it, scanCustomEntries
     * adds getFolderSize of each existing entry, and the sum is passed to the grouped item.
     */
    long totalSize;

    /**
     * Fallback for the APK callback. run() schedules it after setting bit 2, so if the callback
     * never arrives this task still marks that half done and lets the finish event be posted.
     */
    class ScanTimeoutTask implements Runnable {
        ScanTimeoutTask() {
        }

        @Override
        public void run() {
            synchronized (JunkScanJob.this) {
                // Bit 1 is tested and set under the same monitor the callback uses. Whichever of
                // the two runs first sets the bit and may post, and the later one finds it set and
                // does nothing, so the event is not posted twice.
                if ((JunkScanJob.this.scanStateFlags & 1) == 0) {
                    JunkScanJob.this.scanStateFlags = JunkScanJob.this.scanStateFlags | 1;
                    // run() sets bit 2 before scheduling this task, so when the test passes here
                    // both bits are set and postScanJobFinish posts the event.
                    JunkScanJob.this.postScanJobFinish();
                }
            }
        }
    }

    /**
     * Receives the results of the scan started by scanForApkFilesV2. It can run while run() is
     * still in its folder scans, which is why scanStateFlags is only touched under the job's
     * monitor. It reports each APK first and only then sets bit 1.
     */
    class ApkScanCallback implements ApkScanner.ApkScanListener {
        ApkScanCallback() {
        }

        @Override
        public void onScanFinish(List<FileItem> apkFiles) {
            // A null list still falls through to the flag update, so an empty or failed scan does
            // not hold back the finish event.
            if (apkFiles != null) {
                // One list is created per callback and passed to every whitelist check made here.
                // It is separate from the list that scanForApkFiles passes to the same checks.
                ArrayList<String> filterList = new ArrayList();
                for (FileItem fileItem : apkFiles) {
                    File file = new File(fileItem.getPath());
                    // Files that have disappeared since the scanner listed them are skipped
                    // without being reported.
                    if (file.exists()) {
                        // A parent directory on the default whitelist always gives markAsJunk
                        // false. Any other file is marked junk only when isWhiteListforApk returns
                        // false for its parent directory, called here with true as its last
                        // argument.
                        if (CachePatternUtils.isDefaultWhiteListforApk(file.getParentFile().getAbsolutePath())) {
                            JunkScanJob.this.addApkFile(file, false);
                        } else {
                            JunkScanJob.this.addApkFile(file, !CachePatternUtils.isWhiteListforApk(JunkScanJob.this.context, file.getParentFile().getAbsolutePath(), filterList, true));
                        }
                    }
                }
            }
            // Locks the job object itself, the same monitor that run() and ScanTimeoutTask use for
            // scanStateFlags. This keeps the test and the set of bit 1 atomic with respect to
            // them.
            synchronized (JunkScanJob.this) {
                if ((JunkScanJob.this.scanStateFlags & 1) == 0) {
                    JunkScanJob.this.scanStateFlags = JunkScanJob.this.scanStateFlags | 1;
                    JunkScanJob.this.postScanJobFinish();
                }
            }
        }
    }

    /**
     * Every collection starts empty, so a job whose setters are never called still runs all phases
     * and finds nothing in them. The thumbnails label is read from the context's resources here,
     * so the context must be usable at construction time.
     */
    public JunkScanJob(Context context) {
        super(context);
        this.rootDirs = new HashSet();
        this.customFolders = new HashMap();
        this.pathsToClean = new HashSet();
        this.leftScanPaths = new HashSet();
        this.thumbnailsLabel = this.context.getResources().getString(StringIds.junk_thumbnails_folder);
        this.addedApkPaths = new ConcurrentHashMap();
        // Copies the reference, not the flag's current value, so a later stop on the base class
        // flag is seen through cancelled.
        this.cancelled = this.stopped;
        this.scanStateFlags = 0;
        this.totalSize = 0;
        // jobType is placed in the JobFinishedEvent that postScanJobFinish posts, together with
        // the base class's version.
        this.jobType = 1;
    }

    /**
     * Keeps the caller's set itself rather than a copy. It is read by the first phase of
     * scanForApkFiles, so it has to be set before run().
     */
    public void setRootDirInfo(Set<String> rootDirInfo) {
        this.rootDirs = rootDirInfo;
    }

    /**
     * Stores the caller's map by reference. scanKnownFolders iterates its keys and looks each
     * value up again by key during the walk.
     */
    public void setCustomFolderMap(Map<String, CustomFolder> customFolderMap) {
        this.customFolders = customFolderMap;
    }

    @Override
    public void run() {
        super.run();
        Logger.d("junk_clean", "ApkScannerJob run:" + Thread.currentThread().getId());
        // scanForApkFiles runs first and fills addedApkPaths, so APKs it reports are skipped when
        // the callback later offers the same paths. The APK scan is started before the folder
        // scans, and its callback may arrive during them.
        scanForApkFiles();
        scanForApkFilesV2();
        // scanKnownFolders, scanPackageFolders and scanThumbnails each return early on cancel.
        // Control still comes back here, so a cancelled job still sets bit 2 below.
        scanKnownFolders();
        scanPackageFolders();
        scanThumbnails();
        // Bit 2 marks the synchronous scans as done. Posting here covers the case where the
        // callback already set bit 1 while these scans were running.
        synchronized (this) {
            this.scanStateFlags |= 2;
            postScanJobFinish();
        }
        // Scheduled only after bit 2 is set, so when the task runs its own post can succeed. If
        // bit 1 is already set by then, the task does nothing.
        ExecutorHelper.schedule(10000L, new ScanTimeoutTask());
    }

    @Override
    protected void postScanJobFinish() {
        // The event needs both bits. For example, flags 2 means folders done with the callback
        // pending and posts nothing, while flags 3 posts. Every caller in this class holds the
        // job's monitor when calling, and the method takes no lock of its own.
        if ((this.scanStateFlags & 2) > 0 && (this.scanStateFlags & 1) > 0) {
            EventBus.getDefault().post(new JobFinishedEvent(this.jobType, this.version));
        }
    }

    protected void addApkFile(File apkFile, boolean markAsJunk) {
        // The lowercased absolute path makes the duplicate check ignore case. A path already
        // present returns at once, without reading the archive or sending an item.
        if (!this.addedApkPaths.containsKey(apkFile.getAbsolutePath().toLowerCase())) {
            this.addedApkPaths.put(apkFile.getAbsolutePath().toLowerCase(), Integer.valueOf(1));
            // Reads package name, label and version data from the archive. installedVersion is
            // what PathUtils reports for that package name on the device and is compared against
            // the archive's versionCode.
            SystemUtils.ApkInfo info = SystemUtils.getPackageInfoFromApk(this.context, apkFile.getAbsolutePath());
            int installedVersion = PathUtils.getAppVersion(this.context, info.packageName);
            // The fourth argument is true when the APK is marked as junk and the installed version
            // code is at least the APK's. For example, installed 12 against APK 10 gives true, and
            // APK 15 gives false.
            JunkContent item = new JunkContent(info.packageName, info.apkName, apkFile.length(), markAsJunk && installedVersion >= info.versionCode, apkFile.getPath(), apkFile.getAbsolutePath(), null);
            // The version code and name of the archive are copied onto the item after
            // construction, in addition to the comparison passed in the constructor.
            item.versionCode = info.versionCode;
            item.versionName = info.versionName;
            // Sent from whichever thread found the file, either the one running run() or the one
            // delivering the callback.
            sendScanItem(item);
        }
    }

    protected void scanForApkFiles() {
        // The rule store's database lock is held for all three phases, and the synchronized block
        // releases it on every return, including the early returns on cancel.
        synchronized (CacheRuleStore.getInstance().getDbLock()) {
            // Fetched inside the lock, so reading the left scan paths and reading the rule store's
            // lists happen under the same lock.
            this.leftScanPaths = JunkManager.getInstance(this.context).getLeftScanPathList();
            // One list shared by every isWhiteListforApk call in the three phases of this method.
            ArrayList<String> filteredApkList = new ArrayList();
            for (String rootDir : this.rootDirs) {
                File rootFile = new File(rootDir);
                // The try covers one root entry, so an exception from it skips only that entry and
                // the loop goes on to the next.
                try {
                    // A cancel returns from the whole method, so the rule-folder and left-path
                    // phases are skipped as well.
                    if (this.cancelled.get()) {
                        return;
                    }
                    if (rootFile.exists()) {
                        // Only root entries whose path ends in .apk are taken, and a directory in
                        // rootDirs is not walked. This phase has no default-whitelist check: the
                        // junk flag comes from isWhiteListforApk with false as its last argument.
                        if (rootDir.endsWith(".apk") && !isIgnorePath(rootFile.getParentFile().getAbsolutePath())) {
                            postScannedPath(rootFile.getPath());
                            addApkFile(rootFile, !CachePatternUtils.isWhiteListforApk(this.context, rootFile.getParentFile().getAbsolutePath(), filteredApkList, false));
                        }
                    }
                } catch (Exception e) {
                }
            }
            // The folders scanned here are the union of the store's constant APK scan list and the
            // APK whitelist folders. The HashSet drops suffixes that appear in both.
            Set<String> scanList = new HashSet(CacheRuleStore.getInstance().getApkScanPathConstantList());
            scanList.addAll(CachePatternUtils.getWhiteListforApk());
            for (String scanPath : scanList) {
                for (String searchPath : this.searchPaths) {
                    // The suffix is appended with no separator, so the entries are expected to
                    // start with one. For example, '/sdcard' + '/dl' gives '/sdcard/dl'.
                    String apkDirPath = searchPath + scanPath;
                    File apkDir = new File(apkDirPath);
                    File[] apkFiles = null;
                    try {
                        // Only the top level of each folder is listed. An OutOfMemoryError while
                        // listing leaves the array null, so the folder is skipped.
                        apkFiles = apkDir.listFiles();
                    } catch (OutOfMemoryError e) {
                    }
                    if (apkFiles != null) {
                        if (apkFiles.length > 0) {
                            for (int i = 0; i < apkFiles.length; i++) {
                                try {
                                    if (this.cancelled.get()) {
                                        return;
                                    }
                                    if (apkFiles[i] != null) {
                                        // A file is taken only if it still exists, is not a
                                        // directory, and its absolute path ends in lowercase
                                        // '.apk'. A file named App.APK fails this test.
                                        if (apkFiles[i].exists() && apkFiles[i].getAbsolutePath().endsWith(".apk") && !apkFiles[i].isDirectory()) {
                                            // The ignore test is on the parent directory, so
                                            // ignoring a folder hides every APK directly inside
                                            // it.
                                            if (!isIgnorePath(apkFiles[i].getParentFile().getAbsolutePath())) {
                                                // postScannedPath is called for every candidate
                                                // before addApkFile, including one that addApkFile
                                                // then skips as already reported.
                                                postScannedPath(apkFiles[i].getPath());
                                                if (CachePatternUtils.isDefaultWhiteListforApk(apkFiles[i].getParentFile().getAbsolutePath())) {
                                                    addApkFile(apkFiles[i], false);
                                                } else {
                                                    // In this phase isWhiteListforApk receives true as
                                                    // its last argument, while the root and left-path
                                                    // phases pass false.
                                                    addApkFile(apkFiles[i], !CachePatternUtils.isWhiteListforApk(this.context, apkFiles[i].getParentFile().getAbsolutePath(), filteredApkList, true));
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
            }
            // A null or empty list from JunkManager skips this phase.
            if (this.leftScanPaths != null && this.leftScanPaths.size() > 0) {
                for (String leftDirPath : this.leftScanPaths) {
                    File leftDir = new File(leftDirPath);
                    File[] leftApkFiles = null;
                    try {
                        leftApkFiles = leftDir.listFiles();
                    } catch (OutOfMemoryError e) {
                    }
                    if (leftApkFiles != null) {
                        if (leftApkFiles.length > 0) {
                            for (int i = 0; i < leftApkFiles.length; i++) {
                                try {
                                    if (this.cancelled.get()) {
                                        return;
                                    }
                                    if (leftApkFiles[i] != null) {
                                        if (leftApkFiles[i].exists() && leftApkFiles[i].getAbsolutePath().endsWith(".apk") && !leftApkFiles[i].isDirectory()) {
                                            if (!isIgnorePath(leftApkFiles[i].getParentFile().getAbsolutePath())) {
                                                postScannedPath(leftApkFiles[i].getPath());
                                                // Left-path APKs get no default-whitelist check.
                                                // Their junk flag comes from isWhiteListforApk
                                                // alone, called with false as its last argument.
                                                addApkFile(leftApkFiles[i], !CachePatternUtils.isWhiteListforApk(this.context, leftApkFiles[i].getParentFile().getAbsolutePath(), filteredApkList, false));
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Post-order walk: files are added when found and each directory after its children, so the
     * set ends up holding the whole tree including the starting folder. For example, dir
     * containing a.txt and sub/b.txt yields dir/a.txt, dir/sub/b.txt, dir/sub and dir.
     */
    private void collectPaths(File file) {
        // A cancel stops further additions, but paths already in the set stay there.
        if (!this.cancelled.get()) {
            if (file.exists()) {
                if (file.isFile()) {
                    this.pathsToClean.add(file.getAbsolutePath());
                } else {
                    try {
                        // An OutOfMemoryError from listing this directory skips both its children
                        // and its own entry. Deeper directories catch their own errors, so one
                        // failing subtree does not stop its siblings.
                        File[] files = file.listFiles();
                        if (files != null && files.length > 0) {
                            for (int i = 0; i < files.length; i++) {
                                collectPaths(files[i]);
                            }
                        }
                        // Added after its children, so an empty or unlistable directory is still
                        // added.
                        this.pathsToClean.add(file.getAbsolutePath());
                    } catch (OutOfMemoryError e) {
                    }
                }
            }
        }
    }

    /**
     * Collects only files whose absolute path ends in 'db', plus directories that are empty or
     * cannot be listed. A non-empty directory is never added itself. For example, x/cache.db and
     * x/appdb are added, but x/cache.db-journal is not.
     */
    private void collectDbPaths(File file) {
        if (!this.cancelled.get()) {
            if (file.exists()) {
                if (file.isFile()) {
                    // The test is on the raw ending 'db' with no dot, so any name ending in those
                    // two letters matches.
                    if (!TextUtils.isEmpty(file.getAbsolutePath()) && file.getAbsolutePath().endsWith("db")) {
                        this.pathsToClean.add(file.getAbsolutePath());
                    }
                } else {
                    try {
                        File[] files = file.listFiles();
                        // File.listFiles returns null for a directory it cannot read, so such a
                        // directory is added just like an empty one.
                        if (files == null || files.length <= 0) {
                            this.pathsToClean.add(file.getAbsolutePath());
                        } else {
                            for (int i = 0; i < files.length; i++) {
                                collectDbPaths(files[i]);
                            }
                        }
                    } catch (Exception e) {
                        // An exception here comes from this directory's own listing or loop. It is
                        // logged and ends the walk of this directory only, because each child call
                        // catches its own.
                        Logger.error(e);
                    }
                }
            }
        }
    }

    private void scanCustomLists() {
        // Reset so that the grouped item counts only the entries of the custom lists.
        this.totalSize = 0;
        ArrayList<CleanOptions> sysCustomItems = CustomFolderUtils.getAllCustomList(this.context);
        // An empty list sends nothing, and a non-empty one leads to at most one grouped item.
        if (sysCustomItems.size() > 0) {
            scanCustomEntries(sysCustomItems);
        }
    }

    private void scanCustomEntries(ArrayList<CleanOptions> entryList) {
        // A fresh set, so the sets already passed to addCustomFolder in scanKnownFolders receive
        // none of these paths.
        this.pathsToClean = new HashSet();
        for (CleanOptions entry : entryList) {
            // A cancel returns before sendGroupedItem, so the paths collected so far in this
            // method are not reported.
            if (this.cancelled.get()) {
                return;
            }
            // Null entries and blank paths are skipped, and a path that does not exist adds
            // neither size nor paths.
            if (!(entry == null || TextUtils.isEmpty(entry.path))) {
                File target = new File(entry.path);
                if (target.exists()) {
                    // The size counts the whole target whatever filters collectCustomFolder
                    // applies. The total can therefore be larger than the sum of the files
                    // actually collected.
                    this.totalSize += getFolderSize(target);
                    if (target.isDirectory()) {
                        // A directory entry is walked with its own CleanOptions, which decide the
                        // depth and the accepted extensions.
                        collectCustomFolder(entry.path, entry, entry.filesOnly);
                        // A directory entry itself goes into the set only for filesAndSubsAll entries.
                        // Otherwise only its collected contents do.
                        if (entry.filesAndSubsAll) {
                            this.pathsToClean.add(entry.path);
                        }
                    } else {
                        // A plain-file entry is added as it is, with no extension check.
                        this.pathsToClean.add(entry.path);
                    }
                }
            }
        }
        // All entries are sent in one JunkContent. Nothing is sent when no path was collected,
        // even if totalSize is above zero.
        if (this.pathsToClean.size() > 0) {
            sendGroupedItem(this.pathsToClean, this.totalSize);
        }
    }

    private String getFileExtension(File file) {
        String name = file.getName();
        // Returns "" when the name has no dot or its only dot is at the start. For example,
        // archive.tar.gz gives gz, .nomedia gives "", and name. gives "" because nothing follows
        // the last dot.
        if (name.lastIndexOf(".") == -1 || name.lastIndexOf(".") == 0) {
            return "";
        }
        return name.substring(name.lastIndexOf(".") + 1);
    }

    /**
     * With filesOnly set, the walk stays at the top level: subdirectories are neither added nor
     * entered. Files are all taken when allFileTypes is set. Otherwise a file is taken only when its
     * extension is in options.fileTypes, and a file with no extension is checked as "".
     */
    private void collectCustomFolder(String path, CleanOptions options, boolean filesOnly) {
        // This check stops the walk before listing, and the check inside the loop stops it between
        // entries.
        if (!this.cancelled.get()) {
            File folder = new File(path);
            if (folder.exists() && folder.isDirectory()) {
                File[] files = null;
                try {
                    // Both OutOfMemoryError and StackOverflowError while listing leave files null,
                    // so this folder adds nothing.
                    files = folder.listFiles();
                } catch (OutOfMemoryError e) {
                } catch (StackOverflowError e2) {
                }
                if (files != null) {
                    if (files.length > 0) {
                        for (File file : files) {
                            if (this.cancelled.get()) {
                                return;
                            }
                            if (file != null) {
                                if (file.exists()) {
                                    // A subdirectory path is added before recursing into it, so
                                    // the directory is in the set even when its own walk finds no
                                    // matching file.
                                    if (file.isDirectory()) {
                                        if (!filesOnly) {
                                            this.pathsToClean.add(file.getAbsolutePath());
                                            collectCustomFolder(file.getAbsolutePath(), options, filesOnly);
                                        }
                                    } else if (options.allFileTypes) {
                                        this.pathsToClean.add(file.getAbsolutePath());
                                    } else if (options.fileTypes != null && options.fileTypes.size() > 0 && options.fileTypes.contains(getFileExtension(file))) {
                                        this.pathsToClean.add(file.getAbsolutePath());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Single-name pattern test through CachePatternUtils.isCommonPattern. hasLibiitechPackage is
     * its only caller.
     */
    private boolean isLibiitechPackage(String packageName) {
        return CachePatternUtils.isCommonPattern("com.libiitech(.*)", packageName);
    }

    /**
     * Pattern test used by scanDegooGame to pick out the matching installed packages.
     */
    private boolean isDegooPackage(String packageName) {
        return CachePatternUtils.isCommonPattern("com.degoo.android(.*)", packageName);
    }

    /**
     * Iterates installedAppMap's keys while holding that map's lock. It returns true if any
     * installed package matches and checks every key without stopping at the first hit.
     * scanKnownFolders reports its fixed folder only when this returns false.
     */
    private boolean hasLibiitechPackage() {
        boolean bHasLibiitechPackage = false;
        synchronized (this.installedAppMap) {
            for (String packageName : this.installedAppMap.keySet()) {
                if (isLibiitechPackage(packageName)) {
                    bHasLibiitechPackage = true;
                }
            }
        }
        return bHasLibiitechPackage;
    }

    /**
     * One item for many paths. The path set and byte total are set after construction, along with
     * category 41 and status 2. The set is stored by reference, which is why scanCustomEntries
     * assigns a new pathsToClean before each fill.
     */
    private void sendGroupedItem(Set<String> paths, long totalSize) {
        JunkContent item = new JunkContent(2, null, 0, null, 2, true, null, "", "", null);
        item.category = 41;
        item.filePaths = paths;
        item.totalSize = totalSize;
        item.status = 2;
        sendScanItem(item);
    }

    /**
     * One item per folder, sized by the totalSize passed in, which every caller in this file
     * computes with getFolderSize. Every caller also passes the same string as both description
     * and label.
     */
    private void sendFolderItem(File folder, String description, String label, long totalSize) {
        sendScanItem(new JunkContent(5, null, totalSize, description, 2, true, label, label, folder.getPath(), null));
    }

    /**
     * Status 2 matches the value the grouped item sets, and category 3 sets this item apart from
     * the grouped item's category.
     */
    private void sendThumbnailItem(File folder) {
        // length() of the directory is passed to the constructor; size and totalSize are then
        // replaced with the recursive folder size.
        JunkContent item = new JunkContent(10, null, folder.length(), this.thumbnailsLabel, 2, true, folder.getPath(), this.thumbnailsLabel, folder.getAbsolutePath(), null);
        item.category = 3;
        item.size = item.totalSize = getFolderSize(folder);
        item.status = 2;
        sendScanItem(item);
    }

    /**
     * Runs in stages: configured custom folders, the user's custom lists, a fixed folder gated by
     * hasLibiitechPackage, the per-package residue checks, and the data/build and system/data
     * subfolders. The custom-list, residue and subfolder stages each sit in their own try, so an
     * exception ends only that stage.
     */
    private void scanKnownFolders() {
        for (String customFolderKey : this.customFolders.keySet()) {
            // Checked once per key. A cancel returns from the whole method, so every later stage
            // is skipped.
            if (this.cancelled.get()) {
                return;
            }
            for (String searchPath : this.searchPaths) {
                // Suffix and search path are joined with no separator, so each key supplies its
                // own leading one.
                String cacheFolder = searchPath + customFolderKey;
                if (!isIgnorePath(cacheFolder)) {
                    File target = new File(cacheFolder);
                    if (target.exists()) {
                        // A new set for each matching folder, so each addCustomFolder call
                        // receives only that folder's paths.
                        this.pathsToClean = new HashSet();
                        postScannedPath(cacheFolder);
                        // A dbOnly folder contributes only its db files and its empty or
                        // unlistable directories. Any other folder contributes its whole tree.
                        if (this.customFolders.get(customFolderKey).dbOnly) {
                            collectDbPaths(target);
                        } else {
                            collectPaths(target);
                        }
                        addCustomFolder(this.pathsToClean, target, this.customFolders.get(customFolderKey));
                    }
                }
            }
        }
        try {
            // Errors in the custom-list stage are swallowed so the later stages still run.
            scanCustomLists();
        } catch (Exception e) {
        }
        // Each search path's fixed folder is reported only when no installed package matches the
        // pattern checked by hasLibiitechPackage. The folder must also be non-empty and not
        // ignored.
        if (!hasLibiitechPackage()) {
            for (String searchPath : this.searchPaths) {
                File icloudFolder = new File(searchPath + File.separator + "icloudzone");
                if (icloudFolder.exists() && !isFolderEmpty(icloudFolder.getAbsolutePath())) {
                    if (!isIgnorePath(icloudFolder.getAbsolutePath())) {
                        postScannedPath(icloudFolder.getAbsolutePath());
                        // getFolderSize runs only after the emptiness and ignore tests have
                        // passed.
                        sendFolderItem(icloudFolder, this.context.getResources().getString(StringIds.junk_icloud_zone_cache), this.context.getResources().getString(StringIds.junk_icloud_zone_cache), getFolderSize(icloudFolder));
                    }
                }
            }
        }
        try {
            // These calls share one try, so an exception in one skips every call after it in this
            // list.
            scanDegooGame();
            scanGameResidues();
            scanPokercityFolder();
            scanGameloftFolder();
            scanYodawnlaFolder();
            // The prefix is joined to each child folder's name to form the package name checked
            // for installation.
            scanPrefixedFolders("vn.weplay.", "/WePlay", this.context.getResources().getString(StringIds.junk_weplay_game_cache));
            scanAuraAndSygic();
            // Both scanMatchingFolders calls pass false, so the whole folder is reported when no
            // installed package matches the pattern.
            scanMatchingFolders("com.glu.*", "/Android/data/com.glu.android.gwallet", this.context.getResources().getString(StringIds.junk_glu_gwallet_residual), false);
            scanMatchingFolders("com.tuyoo.*", "/data/data/com.tuyoo.game", this.context.getResources().getString(StringIds.junk_tuyoo_game_residual), false);
            scanQqGameAndMobisystems();
        } catch (Exception e) {
        }
        try {
            for (String searchPath : this.searchPaths) {
                // Built as searchPath + separator + relative path, unlike the custom folders,
                // whose keys carry their own separator.
                String buildPath = searchPath + File.separator + "data/build";
                File buildFolder = new File(buildPath);
                if (!buildFolder.exists()) {
                    continue;
                }
                File[] subFolders;
                try {
                    subFolders = buildFolder.listFiles();
                } catch (OutOfMemoryError e) {
                    // An OutOfMemoryError while listing data/build moves on to the next search
                    // path, which also skips system/data for this one.
                    continue;
                }
                // An empty or unlistable data/build goes on to system/data.
                if (subFolders == null) {
                    subFolders = new File[0];
                }
                for (File subFolder : subFolders) {
                    // A cancel here returns from scanKnownFolders, not just from this loop.
                    if (this.cancelled.get()) {
                        return;
                    }
                    if (subFolder != null && subFolder.exists()) {
                        String folderName = subFolder.getName();
                        // The folder name is used both as a rule pattern and as an installed
                        // package name. A name must be non-empty, match a common rule pattern, and
                        // not be installed to qualify.
                        if (!(TextUtils.isEmpty(folderName) || !isCommonRulePattern(folderName) || isAppInstalled(folderName))) {
                            // Rebuilt from the parent path and the name, so it points to the same
                            // directory as subFolder.
                            File cacheFolder = new File(buildPath + File.separator + folderName);
                            if (cacheFolder.exists()) {
                                if (!isIgnorePath(cacheFolder.getAbsolutePath()) && !isFolderEmpty(cacheFolder.getAbsolutePath())) {
                                    this.pathsToClean = new HashSet();
                                    // Only the folder name is posted here, while the other stages
                                    // post full paths.
                                    postScannedPath(folderName);
                                    collectPaths(cacheFolder);
                                    // A CustomFolder is built here from the folder's path and a
                                    // fixed resource label, since these folders have no configured
                                    // entry.
                                    addCustomFolder(this.pathsToClean, cacheFolder, new CustomFolder(cacheFolder.getAbsolutePath(), this.context.getString(StringIds.junk_useless_game_cache)));
                                }
                            }
                        }
                    }
                }
                // Still within the same search-path iteration: system/data is reached only if
                // data/build existed and listed without an OutOfMemoryError, because those
                // failures continue to the next search path.
                String systemDataPath = searchPath + File.separator + "system/data";
                File systemDataFolder = new File(systemDataPath);
                if (!systemDataFolder.exists()) {
                    continue;
                }
                try {
                    subFolders = systemDataFolder.listFiles();
                } catch (OutOfMemoryError e) {
                    continue;
                }
                // Unlike data/build, an empty or unlistable system/data ends the work for this
                // search path.
                if (subFolders == null || subFolders.length == 0) {
                    continue;
                }
                for (File subFolder : subFolders) {
                    if (this.cancelled.get()) {
                        return;
                    }
                    if (subFolder != null && subFolder.exists()) {
                        String folderName = subFolder.getName();
                        if (!(TextUtils.isEmpty(folderName) || !isCommonRulePattern(folderName) || isAppInstalled(folderName))) {
                            File cacheFolder = new File(systemDataPath + File.separator + folderName);
                            if (cacheFolder.exists()) {
                                if (!isIgnorePath(cacheFolder.getAbsolutePath()) && !isFolderEmpty(cacheFolder.getAbsolutePath())) {
                                    this.pathsToClean = new HashSet();
                                    postScannedPath(folderName);
                                    collectPaths(cacheFolder);
                                    addCustomFolder(this.pathsToClean, cacheFolder, new CustomFolder(cacheFolder.getAbsolutePath(), this.context.getString(StringIds.junk_useless_game_cache)));
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private void scanPackageFolders() {
        try {
            // Built anew on each call. Each folder suffix maps to one or more package patterns,
            // each with a label.
            Map<String, Map<String, String>> residualFolderMap = buildResidualFolderMap();
            for (String folderName : residualFolderMap.keySet()) {
                for (String searchPath : this.searchPaths) {
                    // Appended directly to the search path, since every key built by
                    // buildResidualFolderMap starts with '/'.
                    File subFolder = new File(searchPath + folderName);
                    // isDirectory is false for missing paths and for plain files, so a key that
                    // names a file is never reported.
                    if (subFolder.isDirectory()) {
                        if (!isFolderEmpty(subFolder.getAbsolutePath())) {
                            if (!isIgnorePath(subFolder.getAbsolutePath())) {
                                String label = null;
                                Map<String, String> patternMap = residualFolderMap.get(folderName);
                                // count adds up matches over every pattern of the folder and every
                                // installed package, and the folder is reported only if it stays
                                // 0. For example, with patterns p1 and p2 and one installed
                                // package matching p2, count becomes 1 and nothing is sent.
                                int count = 0;
                                for (String pattern : patternMap.keySet()) {
                                    // label ends up as the value of the last pattern visited. When
                                    // a folder's patterns carry different labels, the one shown
                                    // depends on the map's iteration order.
                                    label = patternMap.get(pattern);
                                    for (String packageName : this.installedAppMap.keySet()) {
                                        if (CachePatternUtils.isCommonPattern(pattern, packageName)) {
                                            count++;
                                        }
                                    }
                                }
                                if (count == 0) {
                                    // The path is posted only for folders actually reported, after
                                    // all patterns have been tested.
                                    postScannedPath(subFolder.getAbsolutePath());
                                    sendFolderItem(subFolder, label, label, getFolderSize(subFolder));
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private void scanThumbnails() {
        Set<String> thumbnailPaths = new HashSet();
        // The only candidate is the hidden .thumbnails folder inside the public DCIM directory.
        thumbnailPaths.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + ".thumbnails");
        for (String thumbnailPath : thumbnailPaths) {
            if (this.cancelled.get()) {
                return;
            }
            File target = new File(thumbnailPath);
            if (target.exists() && target.isDirectory()) {
                try {
                    File[] files = target.listFiles();
                    if (files != null) {
                        // Only a non-empty listing counts. The item's size is then the recursive
                        // folder size that sendThumbnailItem computes.
                        if (files.length > 0) {
                            postScannedPath(thumbnailPath);
                            sendThumbnailItem(target);
                            // Returns after the first report, so a run sends at most one thumbnail
                            // item.
                            return;
                        }
                    }
                } catch (OutOfMemoryError e) {
                }
            }
        }
    }

    /**
     * Two exclusive outcomes, depending on whether any installed package matches the pattern. If
     * some do, only the temporary subfolder is reported, once for each matching package, through
     * addCacheJunkFile. If none do, the whole parent folder is reported as a folder item.
     */
    private void scanDegooGame() {
        List<String> installDegooPackage = new ArrayList();
        for (String app : this.installedAppMap.keySet()) {
            if (isDegooPackage(app)) {
                installDegooPackage.add(app);
            }
        }
        if (installDegooPackage.size() > 0) {
            for (String searchPath : this.searchPaths) {
                File degooGameTempFolder = new File(searchPath + File.separator + "DegooGame/.tmp");
                if (degooGameTempFolder.exists()) {
                    if (degooGameTempFolder.isDirectory()) {
                        if (!isFolderEmpty(degooGameTempFolder.getAbsolutePath())) {
                            if (!isIgnorePath(degooGameTempFolder.getAbsolutePath())) {
                                // The same folder is sent once per matching package, so two
                                // installed matches give two cache entries for it. This branch
                                // makes no postScannedPath call.
                                for (String packageName : installDegooPackage) {
                                    addCacheJunkFile(degooGameTempFolder, "", packageName, this.context.getString(StringIds.junk_degoo_game_cache), false, true, 0L);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            for (String searchPath : this.searchPaths) {
                File degooGameFolder = new File(searchPath + File.separator + "DegooGame");
                if (degooGameFolder.exists()) {
                    if (degooGameFolder.isDirectory()) {
                        if (!isFolderEmpty(degooGameFolder.getAbsolutePath())) {
                            if (!isIgnorePath(degooGameFolder.getAbsolutePath())) {
                                postScannedPath(degooGameFolder.getAbsolutePath());
                                sendFolderItem(degooGameFolder, this.context.getResources().getString(StringIds.junk_degoo_game_residual), this.context.getResources().getString(StringIds.junk_degoo_game_residual), getFolderSize(degooGameFolder));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Gathers five installed flags in one pass over installedAppMap. It then checks one fixed
     * folder per flag, two for the last, and reports each folder that exists, is non-empty and is
     * not ignored while its flag is false.
     */
    private void scanGameResidues() {
        boolean g6677GameInstalled = false;
        boolean sinyeeInstalled = false;
        boolean minisInstalled = false;
        boolean herocraftInstalled = false;
        boolean translatorInstalled = false;
        for (String app : this.installedAppMap.keySet()) {
            // In this else-if chain each package name sets at most one flag, and two different
            // patterns both set the first flag.
            if (CachePatternUtils.isCommonPattern("com.g6677.android(.*)", app)) {
                g6677GameInstalled = true;
            } else if (CachePatternUtils.isCommonPattern("com.tp.android(.*)", app)) {
                g6677GameInstalled = true;
            } else if (CachePatternUtils.isCommonPattern("com.sinyee(.*)", app)) {
                sinyeeInstalled = true;
            } else if (CachePatternUtils.isCommonPattern("mominis.Generic_Android(.*)", app)) {
                minisInstalled = true;
            } else if (CachePatternUtils.isCommonPattern("com.herocraft.game(.*)", app)) {
                herocraftInstalled = true;
            } else if (CachePatternUtils.isCommonPattern("com.greenleaf.android.translator(.*)", app)) {
                translatorInstalled = true;
            }
        }
        if (!g6677GameInstalled) {
            for (String searchPath : this.searchPaths) {
                File game6677Folder = new File(searchPath + File.separator + "6677Game");
                if (game6677Folder.exists()) {
                    if (game6677Folder.isDirectory()) {
                        if (!isFolderEmpty(game6677Folder.getAbsolutePath())) {
                            if (!isIgnorePath(game6677Folder.getAbsolutePath())) {
                                postScannedPath(game6677Folder.getAbsolutePath());
                                sendFolderItem(game6677Folder, this.context.getResources().getString(StringIds.junk_sixseven_game_cache), this.context.getResources().getString(StringIds.junk_sixseven_game_cache), getFolderSize(game6677Folder));
                            }
                        }
                    }
                }
            }
        }
        if (!sinyeeInstalled) {
            for (String searchPath : this.searchPaths) {
                File sinyeeFolder = new File(searchPath + File.separator + "com.sinyee.babybus");
                if (sinyeeFolder.exists()) {
                    if (sinyeeFolder.isDirectory()) {
                        if (!isFolderEmpty(sinyeeFolder.getAbsolutePath())) {
                            if (!isIgnorePath(sinyeeFolder.getAbsolutePath())) {
                                postScannedPath(sinyeeFolder.getAbsolutePath());
                                sendFolderItem(sinyeeFolder, this.context.getResources().getString(StringIds.junk_sinyee_residual), this.context.getResources().getString(StringIds.junk_sinyee_residual), getFolderSize(sinyeeFolder));
                            }
                        }
                    }
                }
            }
        }
        if (!minisInstalled) {
            for (String searchPath : this.searchPaths) {
                File minisFolder = new File(searchPath + File.separator + ".mominis_playscape");
                if (minisFolder.exists()) {
                    if (minisFolder.isDirectory()) {
                        if (!isFolderEmpty(minisFolder.getAbsolutePath())) {
                            if (!isIgnorePath(minisFolder.getAbsolutePath())) {
                                postScannedPath(minisFolder.getAbsolutePath());
                                sendFolderItem(minisFolder, this.context.getResources().getString(StringIds.junk_mominis_residual), this.context.getResources().getString(StringIds.junk_mominis_residual), getFolderSize(minisFolder));
                            }
                        }
                    }
                }
            }
        }
        if (!herocraftInstalled) {
            for (String searchPath : this.searchPaths) {
                File herocraftFolder = new File(searchPath + File.separator + "herocraft");
                if (herocraftFolder.exists()) {
                    if (herocraftFolder.isDirectory()) {
                        if (!isFolderEmpty(herocraftFolder.getAbsolutePath())) {
                            if (!isIgnorePath(herocraftFolder.getAbsolutePath())) {
                                postScannedPath(herocraftFolder.getAbsolutePath());
                                sendFolderItem(herocraftFolder, this.context.getResources().getString(StringIds.junk_herocraft_residual), this.context.getResources().getString(StringIds.junk_herocraft_residual), getFolderSize(herocraftFolder));
                            }
                        }
                    }
                }
            }
        }
        // Two folders share this flag and the same label, and each is checked and reported on its
        // own.
        if (!translatorInstalled) {
            for (String searchPath : this.searchPaths) {
                File translatorFolder = new File(searchPath + File.separator + "offlineDict");
                if (translatorFolder.exists()) {
                    if (translatorFolder.isDirectory()) {
                        if (!isFolderEmpty(translatorFolder.getAbsolutePath())) {
                            if (!isIgnorePath(translatorFolder.getAbsolutePath())) {
                                postScannedPath(translatorFolder.getAbsolutePath());
                                sendFolderItem(translatorFolder, this.context.getResources().getString(StringIds.junk_greenleaf_translator), this.context.getResources().getString(StringIds.junk_greenleaf_translator), getFolderSize(translatorFolder));
                            }
                        }
                    }
                }
                File flashcardsFolder = new File(searchPath + File.separator + "flashcards");
                if (flashcardsFolder.exists()) {
                    if (flashcardsFolder.isDirectory()) {
                        if (!isFolderEmpty(flashcardsFolder.getAbsolutePath())) {
                            if (!isIgnorePath(flashcardsFolder.getAbsolutePath())) {
                                postScannedPath(flashcardsFolder.getAbsolutePath());
                                sendFolderItem(flashcardsFolder, this.context.getResources().getString(StringIds.junk_greenleaf_translator), this.context.getResources().getString(StringIds.junk_greenleaf_translator), getFolderSize(flashcardsFolder));
                            }
                        }
                    }
                }
            }
        }
    }

    private void scanPokercityFolder() {
        boolean pokercityInstalled = false;
        // Unlike the other checks, installation here is tested by a lowercase prefix match rather
        // than a pattern, and null keys are skipped.
        for (String app : this.installedAppMap.keySet()) {
            if (app != null) {
                if (app.toLowerCase().startsWith("com.pokercity.")) {
                    pokercityInstalled = true;
                }
            }
        }
        if (!pokercityInstalled) {
            for (String searchPath : this.searchPaths) {
                File pokercityFolder = new File(searchPath + File.separator + "pokercity");
                if (pokercityFolder.exists()) {
                    if (pokercityFolder.isDirectory()) {
                        if (!isFolderEmpty(pokercityFolder.getAbsolutePath())) {
                            if (!isIgnorePath(pokercityFolder.getAbsolutePath())) {
                                postScannedPath(pokercityFolder.getAbsolutePath());
                                sendFolderItem(pokercityFolder, this.context.getResources().getString(StringIds.junk_pokercity_residual), this.context.getResources().getString(StringIds.junk_pokercity_residual), getFolderSize(pokercityFolder));
                            }
                        }
                    }
                }
            }
        }
    }

    private void scanYodawnlaFolder() {
        boolean yodawnlaInstalled = false;
        for (String app : this.installedAppMap.keySet()) {
            if (CachePatternUtils.isCommonPattern("com.yodawnla(.*)", app)) {
                yodawnlaInstalled = true;
            }
        }
        if (!yodawnlaInstalled) {
            for (String searchPath : this.searchPaths) {
                // The literal already starts with '/', so the path has a doubled separator, which
                // java.io.File collapses when it normalizes the path.
                File yodawnlaFolder = new File(searchPath + File.separator + "/Android/data/com.yodawnla");
                if (yodawnlaFolder.exists()) {
                    if (yodawnlaFolder.isDirectory()) {
                        if (!isFolderEmpty(yodawnlaFolder.getAbsolutePath())) {
                            if (!isIgnorePath(yodawnlaFolder.getAbsolutePath())) {
                                postScannedPath(yodawnlaFolder.getAbsolutePath());
                                sendFolderItem(yodawnlaFolder, this.context.getResources().getString(StringIds.junk_yodawnla_game_cache), this.context.getResources().getString(StringIds.junk_yodawnla_game_cache), getFolderSize(yodawnlaFolder));
                            }
                        }
                    }
                }
            }
        }
    }

    private void scanGameloftFolder() {
        boolean gameloftInstalled = false;
        // All installed packages are tested before any folder, so a single match anywhere
        // suppresses the report for every search path.
        for (String app : this.installedAppMap.keySet()) {
            if (CachePatternUtils.isCommonPattern("com.gameloft(.*)", app)) {
                gameloftInstalled = true;
            }
        }
        if (!gameloftInstalled) {
            for (String searchPath : this.searchPaths) {
                File gameloftFolder = new File(searchPath + File.separator + "gameloft/games");
                if (gameloftFolder.exists()) {
                    if (gameloftFolder.isDirectory()) {
                        if (!isFolderEmpty(gameloftFolder.getAbsolutePath())) {
                            if (!isIgnorePath(gameloftFolder.getAbsolutePath())) {
                                postScannedPath(gameloftFolder.getAbsolutePath());
                                sendFolderItem(gameloftFolder, this.context.getResources().getString(StringIds.junk_gameloft_game_cache), this.context.getResources().getString(StringIds.junk_gameloft_game_cache), getFolderSize(gameloftFolder));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each child directory of searchPath + folderSuffix is taken as a package name with the prefix
     * prepended. It is reported when that name is not a key of installedAppMap. For example,
     * prefix 'p.' and child 'demo' test 'p.demo'.
     */
    private void scanPrefixedFolders(String prefix, String folderSuffix, String description) {
        for (String searchPath : this.searchPaths) {
            File target = new File(searchPath + folderSuffix);
            if (target.exists()) {
                if (target.isDirectory()) {
                    // The try covers one search path, so an exception while walking its children
                    // ends that path only, and the next one is still tried.
                    try {
                        File[] subFolders = target.listFiles();
                        if (subFolders != null) {
                            for (File folder : subFolders) {
                                if (folder != null) {
                                    if (folder.exists()) {
                                        if (folder.isDirectory()) {
                                            String expectedPackageName = prefix + folder.getName();
                                            if (!this.installedAppMap.containsKey(expectedPackageName)) {
                                                if (!isFolderEmpty(folder.getAbsolutePath())) {
                                                    if (!isIgnorePath(folder.getAbsolutePath())) {
                                                        postScannedPath(folder.getAbsolutePath());
                                                        sendFolderItem(folder, description, description, getFolderSize(folder));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    private void scanAuraAndSygic() {
        // This flag comes from a lookup of one exact key, while the other two come from pattern
        // tests over every installed package.
        boolean auraInstalled = this.installedAppMap.containsKey("com.aideronrobotics.android.aura");
        boolean sygicInstalled = false;
        boolean tuomiInstalled = false;
        for (String app : this.installedAppMap.keySet()) {
            if (CachePatternUtils.isCommonPattern("com.sygic.*", app)) {
                sygicInstalled = true;
            }
            // Either of two patterns sets the third flag.
            if (CachePatternUtils.isCommonPattern("com.tuomi(.*)", app) || CachePatternUtils.isCommonPattern("com.tencent.tmgp(.*)", app)) {
                tuomiInstalled = true;
            }
        }
        // The third flag is independent of the other two and guards only its own folder.
        if (!tuomiInstalled) {
            for (String searchPath : this.searchPaths) {
                File tuomiFolder = new File(searchPath + "/tuo3");
                if (tuomiFolder.exists()) {
                    if (tuomiFolder.isDirectory()) {
                        if (!isFolderEmpty(tuomiFolder.getAbsolutePath())) {
                            if (!isIgnorePath(tuomiFolder.getAbsolutePath())) {
                                postScannedPath(tuomiFolder.getAbsolutePath());
                                sendFolderItem(tuomiFolder, this.context.getResources().getString(StringIds.junk_tuomi_game), this.context.getResources().getString(StringIds.junk_tuomi_game), getFolderSize(tuomiFolder));
                            }
                        }
                    }
                }
            }
        }
        // Cases for the other two flags: if neither is set, both folders are reported; if only the
        // exact-key package is installed, only the first folder is reported; if the pattern
        // package is installed, neither folder is reported. Both folders use the same label.
        if (!auraInstalled && !sygicInstalled) {
            for (String searchPath : this.searchPaths) {
                File sygicFolder = new File(searchPath + "/Sygic");
                File auraFolder = new File(searchPath + "/Aura");
                if (sygicFolder.exists()) {
                    if (sygicFolder.isDirectory()) {
                        if (!isFolderEmpty(sygicFolder.getAbsolutePath())) {
                            if (!isIgnorePath(sygicFolder.getAbsolutePath())) {
                                postScannedPath(sygicFolder.getAbsolutePath());
                                sendFolderItem(sygicFolder, this.context.getResources().getString(StringIds.junk_aura_game_cache), this.context.getResources().getString(StringIds.junk_aura_game_cache), getFolderSize(sygicFolder));
                            }
                        }
                    }
                }
                if (auraFolder.exists()) {
                    if (auraFolder.isDirectory()) {
                        if (!isFolderEmpty(auraFolder.getAbsolutePath())) {
                            if (!isIgnorePath(auraFolder.getAbsolutePath())) {
                                postScannedPath(auraFolder.getAbsolutePath());
                                sendFolderItem(auraFolder, this.context.getResources().getString(StringIds.junk_aura_game_cache), this.context.getResources().getString(StringIds.junk_aura_game_cache), getFolderSize(auraFolder));
                            }
                        }
                    }
                }
            }
        } else if (auraInstalled && !sygicInstalled) {
            for (String searchPath : this.searchPaths) {
                File sygicFolder = new File(searchPath + "/Sygic");
                if (sygicFolder.exists()) {
                    if (sygicFolder.isDirectory()) {
                        if (!isFolderEmpty(sygicFolder.getAbsolutePath())) {
                            if (!isIgnorePath(sygicFolder.getAbsolutePath())) {
                                postScannedPath(sygicFolder.getAbsolutePath());
                                sendFolderItem(sygicFolder, this.context.getResources().getString(StringIds.junk_aura_game_cache), this.context.getResources().getString(StringIds.junk_aura_game_cache), getFolderSize(sygicFolder));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * packagePrefix is used as a pattern for the installation test. filterWithPrefix chooses
     * between reporting each child directory whose lowercase name starts with packagePrefix as
     * text, and reporting the target folder itself.
     */
    private void scanMatchingFolders(String packagePrefix, String folderSuffix, String description, boolean filterWithPrefix) {
        boolean packageInstalled = false;
        for (String app : this.installedAppMap.keySet()) {
            if (CachePatternUtils.isCommonPattern(packagePrefix, app)) {
                packageInstalled = true;
            }
        }
        if (!packageInstalled) {
            for (String searchPath : this.searchPaths) {
                File target = new File(searchPath + folderSuffix);
                if (target.exists()) {
                    if (target.isDirectory()) {
                        try {
                            File[] subFolders;
                            // Both calls in this file pass false, so only the else branch runs for
                            // them.
                            if (filterWithPrefix) {
                                subFolders = target.listFiles();
                                if (subFolders != null) {
                                    for (File folder : subFolders) {
                                        if (folder != null) {
                                            if (folder.exists()) {
                                                if (folder.isDirectory()) {
                                                    if (folder.getName().toLowerCase().startsWith(packagePrefix) && !isFolderEmpty(folder.getAbsolutePath()) && !isIgnorePath(folder.getAbsolutePath())) {
                                                        postScannedPath(folder.getAbsolutePath());
                                                        sendFolderItem(folder, description, description, getFolderSize(folder));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if (!isFolderEmpty(target.getAbsolutePath())) {
                                if (!isIgnorePath(target.getAbsolutePath())) {
                                    postScannedPath(target.getAbsolutePath());
                                    sendFolderItem(target, description, description, getFolderSize(target));
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    private void scanQqGameAndMobisystems() {
        // Everything sits in one try, so an exception anywhere, including in the first folder
        // check, also skips the second check.
        try {
            boolean qqGameInstalled = false;
            boolean mobisystemsInstalled = false;
            for (String app : this.installedAppMap.keySet()) {
                // Two patterns feed the first flag, and the third pattern is tested on its own, so
                // one name can set both flags.
                if (CachePatternUtils.isCommonPattern("com.tencent.qqgame(.*)", app)) {
                    qqGameInstalled = true;
                } else if (CachePatternUtils.isCommonPattern("com.qqgame(.*)", app)) {
                    qqGameInstalled = true;
                }
                if (CachePatternUtils.isCommonPattern("com.mobisystems(.*)", app)) {
                    mobisystemsInstalled = true;
                }
            }
            if (!qqGameInstalled) {
                for (String searchPath : this.searchPaths) {
                    File qqGameFolder = new File(searchPath + File.separator + ".QQGame");
                    if (qqGameFolder.exists()) {
                        if (qqGameFolder.isDirectory()) {
                            if (!isFolderEmpty(qqGameFolder.getAbsolutePath())) {
                                if (!isIgnorePath(qqGameFolder.getAbsolutePath())) {
                                    postScannedPath(qqGameFolder.getAbsolutePath());
                                    sendFolderItem(qqGameFolder, this.context.getResources().getString(StringIds.junk_qq_game_residual), this.context.getResources().getString(StringIds.junk_qq_game_residual), getFolderSize(qqGameFolder));
                                }
                            }
                        }
                    }
                    // Each child directory is turned into a package name by prepending a fixed
                    // prefix. It is reported when that name is not installed and the child is
                    // non-empty and not ignored.
                    File tencentQqGameFolder = new File(searchPath + File.separator + "/tencent/QQGame");
                    if (tencentQqGameFolder.exists()) {
                        if (tencentQqGameFolder.isDirectory()) {
                            for (File folder : tencentQqGameFolder.listFiles()) {
                                if (folder != null) {
                                    if (folder.isDirectory()) {
                                        String packageName = "com.qqgame." + folder.getName();
                                        if (!this.installedAppMap.keySet().contains(packageName)) {
                                            if (!isFolderEmpty(folder.getAbsolutePath())) {
                                                if (!isIgnorePath(folder.getAbsolutePath())) {
                                                    postScannedPath(folder.getAbsolutePath());
                                                    sendFolderItem(folder, this.context.getResources().getString(StringIds.junk_qq_game_residual), this.context.getResources().getString(StringIds.junk_qq_game_residual), getFolderSize(folder));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (!mobisystemsInstalled) {
                for (String searchPath : this.searchPaths) {
                    File mobisystemsFolder = new File(searchPath + "/.Mobile Systems");
                    if (mobisystemsFolder.exists()) {
                        if (mobisystemsFolder.isDirectory()) {
                            if (!isFolderEmpty(mobisystemsFolder.getAbsolutePath())) {
                                if (!isIgnorePath(mobisystemsFolder.getAbsolutePath())) {
                                    // The hidden parent must itself be non-empty and not ignored.
                                    // Each child directory whose name matches the pattern is then
                                    // reported separately, and the parent never is.
                                    File[] subFolders = mobisystemsFolder.listFiles();
                                    if (subFolders != null) {
                                        if (subFolders.length > 0) {
                                            for (File subFolder : subFolders) {
                                                if (subFolder != null) {
                                                    if (subFolder.exists()) {
                                                        if (subFolder.isDirectory()) {
                                                            if (!isFolderEmpty(subFolder.getAbsolutePath())) {
                                                                if (!isIgnorePath(subFolder.getAbsolutePath()) && CachePatternUtils.isCommonPattern("com.mobisystems(.*)", subFolder.getName())) {
                                                                    postScannedPath(subFolder.getAbsolutePath());
                                                                    // Description and label are a literal string here,
                                                                    // not a resource string.
                                                                    sendFolderItem(subFolder, "sb", "sb", getFolderSize(subFolder));
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    // Maps a residual folder to the package patterns that own it and the label shown when none is installed
    private Map<String, Map<String, String>> buildResidualFolderMap() {
        // Two locals hold the inner map under construction, folder1 for the earlier entries and
        // map from a later point on. Both are used the same way.
        Map<String, String> map;
        // Keys are path suffixes starting with '/', appended directly to each search path by
        // scanPackageFolders. Values map a package pattern or package name to the label reported
        // when no installed package matches any pattern of that folder.
        Map<String, Map<String, String>> residualFolderMap = new ArrayMap<>();
        Map<String, String> folder1 = new ArrayMap<>();
        // Pattern keys such as a prefix followed by '.*' are passed to
        // CachePatternUtils.isCommonPattern with each installed package name.
        folder1.put("com.greenleaf.android.*", this.context.getResources().getString(StringIds.junk_junk_greenlife_apps));
        residualFolderMap.put("/offlineDict", folder1);
        // A new inner map is needed for each folder because the outer map stores the reference.
        // Refilling the previous map would change the folder already put.
        folder1 = new ArrayMap<>();
        folder1.put("com.greenleaf.android.*", this.context.getResources().getString(StringIds.junk_junk_greenlife_apps));
        residualFolderMap.put("/flashcards", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("jp.mbga.*", this.context.getResources().getString(StringIds.junk_junk_dena_co_ltd));
        residualFolderMap.put("/.dena/mobage", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.herocraft.*", this.context.getResources().getString(StringIds.junk_junk_hero_craft));
        residualFolderMap.put("/herocraft", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("mominis.Generic_Android.*", this.context.getResources().getString(StringIds.junk_junk_play_scape));
        residualFolderMap.put("/.mominis_playscape", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.zoiper.android.*", this.context.getResources().getString(StringIds.junk_securax_ltd));
        residualFolderMap.put("/zoiper", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.acer.*", this.context.getResources().getString(StringIds.junk_acer_inc));
        residualFolderMap.put("/AOP/acer", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.xunlei.*", this.context.getResources().getString(StringIds.junk_xun_lei));
        residualFolderMap.put("/CLOUDPLAY", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.xunlei.*", this.context.getResources().getString(StringIds.junk_xun_lei));
        residualFolderMap.put("/.thunder_backup", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.netease.*", this.context.getResources().getString(StringIds.junk_netease_game));
        residualFolderMap.put("/netease/mpay/preference", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.pk51.snk.*", this.context.getResources().getString(StringIds.junk_kof97));
        residualFolderMap.put("/51PK", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("org.cocos2d.*", this.context.getResources().getString(StringIds.junk_fishingjoy3));
        residualFolderMap.put("/Android/data/com.cocospay", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.ubisoft.*", this.context.getResources().getString(StringIds.junk_ubisoft_entertainment));
        residualFolderMap.put("/ubisoft", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.KodGames.QinMoon.*", this.context.getResources().getString(StringIds.junk_cyou));
        residualFolderMap.put("/QinMoonMBI", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.dreambrother.*", this.context.getResources().getString(StringIds.junk_superdream_info_company));
        residualFolderMap.put("/com.dreambrother", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.kongregate.mobile.*", this.context.getResources().getString(StringIds.junk_kongregate));
        residualFolderMap.put("/.kongregate", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.pocketgems.android.secretpassages.*", this.context.getResources().getString(StringIds.junk_pocketgems));
        residualFolderMap.put("/pocketgems", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.scoompa.*", this.context.getResources().getString(StringIds.junk_scoompa));
        residualFolderMap.put("/scoompa_backup_id", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.netease.*", this.context.getResources().getString(StringIds.junk_netease_game));
        residualFolderMap.put("/netease/mcount/logs", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.runtastic.android.*", this.context.getResources().getString(StringIds.junk_runtastic));
        residualFolderMap.put("/runtastic", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("eu.livesport.*", this.context.getResources().getString(StringIds.junk_mismarcadores));
        residualFolderMap.put("/flashscore", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.bf.*", this.context.getResources().getString(StringIds.junk_bf_game));
        residualFolderMap.put("/bianfeng", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("jp.colopl.*", this.context.getResources().getString(StringIds.junk_colopl));
        residualFolderMap.put("/Colopl", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.YouXin.sunny.*", this.context.getResources().getString(StringIds.junk_hi_kitties));
        residualFolderMap.put("/Sunnykitty", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.YouXin.sunny.*", this.context.getResources().getString(StringIds.junk_hi_dogs));
        residualFolderMap.put("/SunnyPuppies", folder1);
        folder1 = new ArrayMap<>();
        // One folder can list several patterns. An installed package that matches any of them
        // keeps the folder from being reported.
        folder1.put("com.palmple.*", this.context.getResources().getString(StringIds.junk_smilegate_megaport));
        // Entries without '*' go through the same isCommonPattern test as the wildcard entries.
        folder1.put("com.stove.gsptt.googlelive", this.context.getResources().getString(StringIds.junk_smilegate_megaport));
        residualFolderMap.put("/.Palmple", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.zeptolab.*", this.context.getResources().getString(StringIds.junk_zeptolab));
        folder1.put("com.tencent.tmgp.CTRO", this.context.getResources().getString(StringIds.junk_zeptolab));
        folder1.put("com.yodo1*", this.context.getResources().getString(StringIds.junk_zeptolab));
        residualFolderMap.put("/ZeptoLab", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.snailgame.*", this.context.getResources().getString(StringIds.junk_tjxm_game));
        folder1.put("com.tencent.tmgp.tjxm", this.context.getResources().getString(StringIds.junk_tjxm_game));
        folder1.put("com.snailgameusa.tp", this.context.getResources().getString(StringIds.junk_tjxm_game));
        folder1.put("com.kimi.linetw.tjxm", this.context.getResources().getString(StringIds.junk_tjxm_game));
        folder1.put("com.kimi.ggplay.tjxmtw", this.context.getResources().getString(StringIds.junk_tjxm_game));
        residualFolderMap.put("/SnailGame", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.catstudio.*", this.context.getResources().getString(StringIds.junk_cat_studio_hk_game));
        folder1.put("com.dreamstudio.epicdefense0", this.context.getResources().getString(StringIds.junk_cat_studio_hk_game));
        residualFolderMap.put("/catstudio", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.mantano.reader.*", this.context.getResources().getString(StringIds.junk_mantano_sas));
        folder1.put("com.digibooks4all.tradebit2", this.context.getResources().getString(StringIds.junk_mantano_sas));
        folder1.put("com.android.aldiko", this.context.getResources().getString(StringIds.junk_mantano_sas));
        folder1.put("com.txtr.android.lenovo", this.context.getResources().getString(StringIds.junk_mantano_sas));
        folder1.put("com.aldiko.android", this.context.getResources().getString(StringIds.junk_mantano_sas));
        folder1.put("com.txtr.android", this.context.getResources().getString(StringIds.junk_mantano_sas));
        residualFolderMap.put("/.adobe-digital-editions", folder1);
        folder1 = new ArrayMap<>();
        // Patterns within one folder can carry different labels, and scanPackageFolders shows the
        // label of whichever pattern it visits last.
        folder1.put("com.catstudio.*", this.context.getResources().getString(StringIds.junk_cat_studio_hk_game));
        folder1.put("com.dreamstudio.epicdefense", this.context.getResources().getString(StringIds.junk_mantano_sas));
        folder1.put("com.dreamstudio.epicdefense2", this.context.getResources().getString(StringIds.junk_mantano_sas));
        folder1.put("com.dreamstudio.bubblebear", this.context.getResources().getString(StringIds.junk_mantano_sas));
        folder1.put("com.dreamstudio.ageofwar", this.context.getResources().getString(StringIds.junk_mantano_sas));
        folder1.put("com.dreamstudio.magicdefender1", this.context.getResources().getString(StringIds.junk_mantano_sas));
        folder1.put("com.dreamstudio.epicdefense0", this.context.getResources().getString(StringIds.junk_mantano_sas));
        residualFolderMap.put("/Android/data/com.catstudio.promo", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.zdworks.*", this.context.getResources().getString(StringIds.junk_residual_zdworks));
        residualFolderMap.put("/.zdworks", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.zdworks.*", this.context.getResources().getString(StringIds.junk_residual_zdworks));
        residualFolderMap.put("/.zdclock", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.ulmon.android.*", this.context.getResources().getString(StringIds.junk_city_maps_togo));
        residualFolderMap.put("/Android/data/com.ulmon.android", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.camelgames.*", this.context.getResources().getString(StringIds.junk_camel_games));
        residualFolderMap.put("/.camelgames", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.mfw.*", this.context.getResources().getString(StringIds.junk_mafengwo_mobile));
        residualFolderMap.put("/mfw/traveldiary", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.mfw.*", this.context.getResources().getString(StringIds.junk_mafengwo_mobile));
        residualFolderMap.put("/mfo", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.mfw.*", this.context.getResources().getString(StringIds.junk_mafengwo_mobile));
        residualFolderMap.put("/.mfw", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.telltalegames.*", this.context.getResources().getString(StringIds.junk_telltale_games));
        residualFolderMap.put("/Telltale", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.pokercity.bydrqp.*", this.context.getResources().getString(StringIds.junk_fishing_joy));
        residualFolderMap.put("/pokercity_bydrqp", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("org.cocos2dx.FishingJoy2.*", this.context.getResources().getString(StringIds.junk_fishing_joy_2));
        residualFolderMap.put("/fishingJoy2Backup", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.boyaa.*", this.context.getResources().getString(StringIds.junk_boyaa_game));
        residualFolderMap.put("/.boyaa_private", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.qqgame.*", this.context.getResources().getString(StringIds.junk_qq_game));
        residualFolderMap.put("/happyGame", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.pape.nuannew.*", this.context.getResources().getString(StringIds.junk_nuan_new));
        // One pattern and label per folder is the common case. Such a folder is reported whenever
        // no installed package matches that single pattern.
        residualFolderMap.put("/NuanNuanNew", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.douguo.*", this.context.getResources().getString(StringIds.junk_dou_guo));
        residualFolderMap.put("/douguo", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.moqikaka.*", this.context.getResources().getString(StringIds.junk_moqikaka));
        folder1.put("com.heitao.*", this.context.getResources().getString(StringIds.junk_moqikaka));
        residualFolderMap.put("/.moqikaka", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.vxinyou.mof.*", this.context.getResources().getString(StringIds.junk_mof_game));
        residualFolderMap.put("/com.vxinyou.mof", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.qihoo.*", this.context.getResources().getString(StringIds.junk_qihoo_software));
        residualFolderMap.put("/360/sdk", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("lsh.*", this.context.getResources().getString(StringIds.junk_fc_nes_game));
        folder1.put("com.androidemu.*", this.context.getResources().getString(StringIds.junk_fc_nes_game));
        residualFolderMap.put("/lsh", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.androidemu.*", this.context.getResources().getString(StringIds.junk_fc_nes_game));
        residualFolderMap.put("/lshpsrom", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.locojoy.*", this.context.getResources().getString(StringIds.junk_locojoy_game));
        residualFolderMap.put("/JoyUCResource", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("main.org_alone*", this.context.getResources().getString(StringIds.junk_orange_game));
        folder1.put("main.opalyer", this.context.getResources().getString(StringIds.junk_orange_game));
        residualFolderMap.put("/AvgOrange", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.king2.*", this.context.getResources().getString(StringIds.junk_king2_game));
        residualFolderMap.put("/KingII", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.cutt.*", this.context.getResources().getString(StringIds.junk_cutt_company));
        residualFolderMap.put("/cutt", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.hytc.*", this.context.getResources().getString(StringIds.junk_onenineeight_game));
        residualFolderMap.put("/lwsgdata", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.dianxinos.*", this.context.getResources().getString(StringIds.junk_daxin_residual));
        folder1.put("cn.opda.a.phonoalbumshoushou", this.context.getResources().getString(StringIds.junk_daxin_residual));
        folder1.put("com.ljmobile.yjb.root.uninstall", this.context.getResources().getString(StringIds.junk_daxin_residual));
        residualFolderMap.put("/dianxin", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.playrix.township.chukong.*", this.context.getResources().getString(StringIds.junk_township_residual));
        residualFolderMap.put("/Android/data/township_chukong", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.shinian.wineleven.*", this.context.getResources().getString(StringIds.junk_fifa_residual));
        residualFolderMap.put("/shinian", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.hjwl.newox.*", this.context.getResources().getString(StringIds.junk_royal_game_residual));
        residualFolderMap.put("/NiuPic", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.lop.*", this.context.getResources().getString(StringIds.junk_yiya_education_residual));
        residualFolderMap.put("/MOGO_AUDIANCE", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.hsh.rxgx.*", this.context.getResources().getString(StringIds.junk_hot_school_game_residual));
        residualFolderMap.put("/com.hsh.rxgx", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.hilink.*", this.context.getResources().getString(StringIds.junk_hilik_game_residual));
        folder1.put("cc.hilink.*", this.context.getResources().getString(StringIds.junk_hilik_game_residual));
        residualFolderMap.put("/hilink", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.lechao.ball.*", this.context.getResources().getString(StringIds.junk_hot_school_game_residual));
        residualFolderMap.put("/.com.lechao.ball", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.yiyouworld.*", this.context.getResources().getString(StringIds.junk_hot_school_game_residual));
        residualFolderMap.put("/Youybs", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("db.sevenq.*", this.context.getResources().getString(StringIds.junk_qixiong_game_residual));
        residualFolderMap.put("/DB7Q", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.playcrab.crius.*", this.context.getResources().getString(StringIds.junk_play_crab_game_residual));
        residualFolderMap.put("/.com.playcrab.crius", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.lakoo.mozu.*", this.context.getResources().getString(StringIds.junk_lakoo_game_residual));
        residualFolderMap.put("/mozu", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.joypiegame.msg*", this.context.getResources().getString(StringIds.junk_joyce_game_residual));
        residualFolderMap.put("/joypiegame", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.sporemiracle.dmw.*", this.context.getResources().getString(StringIds.junk_spore_miracle_game_residual));
        residualFolderMap.put("/.com.sporemiracle.dmw", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.iugame.g2.*", this.context.getResources().getString(StringIds.junk_iu_game_residual));
        residualFolderMap.put("/com.iugame.g2", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.weckj.shenhua.*", this.context.getResources().getString(StringIds.junk_weckj_game_residual));
        residualFolderMap.put("/com.weckj.myth217", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("ru.yandex.*", this.context.getResources().getString(StringIds.junk_yandex_navigator_residual));
        residualFolderMap.put("/yandexmaps", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.spilgames.*", this.context.getResources().getString(StringIds.junk_spil_games_residual));
        folder1.put("air.com.spilgames.*", this.context.getResources().getString(StringIds.junk_spil_games_residual));
        residualFolderMap.put("/spilgames", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.appxy.*", this.context.getResources().getString(StringIds.junk_tiny_scanner_residual));
        residualFolderMap.put("/MyTinyScan", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.touchtao.*", this.context.getResources().getString(StringIds.junk_touchtao_game_residual));
        residualFolderMap.put("/touchtao", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("us.kick9.*", this.context.getResources().getString(StringIds.junk_soul_hunters_residual));
        residualFolderMap.put("/com.kick9.platform", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.rcplatform.*", this.context.getResources().getString(StringIds.junk_venus_photo_editor));
        residualFolderMap.put("/FontStudio", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("cn.skyone.*", this.context.getResources().getString(StringIds.junk_one_dict));
        residualFolderMap.put("/SkyOneDict", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.g5e.*", this.context.getResources().getString(StringIds.junk_g5e_games));
        residualFolderMap.put("/Android/data/lastuser@pgp.g5e.com", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.magmic.*", this.context.getResources().getString(StringIds.junk_magmic_game));
        residualFolderMap.put("/Android/data/com.magmic.magic", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("uk.co.aifactory.*", this.context.getResources().getString(StringIds.junk_ai_factory_games));
        residualFolderMap.put("/AI Factory Games", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("uk.co.aifactory.*", this.context.getResources().getString(StringIds.junk_ai_factory_games));
        residualFolderMap.put("/AI Factory Stats", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.tencent.*", this.context.getResources().getString(StringIds.junk_tencent_game));
        residualFolderMap.put("/tencent/shouyoubao", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("net.peakgames.*", this.context.getResources().getString(StringIds.junk_peak_games));
        residualFolderMap.put("/net.peakgames.images", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("ru.kuchaknig.android.freebooks.*", this.context.getResources().getString(StringIds.junk_ru_kuchaknig));
        residualFolderMap.put("/Litres/Love", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("ru.kuchaknig.android.freebooks.*", this.context.getResources().getString(StringIds.junk_ru_kuchaknig));
        residualFolderMap.put("/Litres/.nomedia", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("ru.kuchaknig.android.freebooks.*", this.context.getResources().getString(StringIds.junk_ru_kuchaknig));
        residualFolderMap.put("/Litres/.ajuste", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.ggee.vividruntime.gg_*", this.context.getResources().getString(StringIds.junk_g_gee_games));
        residualFolderMap.put("/.ggee", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.rocketmind.*", this.context.getResources().getString(StringIds.junk_rocketmind_games));
        residualFolderMap.put("/rocketmind", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("lia.recipes.*", this.context.getResources().getString(StringIds.junk_liaapps));
        residualFolderMap.put("/liaRecipes", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.intsig.*", this.context.getResources().getString(StringIds.junk_camCard));
        residualFolderMap.put("/bcr/noaccount@default", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.intsig.*", this.context.getResources().getString(StringIds.junk_camCard));
        // Several keys under one parent share a pattern and label. Each subfolder is checked and
        // reported on its own, so without a matching package every existing subfolder gives its
        // own item.
        residualFolderMap.put("/bcr/Intsig_card_cate_thumb", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.intsig.*", this.context.getResources().getString(StringIds.junk_camCard));
        residualFolderMap.put("/bcr/.tmp", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.intsig.*", this.context.getResources().getString(StringIds.junk_camCard));
        residualFolderMap.put("/bcr/imgs/thumbnail", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.intsig.*", this.context.getResources().getString(StringIds.junk_camCard));
        residualFolderMap.put("/bcr/hypercards", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.intsig.*", this.context.getResources().getString(StringIds.junk_camCard));
        residualFolderMap.put("/bcr/note_res", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.intsig.*", this.context.getResources().getString(StringIds.junk_camCard));
        residualFolderMap.put("/bcr/templates", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.intsig.*", this.context.getResources().getString(StringIds.junk_camCard));
        residualFolderMap.put("/Intsig/CamScanner/.log", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.catdaddy.*", this.context.getResources().getString(StringIds.junk_cat_Daddy_Games));
        residualFolderMap.put("/download/cdinfo", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.starvision.*", this.context.getResources().getString(StringIds.junk_starvision_cache));
        residualFolderMap.put("/Android/data/com.starvision.bannersdk", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.dotools.*", this.context.getResources().getString(StringIds.junk_iDOTOOLS));
        residualFolderMap.put("/iDOWeather", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.dotools.*", this.context.getResources().getString(StringIds.junk_iDOTOOLS));
        folder1.put("com.dotool.flashlockscreen.theme.mateosjiu", this.context.getResources().getString(StringIds.junk_iDOTOOLS));
        residualFolderMap.put("/iDoLockscreen", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.antiy.*", this.context.getResources().getString(StringIds.junk_avl));
        residualFolderMap.put("/avl", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.northpark.*", this.context.getResources().getString(StringIds.junk_northPark));
        residualFolderMap.put("/com.northpark.drinkwater", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("kr.co.smartstudy.*", this.context.getResources().getString(StringIds.junk_smartstudy_Pinkfong));
        residualFolderMap.put("/smartstudy", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.joym.*", this.context.getResources().getString(StringIds.junk_bear_infested));
        residualFolderMap.put("/.joym", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.handmark.*", this.context.getResources().getString(StringIds.junk_TweetCaster));
        residualFolderMap.put("/Handmark", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("jp.co.recruit.mtl.*", this.context.getResources().getString(StringIds.junk_recruit_holdings));
        residualFolderMap.put("/recruitmtl", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.mynet.*", this.context.getResources().getString(StringIds.junk_mynet_haber));
        residualFolderMap.put("/.Mynet", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.lchr.*", this.context.getResources().getString(StringIds.junk_fishing_people));
        residualFolderMap.put("/.lchr", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.autonavi.*", this.context.getResources().getString(StringIds.junk_gaode_map));
        residualFolderMap.put("/autonavi", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.felink.*", this.context.getResources().getString(StringIds.junk_felink));
        residualFolderMap.put("/felink", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.catstudio.*", this.context.getResources().getString(StringIds.junk_cat_studio_hk_game));
        residualFolderMap.put("/Android/data/com.catstudio.passport", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.roidapp.*", this.context.getResources().getString(StringIds.junk_photo_grid));
        residualFolderMap.put("/roidapp", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.oupeng.*", this.context.getResources().getString(StringIds.junk_opera_browser));
        // The key is used as one literal path, commas included, appended to the search path like
        // any other.
        residualFolderMap.put("/.com.oupeng.browser,com.oupeng.mini.android,com.oupeng.browser.beta,com.oupeng.mini.android.beta", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.estrongs.*", this.context.getResources().getString(StringIds.junk_es_file_explorer));
        residualFolderMap.put("/.estrongs", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.baoruan.*", this.context.getResources().getString(StringIds.junk_soft_desktop));
        residualFolderMap.put("/baoruan_download/3GNavigate", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.baoruan.*", this.context.getResources().getString(StringIds.junk_soft_desktop));
        residualFolderMap.put("/baoruan_download/zhuomian", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.julanling.*", this.context.getResources().getString(StringIds.junk_record_overtime));
        // Keys that start with /data are still appended to each search path, not used as absolute
        // paths.
        residualFolderMap.put("/data/user/0/com.julanling.dgq", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.julanling.*", this.context.getResources().getString(StringIds.junk_record_overtime));
        residualFolderMap.put("/data/user/0/com.julanling.app", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.julanling.*", this.context.getResources().getString(StringIds.junk_record_overtime));
        residualFolderMap.put("/Android/data/com.julanling.dgq/image", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.julanling.*", this.context.getResources().getString(StringIds.junk_record_overtime));
        residualFolderMap.put("/Android/data/com.julanling.app/image", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.lk.*", this.context.getResources().getString(StringIds.junk_heroIron));
        folder1.put("com.linekong.*", this.context.getResources().getString(StringIds.junk_heroIron));
        residualFolderMap.put("/lk", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.mapbar.*", this.context.getResources().getString(StringIds.junk_mapbarMap));
        residualFolderMap.put("/mapbarcom", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.mapbar.*", this.context.getResources().getString(StringIds.junk_mapbarMap));
        residualFolderMap.put("/mapbarnavi", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.mapbar.*", this.context.getResources().getString(StringIds.junk_mapbarMap));
        residualFolderMap.put("/mapbarmapdata", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.trendmicro.*", this.context.getResources().getString(StringIds.junk_trendmicro));
        residualFolderMap.put("/.tmms_files", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.cleanmaster.*", this.context.getResources().getString(StringIds.junk_cleanmaster));
        residualFolderMap.put("/Android/data/com.cmcm.applock/files", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.neutroncode.*", this.context.getResources().getString(StringIds.junk_neutroncode));
        residualFolderMap.put("/Android/data/com.neutroncode.mp", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.ss.*", this.context.getResources().getString(StringIds.junk_ssSDK));
        folder1.put("com.apalon.weatherradar.free", this.context.getResources().getString(StringIds.junk_ssSDK));
        residualFolderMap.put("/Android/data/com.snssdk.api", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.gamestar.*", this.context.getResources().getString(StringIds.junk_GameStar));
        residualFolderMap.put("/PerfectPiano", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.youai.*", this.context.getResources().getString(StringIds.junk_Youai));
        folder1.put("com.game.sanguojindutiao.platform.mi", this.context.getResources().getString(StringIds.junk_Youai));
        folder1.put("com.nuclear.qmwow.platform.huawei ", this.context.getResources().getString(StringIds.junk_Youai));
        residualFolderMap.put("/youai", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.cootek.*", this.context.getResources().getString(StringIds.junk_Cootek));
        folder1.put("com.emoji.keyboard.touchpal", this.context.getResources().getString(StringIds.junk_Cootek));
        residualFolderMap.put("/ndownloads", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.sohu.*", this.context.getResources().getString(StringIds.junk_sohunews));
        residualFolderMap.put("/.SHDevice", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.hsgame.*", this.context.getResources().getString(StringIds.junk_Cootek));
        residualFolderMap.put("/hsgame", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.zhuoyi*", this.context.getResources().getString(StringIds.junk_zhuoyigame));
        residualFolderMap.put("/com.zhuoyi", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.zhuoyi*", this.context.getResources().getString(StringIds.junk_zhuoyigame));
        residualFolderMap.put("/com.zhuoyigame", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.crossfield.*", this.context.getResources().getString(StringIds.junk_crossField));
        residualFolderMap.put("/CrossField", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.grandsons.*", this.context.getResources().getString(StringIds.junk_xung_Le));
        residualFolderMap.put("/dictboxdata", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.budgestudios.*", this.context.getResources().getString(StringIds.junk_budge_Studios));
        residualFolderMap.put("/.BudgeGameFiles", folder1);
        folder1 = new ArrayMap<>();
        // The labels differ between these two patterns, so the label shown for this folder depends
        // on iteration order.
        folder1.put("com.popcap.*", this.context.getResources().getString(StringIds.junk_popcap));
        folder1.put("com.tencent.tmgp.pvz2hdtxyyb", this.context.getResources().getString(StringIds.junk_plant_vs_zombies));
        residualFolderMap.put("/.pzir", folder1);
        folder1 = new ArrayMap<>();
        folder1.put("com.joym.*", this.context.getResources().getString(StringIds.junk_joym_game));
        residualFolderMap.put("/Android/data/com.joym.bearfarm.backup", folder1);
        // From here on the local map holds the inner map, and each folder still gets a fresh
        // instance.
        map = new ArrayMap<>();
        map.put("com.iflytek.*", this.context.getResources().getString(StringIds.junk_xunfeishuru));
        residualFolderMap.put("/iFlyIME", map);
        map = new ArrayMap<>();
        map.put("com.iflytek.*", this.context.getResources().getString(StringIds.junk_xunfeishuru));
        residualFolderMap.put("/.iFlyIME", map);
        map = new ArrayMap<>();
        map.put("com.jb.*", this.context.getResources().getString(StringIds.junk_go_sms));
        map.put("com.jiubang.gosms.*", this.context.getResources().getString(StringIds.junk_go_sms));
        map.put("com.gosms.*", this.context.getResources().getString(StringIds.junk_go_sms));
        map.put("com.themesfordroid.*", this.context.getResources().getString(StringIds.junk_go_sms));
        map.put("rasta.gosms.*", this.context.getResources().getString(StringIds.junk_go_sms));
        map.put("gosms.*", this.context.getResources().getString(StringIds.junk_go_sms));
        map.put("com.packofthemes.*", this.context.getResources().getString(StringIds.junk_go_sms));
        map.put("go.sms.*", this.context.getResources().getString(StringIds.junk_go_sms));
        map.put("com.ddai.gosms.*", this.context.getResources().getString(StringIds.junk_go_sms));
        residualFolderMap.put("/GOSMS", map);
        map = new ArrayMap<>();
        map.put("com.happyelements.*", this.context.getResources().getString(StringIds.junk_happyelements));
        residualFolderMap.put("/HappyElements", map);
        map = new ArrayMap<>();
        map.put("com.eastmoney.android.*", this.context.getResources().getString(StringIds.junk_eastmoney));
        residualFolderMap.put("/eastmoneyjj", map);
        map = new ArrayMap<>();
        map.put("com.domobile.*", this.context.getResources().getString(StringIds.junk_joym_game));
        residualFolderMap.put("/domobile", map);
        map = new ArrayMap<>();
        map.put("com.popcap.pvz2*", this.context.getResources().getString(StringIds.junk_plant_vs_zombies));
        map.put("com.tencent.tmgp.pvz2hdtxyyb", this.context.getResources().getString(StringIds.junk_plant_vs_zombies));
        residualFolderMap.put("/Android/data/.zp2ir", map);
        map = new ArrayMap<>();
        map.put("com.linekong.*", this.context.getResources().getString(StringIds.junk_linekong_game));
        residualFolderMap.put("/linekong", map);
        map = new ArrayMap<>();
        map.put("cn.mobage.*", this.context.getResources().getString(StringIds.junk_mobage_game));
        residualFolderMap.put("/.mobage-cn", map);
        map = new ArrayMap<>();
        map.put("com.onemore.*", this.context.getResources().getString(StringIds.junk_onemore_game));
        residualFolderMap.put("/om", map);
        map = new ArrayMap<>();
        map.put("com.g2us.armedwarriors.*", this.context.getResources().getString(StringIds.junk_seeker_ggame));
        map.put("com.tencent.tmgp.zhqq", this.context.getResources().getString(StringIds.junk_seeker_ggame));
        residualFolderMap.put("/seeker", map);
        map = new ArrayMap<>();
        map.put("com.g6677.android.*", this.context.getResources().getString(StringIds.junk_game6677));
        map.put("com.tp.android.*", this.context.getResources().getString(StringIds.junk_game6677));
        map.put("com.degoo.android.*", this.context.getResources().getString(StringIds.junk_game6677));
        residualFolderMap.put("/.6677g", map);
        map = new ArrayMap<>();
        map.put("com.droidstudio.*", this.context.getResources().getString(StringIds.junk_Droid_Studio_Game));
        residualFolderMap.put("/.droidstudio", map);
        map = new ArrayMap<>();
        map.put("com.droidhen.*", this.context.getResources().getString(StringIds.junk_Droidhen_Game));
        residualFolderMap.put("/droidhen", map);
        map = new ArrayMap<>();
        map.put("com.vg.*", this.context.getResources().getString(StringIds.junk_Vital_Games));
        residualFolderMap.put("/Android/data/com.leversystems.appitup", map);
        map = new ArrayMap<>();
        map.put("com.catstudio.*", this.context.getResources().getString(StringIds.junk_Cat_Studio));
        // This key starts with /sdcard but is still appended to each search path like the others.
        residualFolderMap.put("/sdcard/catsudio", map);
        map = new ArrayMap<>();
        map.put("factory.widgets.*", this.context.getResources().getString(StringIds.junk_factory_widgets));
        residualFolderMap.put("/factory.widgets.skins", map);
        map = new ArrayMap<>();
        map.put("com.cyou.cma.clauncher.theme.*", this.context.getResources().getString(StringIds.junk_clauncher_theme));
        residualFolderMap.put("/clauncher.cyou.inc", map);
        map = new ArrayMap<>();
        map.put("com.pinger.*", this.context.getResources().getString(StringIds.junk_com_pinger_textfree));
        residualFolderMap.put("/data/pinger", map);
        map = new ArrayMap<>();
        map.put("com.kobobooks.android", this.context.getResources().getString(StringIds.junk_kobobooks));
        // A package name and a wildcard pattern for the same prefix are both tested, and either
        // one matching an installed package keeps the folder from being reported.
        map.put("com.kobobooks.android.*", this.context.getResources().getString(StringIds.junk_kobobooks));
        residualFolderMap.put("/Android/data/com.kobobooks.android/files/images", map);
        map = new ArrayMap<>();
        map.put("com.kobobooks.android", this.context.getResources().getString(StringIds.junk_kobobooks));
        map.put("com.kobobooks.android.*", this.context.getResources().getString(StringIds.junk_kobobooks));
        residualFolderMap.put("/Android/data/com.kobobooks.android/files/log", map);
        map = new ArrayMap<>();
        map.put("com.cubicsparrow.*", this.context.getResources().getString(StringIds.junk_cubicsparrow));
        residualFolderMap.put("/cubicsparrow", map);
        map = new ArrayMap<>();
        map.put("com.perm.kate.*", this.context.getResources().getString(StringIds.junk_Kate));
        residualFolderMap.put("/.Kate", map);
        map = new ArrayMap<>();
        map.put("com.pokercity.*", this.context.getResources().getString(StringIds.junk_Pokercity));
        residualFolderMap.put("/pokercity", map);
        map = new ArrayMap<>();
        map.put("com.playflock.*", this.context.getResources().getString(StringIds.junk_PlayFlock_game));
        residualFolderMap.put("/playflock", map);
        map = new ArrayMap<>();
        map.put("com.xvideostudio.*", this.context.getResources().getString(StringIds.junk_Video_Show));
        residualFolderMap.put("/1Videoshow", map);
        map = new ArrayMap<>();
        map.put("com.xvideostudio.*", this.context.getResources().getString(StringIds.junk_Video_Show));
        residualFolderMap.put("/.1Videoshow", map);
        map = new ArrayMap<>();
        map.put("com.uc108.*", this.context.getResources().getString(StringIds.junk_UC_game));
        residualFolderMap.put("/UC108", map);
        map = new ArrayMap<>();
        map.put("com.jiubang.*", this.context.getResources().getString(StringIds.junk_GOMO_Go));
        residualFolderMap.put("/Android/data/com.jiubang.GoLocker", map);
        map = new ArrayMap<>();
        map.put("com.bigfans.*", this.context.getResources().getString(StringIds.junk_BigFans_Studio));
        residualFolderMap.put("/BigFansStudio", map);
        map = new ArrayMap<>();
        map.put("com.handcent.*", this.context.getResources().getString(StringIds.junk_Handcent));
        residualFolderMap.put("/handcent", map);
        map = new ArrayMap<>();
        map.put("com.xvideostudio.*", this.context.getResources().getString(StringIds.junk_Video_Show_thumbnails));
        residualFolderMap.put("/xvideo/imgcache", map);
        map = new ArrayMap<>();
        map.put("com.jb.*", this.context.getResources().getString(StringIds.junk_go_Keyboard_Dev_Team));
        residualFolderMap.put("/gokeyboard", map);
        map = new ArrayMap<>();
        map.put("com.qihoo360.*", this.context.getResources().getString(StringIds.junk_residual_360));
        residualFolderMap.put("/com.qihoo360.mobilesafe", map);
        map = new ArrayMap<>();
        map.put("com.qihoo360.*", this.context.getResources().getString(StringIds.junk_residual_360));
        residualFolderMap.put("/.dir_com.qihoo.secstore", map);
        map = new ArrayMap<>();
        map.put("com.qihoo360.*", this.context.getResources().getString(StringIds.junk_residual_360));
        residualFolderMap.put("/360freewifi", map);
        map = new ArrayMap<>();
        map.put("com.qihoo360.*", this.context.getResources().getString(StringIds.junk_residual_360));
        residualFolderMap.put("/.360explorer", map);
        map = new ArrayMap<>();
        map.put("com.qihoo360.*", this.context.getResources().getString(StringIds.junk_residual_360));
        residualFolderMap.put("/360contacts", map);
        map = new ArrayMap<>();
        map.put("com.sdg.*", this.context.getResources().getString(StringIds.junk_sdg_game));
        // This key ends in a file extension. scanPackageFolders reports only directories, so it is
        // reported only if a directory of that name exists.
        residualFolderMap.put("/SDGDdataSubmit.dat", map);
        map = new ArrayMap<>();
        map.put("com.sdg.*", this.context.getResources().getString(StringIds.junk_sdg_game));
        residualFolderMap.put("/com.sdg.sdgpushnotificationservice", map);
        map = new ArrayMap<>();
        map.put("com.nd.android.*", this.context.getResources().getString(StringIds.junk_launcher_91));
        map.put("com.felink.android.*", this.context.getResources().getString(StringIds.junk_launcher_91));
        residualFolderMap.put("/PandaHome2", map);
        map = new ArrayMap<>();
        map.put("mobi.infolife.ezweather.widget.*", this.context.getResources().getString(StringIds.junk_ezweather_widget));
        residualFolderMap.put("/amber widgets", map);
        map = new ArrayMap<>();
        map.put("com.tap4fun.*", this.context.getResources().getString(StringIds.junk_tap4fun_games));
        residualFolderMap.put("/tap4fun", map);
        map = new ArrayMap<>();
        map.put("com.mobage.*", this.context.getResources().getString(StringIds.junk_mobage_game));
        residualFolderMap.put("/.ngmoco", map);
        map = new ArrayMap<>();
        map.put("com.estrongs.android.pop.*", this.context.getResources().getString(StringIds.junk_es_file_explorer));
        residualFolderMap.put("/Android/data/com.estrongs.android.pop", map);
        map = new ArrayMap<>();
        map.put("com.glu.*", this.context.getResources().getString(StringIds.junk_glu_gwallet_residual));
        // This folder is also examined by the scanMatchingFolders call in scanKnownFolders. The
        // two checks test installation and report independently.
        residualFolderMap.put("/Android/data/com.glu.android.gwallet", map);
        map = new ArrayMap<>();
        map.put("com.tuyoo.*", this.context.getResources().getString(StringIds.junk_tuyoo_game_residual));
        residualFolderMap.put("/data/data/com.tuyoo.game", map);
        map = new ArrayMap<>();
        map.put("com.mapbar.*", this.context.getResources().getString(StringIds.junk_mapbarMap));
        residualFolderMap.put("/mapbar", map);
        map = new ArrayMap<>();
        map.put("com.qianxun.*", this.context.getResources().getString(StringIds.junk_qianxun));
        residualFolderMap.put("/qianxun", map);
        map = new ArrayMap<>();
        // Here the wildcard sits between fixed parts of the pattern rather than at its end.
        map.put("com.stove.*.google", this.context.getResources().getString(StringIds.junk_stove_platform_cache));
        residualFolderMap.put("/.StovePlatform", map);
        map = new ArrayMap<>();
        map.put("com.g5e.*", this.context.getResources().getString(StringIds.junk_g5e_games));
        residualFolderMap.put("/Android/data/user.com.g5e.supermarketmaniapg.android@pgp.g5e.com", map);
        map = new ArrayMap<>();
        map.put("com.g5e.*", this.context.getResources().getString(StringIds.junk_g5e_games));
        residualFolderMap.put("/Android/data/player.com.g5e.supermarketmaniapg.android@pgp.g5e.com", map);
        map = new ArrayMap<>();
        map.put("com.OJSAR.*", this.context.getResources().getString(StringIds.junk_ojsar));
        residualFolderMap.put("/game/com.OJSAR", map);
        map = new ArrayMap<>();
        map.put("com.atlogis.*", this.context.getResources().getString(StringIds.junk_atlogis_map));
        residualFolderMap.put("/atlogis", map);
        map = new ArrayMap<>();
        map.put("com.g5e.*", this.context.getResources().getString(StringIds.junk_g5e_games));
        residualFolderMap.put("/Android/data/lastplayer@pgp.g5e.com", map);
        map = new ArrayMap<>();
        map.put("vn.weplay.*", this.context.getResources().getString(StringIds.junk_weplay_game_cache));
        // This key differs in case from the suffix that scanKnownFolders passes to
        // scanPrefixedFolders. On a case-sensitive file system they name different folders.
        residualFolderMap.put("/Weplay", map);
        map = new ArrayMap<>();
        map.put("com.hitcents.*", this.context.getResources().getString(StringIds.junk_draw_a_stickman));
        residualFolderMap.put("/Android/data/com.hitcents.epic2", map);
        map = new ArrayMap<>();
        map.put("com.androidlord.*", this.context.getResources().getString(StringIds.junk_history_cache));
        map.put("com.rcplatform.*", this.context.getResources().getString(StringIds.junk_history_cache));
        residualFolderMap.put("/.rcplatform", map);
        map = new ArrayMap<>();
        map.put("com.sma.*", this.context.getResources().getString(StringIds.junk_smart_mobile_app));
        residualFolderMap.put("/highsecure_love", map);
        // A new map, with fresh resource lookups, is built and returned on every call.
        return residualFolderMap;
    }

    protected void scanForApkFilesV2() {
        // A new ApkScanCallback is passed for each scan, and its onScanFinish sets bit 1.
        // ScanTimeoutTask sets the same bit if it runs first.
        ApkScanner.getInstance(this.context).startScan(0L, new ApkScanCallback());
    }
}
