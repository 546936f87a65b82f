/*
 * Loads the cleaning rule database once and keeps its parsed sections in memory for scanners to
 * read. loadrulestring copies the bundled database from assets into the app's files directory when
 * needed, reads the rule text through PWAssistant, and splits it into cache rules, residual folder
 * rules, custom folders and apk scan paths; the getters then hand out those same collections. A
 * shared instance is reached through getInstance, and parsing and the two map getters synchronize
 * on dbLock. The loaded flag is set only after a complete parse, so a load that fails or is
 * rejected can be retried by calling loadrulestring again.
 */
package com.zenderex.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.zenderex.cleaner.EngineManager;
import com.zenderex.scan.CustomFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheRuleStore
{

    private static CacheRuleStore instance = null;

    /**
     * Creates the instance lazily under instanceLock, so concurrent first calls all get one
     * object.
     */
    public static CacheRuleStore getInstance()
    {
        synchronized (CacheRuleStore.instanceLock) {
            if (CacheRuleStore.instance == null) {
                CacheRuleStore.instance = new CacheRuleStore();
            }
        }

        return CacheRuleStore.instance;

    }

    private static Object instanceLock = new Object();

    /**
     * An object made with this public constructor becomes the shared instance only if none exists
     * yet; this check does not hold instanceLock.
     */
    public CacheRuleStore()
    {
        if (CacheRuleStore.instance == null) {
            CacheRuleStore.instance = this;
        }
        this.caches = new ConcurrentHashMap<String, List<CacheEntry>>();
        this.residuals = new ConcurrentHashMap<String, List<ResidualEntry>>();

        this.extraCaches = new ConcurrentHashMap<String, List<CacheEntry>>();
        this.secondaryCaches = new ConcurrentHashMap<String, List<CacheEntry>>();
        this.secondaryResiduals = new ConcurrentHashMap<String, List<ResidualEntry>>();
        this.customFolders = new ConcurrentHashMap<String, CustomFolder>();
        this.apkScanPaths = new ArrayList<String>();
    }

    /**
     * A folder rule from the app section; loadrulestring never sets hitCount, so it starts at 0.
     */
    public static class ResidualEntry
    {
        public String packageName;
        public String folderPath;
        public String folderName;
        public int hitCount = 0;
    }

    /**
     * Filled from the seven tab-separated fields of a cache line in field order; fullPath is
     * expanded by SystemUtils.expandRulePath, and an empty folder becomes "Cache".
     */
    public static class CacheEntry
    {
        public int ruleId;
        public String packageName;
        public String path;
        public String folder;
        public String fullPath;
        public int type;
        public int scope;
    }

    /**
     * Loading and the two map getters synchronize on this lock. getDbLock exposes it so callers
     * can hold it while iterating.
     */
    protected Object dbLock = new Object();
    /**
     * Cache rules with type 1, keyed by package name; each list keeps the order of the file.
     */
    Map<String, List<CacheEntry>> caches;
    /**
     * Keyed by folder name rather than package, so packages that share a folder name end up in the
     * same list.
     */
    Map<String, List<ResidualEntry>> residuals;
    /**
     * Cache rules with any type other than 1, keyed by package name.
     */
    Map<String, List<CacheEntry>> extraCaches;
    Map<String, List<CacheEntry>> secondaryCaches;
    Map<String, List<ResidualEntry>> secondaryResiduals;

    /**
     * Keyed by folder path, so a later line with the same path replaces the earlier one.
     */
    Map<String, CustomFolder> customFolders;

    /**
     * A plain ArrayList, filled only inside loadrulestring while dbLock is held.
     */
    List<String> apkScanPaths;

    boolean loaded;
    boolean ready = false;

    /**
     * Copies in 1000-byte chunks until read reports no more data; both streams stay open for the
     * caller to close.
     */
    protected void copyAssetFileToDisk(InputStream is, OutputStream os) throws IOException
    {
        byte[] buffer = new byte[1000];
        int length = is.read(buffer);
        while (length > 0)
        {
            os.write(buffer, 0, length);
            length = is.read(buffer);
        }
    }

    public void loadrulestring(Context context)
    {
        synchronized (this.dbLock)
        {
            // Once loaded, later calls return at once, so the rules are parsed at most once per
            // instance, even when several threads call.
            if (loaded) return;
            String dbpath = context.getFilesDir().getPath() + "/"
                    + EngineManager.getInstance(context).getClouddbDir();
            File dbfile = new File(dbpath);
            // The directory is created before the database file is written into it, because
            // FileOutputStream does not create missing directories.
            if (!dbfile.exists())
            {
                dbfile.mkdir();
            }

            dbpath = context.getFilesDir().getPath() + "/"
                    + EngineManager.getInstance(context).getClouddbDir() + "/"
                    + EngineManager.getInstance(context).getClouddbFile();
            dbfile = new File(dbpath);
            AssetManager am = context.getAssets();

            try
            {
                long storedVersion = DbVersionUtils.getLionRuledbSP_CacheDbversion(context);
                long assetVersion = DbVersionUtils.getDbversionAssets(context, "dbversion.txt")
                ;

                // The bundled database is copied when it is not older than the stored one
                boolean needcopy = (storedVersion-assetVersion) <= 0;
                
                // When the stored version is newer, the asset is still copied if the file is
                // missing. Example: stored 7 and asset 5 give 2, so there is no copy while the
                // file exists; a stored 0, the preference default, always copies when the asset
                // version is not negative.
                if(!needcopy){
                	needcopy = !dbfile.exists();
                }
                
                if(needcopy){
                	try (InputStream in = am.open(EngineManager.getInstance(context)
                             .getCacheDatabaseName()); OutputStream out = new FileOutputStream(dbfile))
                	{
                		copyAssetFileToDisk(in, out);
                	}
                }

                String ruleText = "";
                try
                {

                    // Any failure while reading the rules leaves ruleText empty instead of ending
                    // the load.
                    ruleText = PWAssistant.getInstance().getlionrule(dbfile.getPath());

                }
                catch (Throwable t)
                {

                }

                String[] lines = ruleText.split("\n");
                // Everything is cleared before parsing, so a load that stops partway keeps only
                // the entries read up to that point.
                this.caches.clear();
                this.residuals.clear();

                this.extraCaches.clear();
                this.secondaryCaches.clear();
                this.secondaryResiduals.clear();

                this.customFolders.clear();
                this.apkScanPaths.clear();

                // The engine name is filled from StringConverter only while it is empty; the first
                // field of every section header must equal it.
                if (TextUtils.isEmpty(EngineManager.engineName))
                {
                    EngineManager.engineName = StringConverter
                            .asciiToString(StringConverter.listToString(StringConverter.asciiCodes));
                }
                long cacheCount = 0;
                long appCount = 0;
                long customPathCount = 0;
                long apkPathCount = 0;
                // Each section starts with a header line: engine name, section name and entry count
                for (int i = 0; i < lines.length; i++)
                {
                    String[] ruleOptions = lines[i].split("\\t");
                    // A first line that is not this engine's cache header ends the load with
                    // loaded still false; a header with fewer than three fields throws and ends
                    // the load the same way through the outer catch.
                    if (i == 0)
                    {
                        if (ruleOptions[0].equals(EngineManager.engineName)
                                && ruleOptions[1].equals("cache"))
                        {
                            cacheCount = Long.parseLong(ruleOptions[2]);
                        }
                        else
                        {
                            return;
                        }
                    }
                    // A zero count keeps the next header check from ever firing, so every later
                    // line is skipped and the load finishes with that section and the ones after
                    // it empty.
                    if (cacheCount != 0 && i == cacheCount + 1)
                    {
                        if (ruleOptions[0].equals(EngineManager.engineName)
                                && ruleOptions[1].equals("app"))
                        {
                            appCount = Long.parseLong(ruleOptions[2]);
                        }
                        else
                        {
                            return;
                        }
                    }
                    if (cacheCount != 0 && appCount != 0 && i == cacheCount + appCount + 2)
                    {
                        if (ruleOptions[0].equals(EngineManager.engineName)
                                && ruleOptions[1].equals("custompath"))
                        {
                            customPathCount = Long.parseLong(ruleOptions[2]);
                        }
                        else
                        {
                            return;
                        }
                    }
                    if (cacheCount != 0 && appCount != 0 && customPathCount != 0 && i == cacheCount + appCount + customPathCount + 3)
                    {
                        if (ruleOptions[0].equals(EngineManager.engineName)
                                && ruleOptions[1].equals("apkpath"))
                        {
                            apkPathCount = Long.parseLong(ruleOptions[2]);
                        }
                        else
                        {
                            return;
                        }
                    }
                    if (i != 0 && cacheCount != 0 && appCount == 0 && i <= cacheCount)
                    {

                        if (ruleOptions.length != 7) continue;
                        CacheEntry entry = new CacheEntry();
                        try
                        {
                            entry.ruleId = Integer.parseInt(ruleOptions[0]);
                        }
                        catch (Exception e)
                        {
                            continue;
                        }

                        entry.packageName = ruleOptions[1];
                        entry.path = ruleOptions[2];
                        entry.folder = ruleOptions[3];
                        entry.fullPath = SystemUtils
                                .expandRulePath(ruleOptions[4], entry.packageName);

                        if (TextUtils.isEmpty(entry.folder))
                        {
                            entry.folder = "Cache";
                        }

                        try
                        {
                            entry.type = Integer.parseInt(ruleOptions[5]);
                            entry.scope = Integer.parseInt(ruleOptions[6]);
                        }
                        catch (Exception e)
                        {
                            continue;
                        }

                        // Type 1 goes to caches and any other type goes to extraCaches; the
                        // double-brace list is an anonymous ArrayList subclass that starts with
                        // this entry.
                        if (entry.type == 1)
                        {

                            if (caches.keySet().contains(entry.packageName))
                            {
                                caches.get(entry.packageName).add(entry);
                            }
                            else
                            {
                                caches.put(entry.packageName, new ArrayList<CacheEntry>()
                                {
                                    {
                                        add(entry);
                                    }
                                });
                            }
                        }
                        else
                        {

                            if (extraCaches.keySet().contains(entry.packageName))
                            {
                                extraCaches.get(entry.packageName).add(entry);
                            }
                            else
                            {
                                extraCaches.put(entry.packageName, new ArrayList<CacheEntry>()
                                {
                                    {
                                        add(entry);
                                    }
                                });
                            }
                        }

                    }

                    // Residual lines lie between the app header and the custompath header; the
                    // first of their four fields is not stored.
                    if (i != 0 && cacheCount != 0 && appCount != 0 && i > cacheCount + 1 && i < (cacheCount + appCount + 2))
                    {
                        if (ruleOptions.length != 4) continue;
                        ResidualEntry entry = new ResidualEntry();

                        entry.packageName = ruleOptions[1];
                        entry.folderPath = ruleOptions[2];
                        entry.folderName = ruleOptions[3];
                        if (residuals.keySet().contains(entry.folderName))
                        {
                            residuals.get(entry.folderName).add(entry);
                        }
                        else
                        {
                            residuals.put(entry.folderName, new ArrayList<ResidualEntry>()
                            {
                                {
                                    add(entry);
                                }
                            });
                        }
                    }

                    // A custom folder line must have exactly two fields, which are passed to
                    // CustomFolder in order.
                    if (i != 0 && cacheCount != 0 && appCount != 0 && customPathCount != 0 && i > (cacheCount + appCount + 2) && i < (cacheCount
                            + appCount + 3 + customPathCount))
                    {
                        if (ruleOptions.length != 2) continue;
                        CustomFolder customFolder = new CustomFolder(ruleOptions[0], ruleOptions[1]);
                        customFolders.put(customFolder.path, customFolder);
                    }

                    // apkPathCount only has to be non-zero. Every single-field line after the
                    // apkpath header is taken, however many there are.
                    if (i != 0 && cacheCount != 0 && appCount != 0 && customPathCount != 0 && apkPathCount != 0 && i > (cacheCount + appCount + customPathCount + 3)
                            && ruleOptions.length == 1)
                    {
                        this.apkScanPaths.add(ruleOptions[0]);
                    }
                }

                // Reached only when parsing finishes with no early return and no exception.
                loaded = true;
            }
            catch (Throwable t)
            {
            }
        }
    }

    /**
     * Returns the live map itself. The lock covers only this read, so callers iterating it should
     * hold getDbLock().
     */
    public Map<String, List<CacheEntry>> getCachesMap()
    {
        synchronized (this.dbLock)
        {
            return this.caches;
        }
    }

    /**
     * Returns the live residual map, so callers that iterate it should hold getDbLock().
     */
    public Map<String, List<ResidualEntry>> getResidualMap()
    {
        synchronized (this.dbLock)
        {
            return this.residuals;
        }
    }

    public Object getDbLock()
    {
        return this.dbLock;
    }

    /**
     * Returns the live map without taking dbLock; a later load clears and refills it.
     */
    public Map<String, CustomFolder> getCustomFolder()
    {
        return customFolders;
    }

    /**
     * Returns the live list, not a copy; a load running at the same time clears and refills it
     * under dbLock.
     */
    public List<String> getApkScanPathConstantList()
    {
        return apkScanPaths;
    }

    /**
     * Entries have the form package/cache, and a new one-element list is built on each call.
     */
    public static List<String> getInstalledCacheIgnoreList()
    {

        List<String> cacheinstalledPath = new ArrayList<String>();
        cacheinstalledPath.add("com.google.android.apps.maps/cache");
        return cacheinstalledPath;
    }

}
