/*
 * Scans external storage for three kinds of junk: leftovers of uninstalled apps, known cache
 * subfolders inside Android/data package folders, and empty folders together with .log, .temp and
 * .tmp files. Each finding becomes a JunkContent handed to sendScanItem. run calls the phases in a
 * fixed order: residual rules, then Android/data cache folders, then the empty-folder walk, and
 * finally a JobFinishedEvent posted on EventBus. The phases share the inherited searchPaths,
 * installedAppMap and stopped flag, and each returns early once stopped is set. The empty-folder
 * walk also shares three result sets and a start timestamp across its recursive calls, which caps
 * its run time at 30 seconds.
 */
package com.zenderex.junk;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.zenderex.JunkResourceIds.StringIds;
import com.zenderex.config.IgnoreFolders;
import com.zenderex.cleaner.EngineManager;
import com.zenderex.job.JobFinishedEvent;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.Logger;
import de.greenrobot.event.EventBus;
import com.zenderex.scan.CustomFolder;
import com.zenderex.scan.JunkContent;
import com.zenderex.util.CachePatternUtils;
import com.zenderex.util.CacheRuleStore;
import com.zenderex.util.PWAssistant;
import com.zenderex.util.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The rule maps are read during run, so setResidualMap and setCachesMap must be called before run.
 * If cacheRules is left empty, hasNoLargeCache accepts every whole cache folder.
 */
public class ResidualScannerJob extends BaseScanJob {

    /**
     * Replaced with a fresh set for each matched uninstalled package folder in
     * scanCommonRuleCache. collectFolderPaths then fills it with every file and directory under
     * that folder before it is passed to addCustomFolder.
     */
    Set<String> customFolderPaths;
    /**
     * The three empty-folder result sets are created anew in run and cleared again by
     * scanForEmptyFolder, which therefore needs them to be non-null. scanInfoFolderForEmpty fills
     * them, and each non-empty set is placed as-is into its posted item.
     */
    Set<String> emptyFolderPaths;
    Set<String> logFilePaths;
    Set<String> tempFilePaths;

    /**
     * Keyed by a storage-relative rule path, which may hold >>> regex markers or a <<< wildcard
     * segment. Each entry gives the folderPath and packageName that a leftover belongs to.
     */
    Map<String, List<CacheRuleStore.ResidualEntry>> residualRules = new HashMap<>();

    /**
     * Keyed by package name. Each entry's fullPath is appended directly to a storage root. Scope 0
     * marks a literal path; any other scope sends the entry to scanForResidualByReg.
     */
    private Map<String, List<CacheRuleStore.CacheEntry>> cacheRules = new HashMap<>();

    /**
     * Set once at the start of scanForEmptyFolder. Every recursive scanInfoFolderForEmpty call
     * compares against it and stops the walk after 30 seconds.
     */
    long scanStartTime = 0;

    public ResidualScannerJob(Context context) {
        super(context);
        // Job type 4 is the value postScanJobFinish puts into the JobFinishedEvent.
        jobType = 4;
    }

    @Override
    public void run() {
        super.run();
        Logger.d("junk_clean", "ResidualScannerJob run:" + Thread.currentThread().getId());
        // Each phase checks stopped and simply returns, so a stop request still falls through to
        // postScanJobFinish.
        scanResidualFiles();
        scanCommonRuleCache();
        try {
            // Only the empty-folder phase is wrapped here. Any exception it throws is swallowed so
            // the finish event is still posted. The first two phases catch their own failures
            // internally.
            emptyFolderPaths = new HashSet<>();
            logFilePaths = new HashSet<>();
            tempFilePaths = new HashSet<>();
            scanForEmptyFolder();
        } catch (Exception e)  {

        }
        // Posted every time: after a full scan, after an early return on stop, or after the last
        // phase failed.
        postScanJobFinish();
    }

    /**
     * Keeps the caller's map reference rather than a copy, so later changes to that map are seen
     * by the scan.
     */
    public void setResidualMap(Map<String, List<CacheRuleStore.ResidualEntry>> residualMap) {
        this.residualRules = residualMap;
    }

    public void setCachesMap(Map<String, List<CacheRuleStore.CacheEntry>> cachesMap){
        this.cacheRules = cachesMap;
    }

    /**
     * Runs two passes. The first reads the uninstall history from the global settings preference,
     * keeps packages that are no longer installed, and applies their cacheRules entries. The
     * second applies every residualRules key to each storage root as a literal path, a >>> regex,
     * or a <<< wildcard. Each match is posted individually through postResidualItem.
     */
    private void scanResidualFiles() {

        // Maps package name to app name for recorded packages that are not installed now. If the
        // JSON lists a package twice, the later app name wins.
        Map<String, String> residualPackages = new HashMap();
        if (stopped.get()) {
            return;
        }

        try {
            // The stored value is a JSON array of objects with packageName and appName; the
            // default "initial" or an empty string means nothing is recorded. A parse error or
            // missing key jumps to the catch below, which skips the rest of this pass but not the
            // residualRules pass.
            String residualCache = EngineManager.getInstance(context).getGlobalSettingPreference().getString("uninstall_residual_Cache", "initial");
            if (!TextUtils.isEmpty(residualCache) && !residualCache.equals("initial")) {
                JSONArray jsonArray = new JSONArray(residualCache);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemObject = jsonArray.getJSONObject(i);
                    String pkgName = itemObject.getString("packageName");
                    String appName = itemObject.getString("appName");
                    // A package that has been reinstalled appears in installedAppMap and is left
                    // out.
                    if (!installedAppMap.containsKey(pkgName)) {
                        residualPackages.put(pkgName, appName);
                    }
                }
            }

            // Returning here ends the whole method, so a stop request also skips the residual-rule
            // pass.
            for (String pkgName : residualPackages.keySet()) {
                if (stopped.get()) {
                    return;
                }
                if (TextUtils.isEmpty(pkgName)) {
                    continue;
                }
                pkgName = pkgName.trim();
                if (residualPackages.get(pkgName) == null) {
                    continue;
                }
                String appName = residualPackages.get(pkgName);
                // Only recorded packages with entries in cacheRules can produce items here; all
                // others are dropped.
                if (cacheRules.containsKey(pkgName)) {
                    List<CacheRuleStore.CacheEntry> subDirs = cacheRules.get(pkgName);
                    for (CacheRuleStore.CacheEntry cacheEntry : subDirs) {
                        boolean isignorepath = false;
                        // An entry is skipped if its path under any single storage root counts as
                        // ignored.
                        for(String sp : searchPaths) {
                            if (isIgnorePath(sp + cacheEntry.fullPath)) {
                                isignorepath = true;
                                break;
                            }
                        }
                        if (isignorepath) {
                            continue;
                        }
                        // Scope 0 takes fullPath literally under every root. For example, roots
                        // /sdcard and /ext with fullPath /foo check /sdcard/foo and /ext/foo. Each
                        // one that exists becomes its own item, labelled with the package name and
                        // app name.
                        if (cacheEntry.scope == 0) {
                            postScannedPath(cacheEntry.fullPath);
                            for(String sp : searchPaths) {
                                File fileDir = new File(sp + cacheEntry.fullPath);
                                long size = getFolderSize(fileDir);
                                if (fileDir.exists()) {
                                    postResidualItem(fileDir, pkgName, appName, size);
                                }
                            }
                        } else {
                            // This second check calls the isIgnorePath overload that also receives
                            // the package's full cacheRules entry list.
                            boolean isignorepath2 = false;
                            for (String sp : searchPaths) {
                                if (isIgnorePath(sp + cacheEntry.fullPath, cacheRules.get(pkgName))) {
                                    isignorepath2 = true;
                                    break;
                                }
                            }

                            if (isignorepath2) {
                                continue;
                            }
                            //扫描残留正则类型
                            try {
                                // Each regex entry is guarded on its own, so one failing pattern
                                // does not stop the package's remaining entries.
                                scanForResidualByReg(cacheEntry, pkgName, appName);
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This pass over the rule map runs even when the history pass failed, and it stops as soon
        // as stopped is set.
        for (String path : residualRules.keySet()) {
            if (stopped.get()) {
                return;
            }
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            path = path.trim();
            if (residualRules.get(path) == null) {
                continue;
            }
            boolean isignorepath = false;
            for (String searchPath : searchPaths) {
                if (isIgnorePath(searchPath + path)) {
                    isignorepath = true;
                    break;
                }
            }
            if(isignorepath) {
                continue;
            }
            // A rule is used only if none of its entries names an installed app. An app counts as
            // installed if isAppInstalled accepts the entry's folderPath, or if its packageName
            // equals a value in installedAppMap.
            boolean isRightRule = true;
            for(CacheRuleStore.ResidualEntry residualEntry : residualRules.get(path)) {
                // For a key with two or more >>> markers, the loop exits before checking any
                // entry, so such rules stay applicable. For them, installation is tested per
                // matched path further down.
                if(path.indexOf(">>>")!=-1 && path.lastIndexOf(">>>") != path.indexOf(">>>")) {
                    break;
                }
                if(isAppInstalled(residualEntry.folderPath) || (!TextUtils.isEmpty(residualEntry.packageName) && isKnownAppName(residualEntry.packageName.trim().toLowerCase()))) {
                    isRightRule = false;
                    break;
                }
            }
            if(isRightRule) {
                try{
                    // Every storage root is tried in turn. Any exception thrown for one root
                    // abandons this rule for the roots that remain.
                    for (String storagePath : searchPaths) {
                        String searchPath = storagePath + File.separator + path;
                        final List<String> fPaths = new ArrayList<>();
                        //判断规则是否含有多个">>>"符号
                        if(searchPath.indexOf(">>>")!=-1 && path.lastIndexOf(">>>") != path.indexOf(">>>")) {
                            String parseRule = searchPath.substring(searchPath.indexOf(">>>")).replace(">>>","");//获取“>>>”后面的规则
                            String prefixPath = searchPath.substring(0, searchPath.indexOf(">>>"));//>>>"前面的路径
                            //正则
                            String pr = searchPath.replace(">>>","");

                            String[] childs = (File.separator + path).split("/");
                            if(childs == null) {
                                continue;
                            }
                            // The listed directory is prefixPath cut after its last separator. A
                            // marker placed in the middle of a segment, as in Backup/log>>>,
                            // therefore still lists /sdcard/Backup/.
                            File prefix = new File(prefixPath.substring(0,prefixPath.lastIndexOf(File.separator)+1));
                            String fullPath = parseRule;
                            File[] pFiles;
                            try {
                                // An OutOfMemoryError while listing a very large directory skips
                                // this root instead of ending the job.
                                pFiles = prefix.listFiles();
                            }catch (OutOfMemoryError e) {
                                continue;
                            }
                            if(pFiles == null || pFiles.length == 0) {
                                continue;
                            }
                            for(File pFile : pFiles) {//查找符合的文件路径
                                if (stopped.get()) {
                                    return;
                                }
                                if(pFile == null || !pFile.exists()) {
                                    continue;
                                }
                                final Pattern pattern = Pattern.compile(pr);
                                PathUtils.getAppRootDirFromFullPath(searchPaths, pFile.getAbsolutePath());
                                final Matcher matcher = pattern.matcher(pFile.getAbsolutePath());
                                if(matcher.find()) {
                                    fullPath = pFile.getAbsolutePath().substring(prefixPath.length());
                                    // fullPath, the part after the prefix, is checked with
                                    // isAppInstalled, so matches that belong to an installed app
                                    // are dropped.
                                    if(!isAppInstalled(fullPath)) {
                                        fPaths.add(pFile.getAbsolutePath());
                                    }
                                }
                            }
                            // Every surviving path is posted with a fixed residual label from the
                            // string resources. The continue then moves to the next root, so the
                            // generic posting below is never reached from this branch.
                            if(fPaths.size() > 0) {//遍历符合的到的最终文件路径
                                for(String fp : fPaths) {
                                    File fileDir = new File(fp);
                                    if(fileDir.exists()) {
                                        postScannedPath(searchPath);
                                        long size = getFolderSize(fileDir);
                                        postResidualItem(fileDir, fullPath, context.getResources().getString(StringIds.junk_mobisystems_residual_files), size);
                                    }
                                }
                            }
                            continue;
                        }else if(searchPath.indexOf("<<<")!=-1){
                            String prefix = searchPath.substring(0, searchPath.indexOf("/<<<"));
                            String[] childs = (File.separator + path).split("/");
                            if(childs == null) {
                                continue;
                            }

                            File fileDir = new File(prefix);
                            File[] files;
                            try {
                                files = fileDir.listFiles();
                            }catch (OutOfMemoryError e) {
                                continue;
                            }
                            if(files == null || files.length == 0) {
                                continue;
                            }
                            for(File file : files) {
                                if (stopped.get()) {
                                    return;
                                }
                                if(file == null || !file.exists()) {
                                    continue;
                                }
                                // PathUtils reduces each listed child to an app root path, and the
                                // key regex is tested against that path.
                                String rootPath = PathUtils.getAppRootDirFromFullPath(searchPaths, file.getAbsolutePath());
                                String key = "";
                                StringBuilder keySb = new StringBuilder();
                                for(int i = 0 ; i<childs.length; i++) {
                                    if(stopped.get()) {
                                        return;
                                    }
                                    if(!TextUtils.isEmpty(childs[i])) {
                                        keySb.append("/"+childs[i]);
                                    }
                                    if(childs[i].startsWith("<<<")){
                                        break;
                                    }
                                }

                                key = keySb.toString().replace("<<<","");
                                final Pattern pattern = Pattern.compile(key);
                                final Matcher matcher = pattern.matcher(rootPath);
                                if(matcher.find()) {
                                    StringBuilder sb = new StringBuilder();
                                    String[] realChilds = new String[childs.length];
                                    // On a match, the path is rebuilt with each <<< segment
                                    // replaced by the child's name. In the example above, a child
                                    // named com.game.x yields the root plus
                                    // /Android/data/com.game.x/cache.
                                    for(int i = 0 ; i<childs.length; i++) {
                                        if(stopped.get()) {
                                            return;
                                        }
                                        if(!TextUtils.isEmpty(childs[i]) && childs[i].startsWith("<<<")) {
                                            realChilds[i] = file.getName();
                                        } else {
                                            realChilds[i] = childs[i];
                                        }
                                    }
                                    for(String realChild : realChilds) {
                                        if(!TextUtils.isEmpty(realChild)) {
                                            sb.append("/"+realChild);
                                        }
                                    }
                                    fPaths.add(storagePath + sb.toString());
                                }
                            }
                        }
                        // Only the <<< branch arrives here with matches. Each existing match is
                        // posted with the first non-null entry's folderPath and packageName,
                        // unless hasInstalledResidualChild finds a related rule owned by an
                        // installed app. The continue then skips the literal check below.
                        if(fPaths.size() > 0) {//遍历符合的到的最终文件路径
                            for(String fp : fPaths) {
                                File fileDir = new File(fp);
                                if(fileDir.exists()) {
                                    // The scanned path reported is the rule's search path, markers
                                    // included, not the matched folder.
                                    postScannedPath(searchPath);
                                    long size = getFolderSize(fileDir);
                                    CacheRuleStore.ResidualEntry info = null;
                                    for(CacheRuleStore.ResidualEntry residualEntry : residualRules.get(path)) {
                                        if(residualEntry == null) {
                                            continue;
                                        }
                                        info = residualEntry;
                                        break;
                                    }
                                    if(info != null && !hasInstalledResidualChild(path)) {
                                        postResidualItem(fileDir, info.folderPath, info.packageName, size);
                                    }
                                }
                            }
                            continue;
                        }

                        // A key without markers is a plain relative path, checked directly under
                        // the root and posted the same way as a wildcard match.
                        File fileDir = new File(searchPath);
                        if (fileDir.exists()) {
                            postScannedPath(searchPath);
                            long size = getFolderSize(fileDir);
                            CacheRuleStore.ResidualEntry info = null;
                            for(CacheRuleStore.ResidualEntry residualEntry : residualRules.get(path)) {
                                if(residualEntry == null) {
                                    continue;
                                }
                                info = residualEntry;
                                break;
                            }
                            if(info != null && !hasInstalledResidualChild(path)) {
                                postResidualItem(fileDir, info.folderPath, info.packageName, size);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Walks the package folders under Android/data on each root. Known cache subfolders of
     * installed packages are reported per package through addCacheJunkFile. Those of packages not
     * installed are pooled in unityPaths and posted as one item. Whole cache folders of installed
     * packages on newer Android versions are pooled in splitPaths and posted as one system cache
     * item. Finding any ignored path ends the checks for that package through continue.
     */
    protected void scanCommonRuleCache() {

        Set<String> unityPaths = new HashSet<>();
        Set<String> splitPaths = new HashSet<>();
        for(String storagePath : searchPaths) {
            String searchPath = storagePath + File.separator +"Android/data";
            File dataDir = new File(searchPath);
            if (!dataDir.exists()) {
                continue;
            }
            File[] files = null;
            try {
                files = dataDir.listFiles();
            } catch (OutOfMemoryError e) {
                continue;
            }
            if(files == null || files.length == 0) {
                continue;
            }
            for (File file : files) {
                if (stopped.get()) {
                    return;
                }
                if (file == null || !file.exists()) {
                    continue;
                }
                String pkgName = file.getName();
                if (TextUtils.isEmpty(pkgName)) {
                    continue;
                }
                // A folder matched by either -ext pattern is handled entirely by
                // scanCommonPatternFolder, and all later checks for that package are skipped.
                String patternTencent = "^com.tencent(.*)-ext";
                if(scanCommonPatternFolder(pkgName, searchPath, patternTencent, context.getString(StringIds.junk_tencent_game_cache), context.getString(StringIds.junk_tencent_game_residual))) {
                    continue;
                }
                String patternQQgame = "com.qqgame(.*)-ext";
                if(scanCommonPatternFolder(pkgName, searchPath, patternQQgame, context.getString(StringIds.junk_tencent_game_cache), context.getString(StringIds.junk_qq_game_residual))) {
                    continue;
                }

                    // For uninstalled packages matching isCommonRulePattern with a non-empty
                    // folder, every file and directory under it goes into a fresh
                    // customFolderPaths set. The folder is then reported as one CustomFolder, and
                    // the fixed subfolder checks below still run for it.
                    if (isCommonRulePattern(pkgName)) {
                        if (!isAppInstalled(pkgName)){
                            File commonPkg = new File(searchPath + File.separator +pkgName);
                            if(commonPkg.exists()) {
                                if (isIgnorePath(commonPkg.getAbsolutePath())) {
                                    continue;
                                }
                                if(!isFolderEmpty(commonPkg.getAbsolutePath())) {
                                    customFolderPaths = new HashSet<>();
                                    postScannedPath(pkgName);
                                    collectFolderPaths(commonPkg);
                                    CustomFolder folder = new CustomFolder(commonPkg.getAbsolutePath(), context.getString(StringIds.junk_useless_game_cache));
                                    addCustomFolder(customFolderPaths, commonPkg, folder);
                                }
                            }
                        }
                    }
                    // isEmpty starts true and stays true only if none of the cache subfolders
                    // checked next holds anything. The first check sets it from that folder's own
                    // emptiness; the others can only clear it. While it stays true, the whole
                    // cache folder may be reported instead.
                    boolean isEmpty = true;
                /** 扫描unity3d目录缓存*/
                    File allowedFile9 = new File(searchPath + File.separator + pkgName + "/cache/UnityShaderCache");
                    // Every fixed subfolder follows the same rule. If the path is ignored, the
                    // rest of the package is skipped. Otherwise it is reported against the package
                    // when that package is installed, or added to unityPaths when it is not.
                    if (allowedFile9.exists()) {
                        if (isIgnorePath(allowedFile9.getAbsolutePath())) {
                            continue;
                        }
                        isEmpty = isFolderEmpty(allowedFile9.getAbsolutePath());
                        if (isAppInstalled(pkgName)) {
                            addCacheJunkFile(allowedFile9, "", pkgName,
                                    context.getString(StringIds.junk_cache_name), false, true, 0);
                        } else {
                            unityPaths.add(allowedFile9.getAbsolutePath());
                        }
                    }

                /** 扫描chartboost Images Directory父目录缓存*/
                    File allowedFile11 = new File(searchPath + File.separator + pkgName + "/cache/__chartboost/CBImagesDirectory");
                    if (allowedFile11.exists()) {
                        if (isIgnorePath(allowedFile11.getAbsolutePath())) {
                            continue;
                        }
                        if (!isFolderEmpty(allowedFile11.getAbsolutePath())) {
                            isEmpty = false;
                        }
                        if (isAppInstalled(pkgName)) {
                            addCacheJunkFile(allowedFile11, "", pkgName,
                                    context.getString(StringIds.junk_image_cache_name), false, true, 0);
                        } else {
                            unityPaths.add(allowedFile11.getAbsolutePath());
                        }
                    }

                    /** 扫描chartboost Video Directory子录缓存*/
                    File allowedFile12 = new File(searchPath + File.separator + pkgName + "/cache/__chartboost/CBVideoDirectory");
                    if (allowedFile12.exists()) {
                        if (isIgnorePath(allowedFile12.getAbsolutePath())) {
                            continue;
                        }
                        if (!isFolderEmpty(allowedFile12.getAbsolutePath())) {
                            isEmpty = false;
                        }
                        if (isAppInstalled(pkgName)) {
                            addCacheJunkFile(allowedFile12, "", pkgName,
                                    context.getString(StringIds.junk_video_cache_name), false, true, 0);
                        } else {
                            unityPaths.add(allowedFile12.getAbsolutePath());
                        }

                    }

                    File allowedFile15 = new File(searchPath + File.separator + pkgName + "/cache/uil-images");
                    if (allowedFile15.exists()) {
                        if (isIgnorePath(allowedFile15.getAbsolutePath())) {
                            continue;
                        }
                        if (!isFolderEmpty(allowedFile15.getAbsolutePath())) {
                            isEmpty = false;
                        }
                        if (isAppInstalled(pkgName)) {
                            addCacheJunkFile(allowedFile15, "", pkgName,
                                    context.getString(StringIds.junk_image_cache_name), false, true, 0);
                        } else {
                            unityPaths.add(allowedFile15.getAbsolutePath());
                        }
                    }

                    File allowedFile16 = new File(searchPath + File.separator + pkgName + "/cache/qmi-plugins");
                    if (allowedFile16.exists()) {
                        if (isIgnorePath(allowedFile16.getAbsolutePath())) {
                            continue;
                        }
                        if (!isFolderEmpty(allowedFile16.getAbsolutePath())) {
                            isEmpty = false;
                        }
                        if (isAppInstalled(pkgName)) {
                            addCacheJunkFile(allowedFile16, "", pkgName,
                                    context.getString(StringIds.junk_cache_name), false, true, 0);
                        } else {
                            unityPaths.add(allowedFile16.getAbsolutePath());
                        }

                    }

                    File allowedFile17 = new File(searchPath + File.separator + pkgName + "/cache/.vungle");
                    if (allowedFile17.exists()) {
                        if (isIgnorePath(allowedFile17.getAbsolutePath())) {
                            continue;
                        }
                        if (!isFolderEmpty(allowedFile17.getAbsolutePath())) {
                            isEmpty = false;
                        }
                        if (isAppInstalled(pkgName)) {
                            addCacheJunkFile(allowedFile17, "", pkgName, context.getString(StringIds.junk_cache_name), false, true, 0);
                        } else {
                            unityPaths.add(allowedFile17.getAbsolutePath());
                        }
                    }

                    File allowedFile18 = new File(searchPath + File.separator + pkgName + "/cache/.VungleCacheDir");
                    if (allowedFile18.exists()) {
                        if (isIgnorePath(allowedFile18.getAbsolutePath())) {
                            continue;
                        }
                        if (!isFolderEmpty(allowedFile18.getAbsolutePath())) {
                            isEmpty = false;
                        }
                        if (isAppInstalled(pkgName)) {
                            addCacheJunkFile(allowedFile18, "", pkgName, context.getString(StringIds.junk_cache_name), false, true, 0);
                        } else {
                            unityPaths.add(allowedFile18.getAbsolutePath());
                        }
                    }

                    // The whole /cache folder is taken only when hasNoLargeCache finds no
                    // rule-listed subfolder over 4096 bytes for this package on this root.
                    if (isEmpty) {
                        if(hasNoLargeCache(pkgName, "Android/data" + File.separator + pkgName + "/cache", storagePath)) {

                            File allowedFile1 = new File(searchPath + File.separator + pkgName + "/cache");
                            if (allowedFile1.exists()) {
                                if (isIgnorePath(allowedFile1.getAbsolutePath())) {
                                    continue;
                                }
                                // Above API 22, an installed package's cache folder goes to
                                // splitPaths unless CachePatternUtils lists the package as
                                // undeletable. On API 22 and below, only the cache folders of
                                // uninstalled packages are taken.
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                    if (isAppInstalled(pkgName)) {
                                        if (!CachePatternUtils.getUndeleteSystemCache().contains(pkgName)) {
                                            splitPaths.add(allowedFile1.getAbsolutePath());
                                        }
                                    } else {
                                        unityPaths.add(allowedFile1.getAbsolutePath());
                                    }
                                } else {
                                    if (!isAppInstalled(pkgName)) {
                                        unityPaths.add(allowedFile1.getAbsolutePath());
                                    }
                                }
                            }
                        }

                    }

                    // isSubEmpty gates the /files checks. It turns false when a reported files
                    // folder, or later files/cache, has content.
                    boolean isSubEmpty = true;

                    // For packages matching isCommonCachePattern the whole /files folder is
                    // reported. If that folder is non-empty, the whole isSubEmpty block below is
                    // skipped.
                    if (CachePatternUtils.isCommonCachePattern(pkgName)) {
                        File allowedFile5 = new File(searchPath + File.separator + pkgName + "/files");
                        if (allowedFile5.exists()) {
                        if (isIgnorePath(allowedFile5.getAbsolutePath())) {
                            continue;
                        }
                        if (!isFolderEmpty(allowedFile5.getAbsolutePath())) {
                            isSubEmpty = false;
                        }
                        if (isAppInstalled(pkgName)) {
                            addCacheJunkFile(allowedFile5, "", pkgName, context.getString(StringIds.junk_cache_name), false, true, 0);
                        } else {
                            unityPaths.add(allowedFile5.getAbsolutePath());
                        }

                    }
                    }

                    // Everything up to the end of this block, including the shader, SDK and log
                    // subfolders, runs only when no non-empty /files folder was reported above.
                    if (isSubEmpty) {

                    // Packages matching isTabtaleFolder also have their files/repository and
                    // files/bundle folders checked.
                    if (isTabtaleFolder(pkgName)) {
                        File allowedFile7 = new File(searchPath + File.separator + pkgName + "/files/repository");
                        if (allowedFile7.exists()) {
                            if (isIgnorePath(allowedFile7.getAbsolutePath())) {
                                continue;
                            }
                            if (isAppInstalled(pkgName)) {
                                addCacheJunkFile(allowedFile7, "", pkgName, context.getString(StringIds.junk_cache_name), false, true, 0);
                            } else {
                                unityPaths.add(allowedFile7.getAbsolutePath());
                            }

                        }

                        File allowedFile8 = new File(searchPath + File.separator + pkgName + "/files/bundle");
                        if (allowedFile8.exists()) {
                            if (isIgnorePath(allowedFile8.getAbsolutePath())) {
                                continue;
                            }
                            if (isAppInstalled(pkgName)) {
                                addCacheJunkFile(allowedFile8, "", pkgName, context.getString(StringIds.junk_cache_name), false, true, 0);
                            } else {
                                unityPaths.add(allowedFile8.getAbsolutePath());
                            }

                        }
                    }

                    /** 扫描shader目录缓存*/
                    File allowedFileShader = new File(searchPath + File.separator + pkgName + "/files/shader");
                    // The shader subfolder uses the game cache label when its package is
                    // installed.
                    if (allowedFileShader.exists()) {
                        if (isIgnorePath(allowedFileShader.getAbsolutePath())) {
                            continue;
                        }
                        if (isAppInstalled(pkgName)) {
                            addCacheJunkFile(allowedFileShader, "", pkgName, context.getString(StringIds.junk_game_cache), false, true, 0);
                        } else {
                            unityPaths.add(allowedFileShader.getAbsolutePath());
                        }
                    }

                    File allowedFileYume = new File(searchPath + File.separator + pkgName + "/files/yume_android_sdk");
                    if (allowedFileYume.exists()) {
                        if (isIgnorePath(allowedFileYume.getAbsolutePath())) {
                            continue;
                        }
                        if (isAppInstalled(pkgName)) {
                            addCacheJunkFile(allowedFileYume, "", pkgName, context.getString(StringIds.junk_cache_name), false, true, 0);
                        } else {
                            unityPaths.add(allowedFileYume.getAbsolutePath());
                        }
                    }

                    File allowedFileVungle = new File(searchPath + File.separator + pkgName + "/files/.vungle");
                    if (allowedFileVungle.exists()) {
                        if (isIgnorePath(allowedFileVungle.getAbsolutePath())) {
                            continue;
                        }
                        if (isAppInstalled(pkgName)) {
                            addCacheJunkFile(allowedFileVungle, "", pkgName, context.getString(StringIds.junk_cache_name), false, true, 0);
                        } else {
                            unityPaths.add(allowedFileVungle.getAbsolutePath());
                        }
                    }

                    File allowedFileUnityTemp = new File(searchPath + File.separator + pkgName + "/files/unitycache/temp");
                    if (allowedFileUnityTemp.exists()) {
                        if (isIgnorePath(allowedFileUnityTemp.getAbsolutePath())) {
                            continue;
                        }
                        if (isAppInstalled(pkgName)) {
                            addCacheJunkFile(allowedFileUnityTemp, "", pkgName, context.getString(StringIds.junk_cache_name), false, true, 0);
                        } else {
                            unityPaths.add(allowedFileUnityTemp.getAbsolutePath());
                        }
                    }

                    File allowedFileAl = new File(searchPath + File.separator + pkgName + "/files/al");
                    if (allowedFileAl.exists()) {
                        // 跳过本应用自身的目录
                        if (pkgName != null) {
                            try {
                                if (pkgName.equalsIgnoreCase(context.getPackageName())) {
                                    continue;
                                }
                            } catch (Exception e) {

                            }
                        }
                        if (isIgnorePath(allowedFileAl.getAbsolutePath())) {
                            continue;
                        }
                        if (isAppInstalled(pkgName)) {
                            addCacheJunkFile(allowedFileAl, "", pkgName, context.getString(StringIds.junk_image_cache_name), false, true, 0);
                        } else {
                            unityPaths.add(allowedFileAl.getAbsolutePath());
                        }
                    }

                    //扫描小米日志文件夹
                    File allowedFileMiLog = new File(searchPath + File.separator + pkgName +"/files/MiPushLog");
                    // The MiPushLog subfolder uses its own log cache label.
                    if(allowedFileMiLog.exists()) {
                        if(isIgnorePath(allowedFileMiLog.getAbsolutePath())){
                            continue;
                        }

                        if(isAppInstalled(pkgName)){
                            addCacheJunkFile(allowedFileMiLog, "", pkgName, context.getString(StringIds.junk_mi_log_cache), false, true, 0);
                        }else {
                            unityPaths.add(allowedFileMiLog.getAbsolutePath());
                        }
                    }
                        // files/cache is reported for packages matching isMobiCommonCachePattern.
                        // If it has content it clears isSubEmpty, so the two deeper files/cache
                        // subfolders below are not reported separately.
                        if (CachePatternUtils.isMobiCommonCachePattern(pkgName)) {
                            File allowedFile13 = new File(searchPath + File.separator + pkgName + "/files/cache");
                            if (allowedFile13.exists()) {
                                if (isIgnorePath(allowedFile13.getAbsolutePath())) {
                                    continue;
                                }
                                if (!isFolderEmpty(allowedFile13.getAbsolutePath())) {
                                    isSubEmpty = false;
                                }
                                if (isAppInstalled(pkgName)) {
                                    addCacheJunkFile(allowedFile13, "", pkgName, context.getString(StringIds.junk_cache_name), false, true, 0);
                                } else {
                                    unityPaths.add(allowedFile13.getAbsolutePath());
                                }

                            }
                        }


                    File allowedFile14 = new File(searchPath + File.separator + pkgName + "/files/cache/.fcaches");
                    if (allowedFile14.exists() && isSubEmpty) {
                        if (isIgnorePath(allowedFile14.getAbsolutePath())) {
                            continue;
                        }
                        if (isAppInstalled(pkgName)) {
                            addCacheJunkFile(allowedFile14, "", pkgName, context.getString(StringIds.junk_cache_name), false, true, 0);
                        } else {
                            unityPaths.add(allowedFile14.getAbsolutePath());
                        }

                    }

                    File allowedFile19 = new File(searchPath + File.separator + pkgName + "/files/cache/__chartboost/images");
                    if (allowedFile19.exists() && isSubEmpty) {
                        if (isIgnorePath(allowedFile19.getAbsolutePath())) {
                            continue;
                        }
                        if (isAppInstalled(pkgName)) {
                            addCacheJunkFile(allowedFile19, "", pkgName, context.getString(StringIds.junk_image_cache_name), false, true, 0);
                        } else {
                            unityPaths.add(allowedFile19.getAbsolutePath());
                        }

                    }
                }
                // The testdata and debug folders are checked for every package, outside the
                // isSubEmpty block.
                File allowedFile26 = new File(searchPath + File.separator + pkgName + "/testdata");
                if (allowedFile26.exists()) {
                    if (isIgnorePath(allowedFile26.getAbsolutePath())) {
                        continue;
                    }
                    if (isAppInstalled(pkgName)) {
                        addCacheJunkFile(allowedFile26, "", pkgName, context.getString(StringIds.junk_test_data_cache), false, true, 0);
                    } else {
                        unityPaths.add(allowedFile26.getAbsolutePath());
                    }

                }

                File allowedFile27 = new File(searchPath + File.separator + pkgName + "/debug");
                if (allowedFile27.exists()) {
                    if (isIgnorePath(allowedFile27.getAbsolutePath())) {
                        continue;
                    }
                    if (isAppInstalled(pkgName)) {
                        addCacheJunkFile(allowedFile27, "", pkgName, context.getString(StringIds.junk_debug_cache), false, true, 0);
                    } else {
                        unityPaths.add(allowedFile27.getAbsolutePath());
                    }

                }

            }
        }
        // Pooled folders of uninstalled packages become one item, which postUnityCacheItem drops
        // if their total size is 0.
        if (unityPaths.size() > 0) {
            postUnityCacheItem(unityPaths);
        }

        // Pooled whole cache folders of installed packages become one system cache item.
        if (splitPaths.size() > 0) {
            postSystemCacheItem(splitPaths);
        }

    }

    /**
     * 扫描空文件夹
     */
    protected void scanForEmptyFolder() {
        // Starts the 30-second budget shared with every recursive scanInfoFolderForEmpty call.
        scanStartTime = System.currentTimeMillis();
        emptyFolderPaths.clear();
        logFilePaths.clear();
        tempFilePaths.clear();
        // The roots are the primary external storage plus every search path, deduplicated by the
        // set. The primary root is added even when searchPaths is null.
        Set<String> rootPaths = new HashSet<>();
        rootPaths.add(Environment.getExternalStorageDirectory().getPath());
        if(this.searchPaths != null) {
            for(String s : this.searchPaths) {
                rootPaths.add(s);
            }
        }

        for (String spt : rootPaths) {
            if (stopped.get()) {
                return;
            }
            if (TextUtils.isEmpty(spt) || isIgnorePath(spt)) {
                continue;
            }
            // Any root whose lower-cased path contains android/data is skipped entirely.
            if (spt.toLowerCase().indexOf("android/data") != -1) {
                continue;
            }
            File bRoot = new File(spt);
            if (!bRoot.exists() || !bRoot.isDirectory()) {
                continue;
            }
            File[] subfiles = null;
            try{
                subfiles = bRoot.listFiles();
                // A root with no entries, or one that cannot be listed, is itself recorded as
                // empty; otherwise it is walked recursively. An OutOfMemoryError during listing
                // skips that root.
                if (subfiles == null || subfiles.length == 0) {
                    postScannedPath(spt);
                    emptyFolderPaths.add(spt);
                } else {
                    scanInfoFolderForEmpty(bRoot);
                }
            } catch (OutOfMemoryError e) {
            }
        }

        // Each non-empty result set becomes one grouped item; an empty set posts nothing.
        if(emptyFolderPaths.size() > 0)
            postEmptyFolderItem(emptyFolderPaths);

        if(logFilePaths.size() > 0)
            postLogFileItem(logFilePaths);
        if(tempFilePaths.size() > 0)
            postTempFileItem(tempFilePaths);
    }

    /**
     * 扫描空文件夹
     */
    protected void scanInfoFolderForEmpty(File folder) {
        // Recursive walk. Non-directories ending in .log, or in .temp or .tmp (matched
        // case-sensitively), are collected. Directories are descended within a depth limit, and an
        // empty leaf directory is recorded. A folder that holds only empty folders is not itself
        // recorded, because it still has entries.
        if (stopped.get()) {
            return;
        }
        /**
         * 扫描空文件夹总时间超过30s返回
         *
         */
        if(System.currentTimeMillis() - scanStartTime > 30 *1000 ){
            return;
        }
        if (folder == null || !folder.exists()) {
            return;
        }

        if (!folder.isDirectory()) {

            if (folder.getAbsolutePath().endsWith(".log")) {
                logFilePaths.add(folder.getAbsolutePath());
            } else if(folder.getAbsolutePath().endsWith(".temp") || folder.getAbsolutePath().endsWith(".tmp")) {
                tempFilePaths.add(folder.getAbsolutePath());
            }
        } else {
            // getScanEmptyFolderLayer returns 0 when the folder has vanished or an error occurred.
            // A value above 6 marks a folder too deep to descend into.
            if (getScanEmptyFolderLayer(folder) == 0) {
                return;
            }
            if (getScanEmptyFolderLayer(folder) > 6) {
                return;
            }
            boolean isFailed = false;
            File[] subfiles = null;
            try {
                subfiles = folder.listFiles();
            } catch (OutOfMemoryError e) {
                isFailed = true;
            }
            if (!isFailed){
                try {
                    if (subfiles == null || subfiles.length == 0) {
                        // An empty folder is left out if its path contains any ignore-folder name
                        // (compared case-insensitively), if it is an ignored path, or if it lies
                        // under android/data.
                        for (String path : IgnoreFolders.getIgnoreFolderList()) {
                            if (folder.getAbsolutePath().toLowerCase().contains(path.toLowerCase())) {
                                return;
                            }
                        }
                        if(!isIgnorePath(folder.getAbsolutePath()) && !containsIgnoreCase("android/data", folder.getAbsolutePath())) {
                            postScannedPath(folder.getAbsolutePath());
                            emptyFolderPaths.add(folder.getAbsolutePath());
                        }
                        return;
                    }

                    // The time budget is checked again for each child, so a large folder stops
                    // mid-listing once 30 seconds have passed.
                    for (File file : subfiles) {
                        if (stopped.get()) {
                            return;
                        }

                        /**
                         * 扫描空文件夹总时间超过30s返回
                         *
                         */
                        if(System.currentTimeMillis() - scanStartTime > 30 *1000 ){
                            return;
                        }
                        try{
                            if (file != null && file.exists()) {
                                if (file.getName().equals(".") || file.getName().equals("..")) {
                                    continue;
                                }
                                scanInfoFolderForEmpty(file);
                            }
                        } catch (Exception e) {
                            // An exception from one child ends the scan of this folder's remaining
                            // children.
                            e.printStackTrace();
                            return;
                        }
                    }
                } catch (OutOfMemoryError e) {
                }
            }
        }
    }

    @Override
    protected void postScanJobFinish() {
        // Carries the inherited version along with jobType, so listeners can tell which job run
        // has finished.
        EventBus.getDefault().post(new JobFinishedEvent(this.jobType, this.version));
    }

    /**
     * Wraps one found path, its size and its labels in a JunkContent and hands it to sendScanItem.
     * The first label slot receives whatever the caller chose: a package name, a rule folderPath,
     * a matched relative path, or a resource label.
     */
    private void postResidualItem(File file, String residualName, String pkgName, long size) {
        JunkContent item = new JunkContent(5, null, size, residualName, 2, true, pkgName, pkgName, file.getPath(), null);
        sendScanItem(item);
    }

    /**
     * Handles cacheRules entries whose fullPath contains a /<<< wildcard segment; any other entry
     * returns without effect. For each root, it lists the folder before /<<< and builds the same
     * regex key as the residual-rule pass. It tests that key against each child's app root path,
     * then rebuilds the real path with the child's name in place of each wildcard segment. Results
     * that exist are posted with the package and app names.
     */
    protected void scanForResidualByReg(CacheRuleStore.CacheEntry cacheEntry, String pkgName, String appName) {
        if (stopped.get()) {
            return;
        }
        if(cacheEntry.fullPath.indexOf("/<<<")!=-1) {
            String prefix = cacheEntry.fullPath.substring(0, cacheEntry.fullPath.indexOf("/<<<"));
            // fullPath is appended straight to storagePath, both for the listed prefix and for the
            // rebuilt path, with no separator added in between.
            String[] childs = cacheEntry.fullPath.split("/");
            if(childs == null) {
                return;
            }

            for(String storagePath : searchPaths) {
                if (stopped.get()) {
                    return;
                }
                String searchPath = storagePath + prefix;
                File fileDir = new File(searchPath);
                if (fileDir.exists()) {
                    File[] files;
                    try {
                        files = fileDir.listFiles();
                    } catch (OutOfMemoryError e) {
                        continue;
                    }
                    if(files == null || files.length == 0) {
                        continue;
                    }
                    for(File file : files) {
                        if (stopped.get()) {
                            return;
                        }
                        if(file == null || !file.exists()) {
                            continue;
                        }
                        String rootPath = PathUtils.getAppRootDirFromFullPath(searchPaths, file.getAbsolutePath());

                        String key = "";
                        StringBuilder keySb = new StringBuilder();
                        for (int i = 0; i < childs.length; i++) {
                            if (stopped.get()) {
                                return;
                            }
                            if(!TextUtils.isEmpty(childs[i])) {
                                keySb.append("/"+childs[i]);
                            }
                            if(childs[i].startsWith("<<<")){
                                break;
                            }
                        }

                        key = keySb.toString().replace("<<<","");
                        final Pattern pattern = Pattern.compile(key);
                        final Matcher matcher = pattern.matcher(rootPath);
                        if(matcher.find()) {
                            StringBuilder sb = new StringBuilder();
                            String[] realChilds = new String[childs.length];
                            for(int i = 0 ; i<childs.length; i++) {
                                if(stopped.get()) {
                                    return;
                                }
                                if(!TextUtils.isEmpty(childs[i]) && childs[i].startsWith("<<<")) {
                                    realChilds[i] = file.getName();
                                } else {
                                    realChilds[i] = childs[i];
                                }

                            }
                            for(String realChild : realChilds) {
                                if(!TextUtils.isEmpty(realChild)) {
                                    sb.append("/"+realChild);
                                }
                            }
                            String realPath = sb.toString();
                            File filesPath = new File(storagePath + realPath);
                            if(filesPath.exists()) {
                                long size = getFolderSize(filesPath);
                                postResidualItem(filesPath, pkgName, appName, size);
                            }
                        }
                    }
                }
            }
            return;
        }
    }

    /**
     * Counts the path's segments after stripping the first search path found anywhere in it.
     * Example: with search path /sdcard, /sdcard/a/b becomes /a/b, which splits into '', a, b for
     * a result of 3, so 6 is reached five folders below the root. If no search path occurs, the
     * full absolute path is counted, which reaches the limit sooner. Returns 0 for null, missing
     * files or errors.
     */
    protected int getScanEmptyFolderLayer(File file) {
        int result = 0;

        try {
            if (file != null && file.exists()) {
                String filePath = file.getAbsolutePath();
                if (searchPaths != null) {
                    for (String path : searchPaths) {
                        if (filePath.indexOf(path) != -1) {
                            filePath = filePath.substring(path.length());
                            break;
                        }
                    }
                }
                // File.separator is used as the split regex; on Android it is /.
                String[] child = filePath.split(File.separator);
                if (child != null) {
                    result = child.length;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 空文件夹
     */
    private void postEmptyFolderItem(Set<String> emptyFolderPaths) {
        // Groups all empty folders into one item. Its size is the sum of getFolderSize over the
        // paths that still exist.
        JunkContent junkContent = new JunkContent(10, null, 0, null, 2, true, null, null, null, null);
        junkContent.junkSubType = 2;
        junkContent.folderPaths = emptyFolderPaths;
        junkContent.name = junkContent.title = context.getResources().getString(StringIds.junk_empty_folder);
        long emptyFolderSize = 0;
        for (String emptyPath : emptyFolderPaths) {
            File emptyFile = new File(emptyPath);
            if(emptyFile.exists()) {
                emptyFolderSize = emptyFolderSize + getFolderSize(emptyFile);
            }

        }
        junkContent.size= emptyFolderSize;
        junkContent.level= 2;
        sendScanItem(junkContent);
    }

    /**
     * Temp files go into one item. Its size sums File.length over the paths that still exist, and
     * any path that vanished adds 0.
     */
    private void postTempFileItem(Set<String> tempFilePaths) {
        JunkContent junkContent = new JunkContent(10, null, 0, null, 2, true, null, null, null, null);
        junkContent.junkSubType = 6;
        junkContent.tempPaths = tempFilePaths;
        junkContent.name = junkContent.title = context.getResources().getString(StringIds.junk_tempFiles);
        long size = 0;
        for (String path : tempFilePaths) {
            File file = new File(path);
            if(file.exists()) {
                size = size + file.length();
            }

        }
        junkContent.size= size;
        junkContent.level= 2;
        sendScanItem(junkContent);
    }

    /**
     * Same as the temp item, but for .log files, with its own subtype and label.
     */
    private void postLogFileItem(Set<String> logFilePaths) {
        JunkContent junkContent = new JunkContent(10, null, 0, null, 2, true, null, null, null, null);
        junkContent.junkSubType = 5;
        junkContent.logPaths = logFilePaths;
        junkContent.name = junkContent.title = context.getResources().getString(StringIds.junk_logFiles);
        long size = 0;
        for (String path : logFilePaths) {
            File file = new File(path);
            if(file.exists()) {
                size = size + file.length();
            }

        }
        junkContent.size= size;
        junkContent.level= 2;
        sendScanItem(junkContent);
    }

    /**
     * Posts nothing for a null or empty set, and also nothing when the folders total 0 bytes.
     */
    private void postUnityCacheItem(Set<String> unityPaths) {
        if(unityPaths == null || unityPaths.size()==0) {
            return;
        }
        JunkContent junkContent = new JunkContent(10, null, 0, null, 2, true, null, null, null, null);
        junkContent.junkSubType = 2;
        junkContent.folderPaths = unityPaths;
        junkContent.name = junkContent.title = context.getResources().getString(StringIds.junk_unity_3d_folder);
        long size = 0;
        for (String path : unityPaths) {
            File file = new File(path);
            if(file.exists()) {
                size = size + getFolderSize(file);
            }

        }
        junkContent.size= size;
        junkContent.level= 2;
        if(size > 0) {
            sendScanItem(junkContent);
        }
    }

    /**
     * Depth-first collection into customFolderPaths: files are added directly, and a directory is
     * added after its children. If listing a directory throws OutOfMemoryError, that directory is
     * left out. customFolderPaths must already be set, as scanCommonRuleCache does before calling
     * this.
     */
    private void collectFolderPaths(File file) {
        if (stopped.get()) {
            return;
        }
        if (!file.exists()) {
            return;
        }
        if (file.isFile()) {
            customFolderPaths.add(file.getAbsolutePath());
        } else {
            try {
                File[] subfiles = file.listFiles();
                if (subfiles != null && subfiles.length > 0) {
                    for (int i = 0; i < subfiles.length; i++) {
                        collectFolderPaths(subfiles[i]);
                    }
                }
                customFolderPaths.add(file.getAbsolutePath());
            } catch (OutOfMemoryError e) {
            }
        }
    }

    /**
     * 扫描commonPattern 目录 匹配到pattern后返回true
     */
    private boolean scanCommonPatternFolder(String fName, String fullPath, String pattern, String cacheName, String residualName) {
        // Returns true only when the name matches the pattern and its folder exists, is a
        // non-empty directory, and is not ignored. The last four characters of the name, the -ext
        // suffix, are stripped to get the package name. An installed package gets a cache item;
        // otherwise the folder is posted as residual, with residualName in both label slots. Any
        // exception yields false.
        try {
            if(CachePatternUtils.isCommonPattern(pattern, fName)) {
                File dir = new File(fullPath + File.separator + fName);
                if(dir.exists() && dir.isDirectory()) {
                    if(isFolderEmpty(dir.getAbsolutePath())) {
                        return false;
                    }
                    if(isIgnorePath(dir.getAbsolutePath())) {
                        return false;
                    }
                    final String pkgName = fName.substring(0,fName.length()-4);
                    if(installedAppMap.containsKey(pkgName)) {
                        addCacheJunkFile(dir, "", pkgName, cacheName, false, true, 0);
                    } else {
                        postScannedPath(dir.getAbsolutePath());
                        postResidualItem(dir, residualName, residualName, getFolderSize(dir));
                    }
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Compares against the values of installedAppMap, not its keys. The caller passes a trimmed,
     * lower-cased name, so a match needs that exact form.
     */
    private boolean isKnownAppName(String appName) {
        if(TextUtils.isEmpty(appName))
            return false;
        return installedAppMap.containsValue(appName);
    }

    /**
     * Only s2 is lower-cased, so s1 must already be lower case, as the android/data literal passed
     * in is.
     */
    private boolean containsIgnoreCase(String s1, String s2) {
        return s2.toLowerCase().indexOf(s1) != -1;
    }

    /**
     * Returns false when a rule entry for the package has a path containing cachePath (ignoring
     * case) that names a directory under root holding more than 4096 bytes by PWAssistant's size.
     * If no rules are loaded at all, it returns true. A size lookup that throws counts as 0. One
     * hardcoded package returns false whenever any rules are loaded.
     */
    private boolean hasNoLargeCache(String pkgName, String cachePath, String root) {
        if (cacheRules.size() == 0)
            return true;
        if (pkgName.toLowerCase().equals("com.ea.game.simcitymobile_row"))
            return false;
        if(cacheRules.containsKey(pkgName)) {
            List<CacheRuleStore.CacheEntry> subDirs = cacheRules.get(pkgName);
            for (CacheRuleStore.CacheEntry cacheEntry : subDirs) {
                String fullPath = cacheEntry.fullPath;
                if(!fullPath.toLowerCase().contains(cachePath.toLowerCase())) {
                    continue;
                }
                File fileDir = new File(root + fullPath);
                long size = 0;
                if (fileDir.exists() && fileDir.isDirectory()) {
                    try {
                        size = PWAssistant.getInstance().mgetpathsize(fileDir.getAbsolutePath());
                    } catch (Throwable t) {

                    }
                    if(size > 4096) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private void postSystemCacheItem(Set<String> paths) {
        // Unlike the unityPaths item, this one is posted even when its size totals 0.
        JunkContent junkContent = new JunkContent(2, null, 0, null, 2, true, null, null, null, null);
        junkContent.junkSubType = 7;
        junkContent.systemCachePaths = paths;
        junkContent.name = junkContent.title = context.getResources().getString(StringIds.junk_system_cache);
        long size = 0;
        for (String path : paths) {
            File file = new File(path);
            if(file.exists()) {
                size = size + getFolderSize(file);
            }

        }
        junkContent.size= size;
        junkContent.level= 2;
            sendScanItem(junkContent);
    }

    /**
     * Returns true when any rule key for which CachePatternUtils.isChildDir(key, range) holds has
     * an entry whose folderPath isAppInstalled accepts. Errors count as false.
     */
    private boolean hasInstalledResidualChild(String key){
        try {
            for(String range : residualRules.keySet()) {
                boolean isChild = CachePatternUtils.isChildDir(key,range);
                if(isChild) {
                    for(CacheRuleStore.ResidualEntry residualEntry : residualRules.get(range)) {
                        if(isAppInstalled(residualEntry.folderPath)) {
                            return true;
                        }
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Matches the package name against the prefix pattern held in p through
     * CachePatternUtils.isCommonPattern.
     */
    private boolean isTabtaleFolder(String pkgName) {
        String p = "com.tabtale(.*)";
        return CachePatternUtils.isCommonPattern(p, pkgName);
    }
}
