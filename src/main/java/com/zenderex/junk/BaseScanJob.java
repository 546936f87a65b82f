/*
 * Base for junk scan jobs that report results as events on the default EventBus, each tagged with
 * the scan version. run only waits for the cache-rule database lock; CacheScanJob and
 * MemoryScanJob call it first, then do their work. A shared stopped flag, set by stopJob, silences
 * the posting helpers and ends subclass loops, and stopJob then calls PWAssistant's mkillme by
 * default. Ignore checks combine an exact set of ignored paths with regex rules marked by "<<<",
 * and the cache helpers measure items and post only non-empty ones. Version, ignore paths and
 * search paths are set before run.
 */
package com.zenderex.junk;

import android.content.Context;
import android.text.TextUtils;

import com.zenderex.JunkResourceIds;
import com.zenderex.cleaner.EngineManager;
import de.greenrobot.event.EventBus;
import com.zenderex.job.ScanItemEvent;
import com.zenderex.job.ScannedPathEvent;
import com.zenderex.scan.CustomFolder;
import com.zenderex.scan.JunkContent;
import com.zenderex.task.base.BaseTask;
import com.zenderex.util.CachePatternUtils;
import com.zenderex.util.CacheRuleStore;
import com.zenderex.util.CacheRuleStore.CacheEntry;
import com.zenderex.util.PWAssistant;
import com.zenderex.util.PathUtils;
import com.zenderex.util.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

public abstract class BaseScanJob extends BaseTask {
	/**
	 * Atomic so a stop from another thread is seen by the running scan without locking.
	 */
	protected AtomicBoolean stopped = new AtomicBoolean(false);
	protected Context context;
	// 该版本指出对应于哪次扫描
	protected int version;
	protected int jobType;

	protected Set<String> ignorePaths = new HashSet<String>();	
	protected List<String> searchPaths = new ArrayList<String>();
	/**
	 * Installed packages keyed by name, fetched once at construction; isAppInstalled checks its
	 * keys and CacheScanJob locks on it while iterating.
	 */
	protected final Map<String, String> installedAppMap;

	public BaseScanJob(Context context) {
		this.context = context;
		jobType = 0;
		installedAppMap = EngineManager.getInstance(this.context)
				.getInstalledAppMap();
	}

	public void setVersion(int version) {
		this.version = version;
	}

	@Override
	public void run() {
		// 等待规则数据库锁释放
		synchronized (CacheRuleStore.getInstance().getDbLock()) {
		}
	}

	public int jobType() {
		return jobType;
	}

	public void setIgnorePathInfo(Set<String> ignorePaths) {
		this.ignorePaths = ignorePaths;
	}

	public void setSearchPathList(List<String> searchPaths) {
		this.searchPaths = searchPaths;
	}

	/**
	 * The flag is set first so the posting methods stop emitting before the size walks are
	 * stopped.
	 */
	public void stopJob() {
		stopped.set(true);

		stopAndRelease();
	}

	/**
	 * 停止并释放资源
	 */
	protected void stopAndRelease() {
		try {
			// Any failure from the helper is swallowed so stopping never throws.
			PWAssistant.getInstance().mkillme();
		} catch(Throwable ex) {
			
		}
	}
	
	protected void postScanJobFinish() {
		
	}

	/**
	 * Posts the scanned path together with the scan version
	 */
	protected void postScannedPath(String path) {
		if (!stopped.get()) {
			EventBus.getDefault().post(new ScannedPathEvent(path, version));
		}
	}

	/**
	 * Posts the found junk item together with the scan version
	 */
	protected void sendScanItem(JunkContent scanItem) {
		// Items are dropped after a stop or when their path matches the installed-cache ignore
		// list.
		if (!stopped.get() && !isIgnoreCache(scanItem.path)) {
			EventBus.getDefault().post(new ScanItemEvent(scanItem, version));
		}
	}

	/**
	 * A file uses its own length and a directory is sized by PWAssistant. Null or any helper
	 * failure counts as 0.
	 */
	protected long getFolderSize(File folder) {
		if (folder != null) {
			// 对于文件采用文件本身长度计算大小
			if (folder.isFile()) {
				return folder.length();
			}

			// 递归以下文件以获得文件夹的大小
			try {
				return PWAssistant.getInstance().mgetpathsize(folder.getPath());
			} catch (Throwable ex) {
				
			}
		}

		return 0;
	}

	/**
	 * Whether the path contains an entry of the installed cache ignore list
	 */
	protected boolean isIgnoreCache(String path) {
		if (path == null) {
			return false;
		}

		for (String s : CacheRuleStore.getInstalledCacheIgnoreList()) {
			// Case-insensitive substring test: path /sdcard/Android/Cache matches entry cache. A
			// null path is never ignored.
			if (path.toLowerCase().contains(s.toLowerCase())) {
				return true;
			}
		}
		
		return false;
	}

	protected boolean isFolderEmpty(String path) {
		try {
			File f = new File(path);
			File[] files = f.listFiles();
			// A null listing, as for a missing path, a plain file or an unreadable folder, counts
			// as empty, as does running out of memory.
			if (files == null || files.length == 0) {
				return true;
			}
			
		} catch (OutOfMemoryError e) {
			return true;
		}
		
		return false;
	}


	protected boolean isIgnorePath(String path) {
		return isIgnorePath(path, null);
	}
	
	/**
	 * 判断路径是否应该被忽略
	 */
	protected boolean isIgnorePath(String cachePath, List<CacheEntry> ruleList) {
		// Without rules only an exact member of ignorePaths is ignored; with rules, the path is
		// ignored when a regex rule matches its app root directory and also matches some ignored
		// path.
		try {
			// 正则规则管理
			if (ruleList == null) {
				// Not managed by regex, return fast
				if (ignorePaths != null) {
					if (ignorePaths.contains(cachePath)) {
						return true;
					}
				}

				return false;
			} else if (!TextUtils.isEmpty(cachePath)) {
				// 正则规则管理，需要匹配大量的cache
				// ignore check applies to this current cache path
				String rootDir = PathUtils.getAppRootDirFromFullPath(searchPaths,
						cachePath);

				for (CacheEntry entry : ruleList) {
					// Only entries containing <<< are regex rules; the marker is removed before
					// compiling, and a bad pattern lands in the catch, which answers false.
					if (!TextUtils.isEmpty(entry.fullPath) && entry.fullPath.indexOf("<<<") >= 0) {
						Pattern p = Pattern.compile(entry.fullPath.replace("<<<", ""));
						if(p.matcher(rootDir).find()) {
							for (String ip : ignorePaths) {
								if(p.matcher(ip).find()) {
									return true;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 判断应用是否已安装
	 */
	protected boolean isAppInstalled(String pkgName) {
		// A name joined by + counts as installed if any trimmed part is a key: a.b+c.d is true
		// when c.d is installed. A single name is looked up untrimmed.
		if (!TextUtils.isEmpty(pkgName) && pkgName.indexOf("+") != -1) {
			String[] pkgNames = pkgName.split("\\+");
			if (pkgNames == null) {
				return false;
			}

			for (String name : pkgNames) {
				if (!TextUtils.isEmpty(name) && installedAppMap.containsKey(name.trim())) {
					return true;
				}
			}
		} else {
			if (!TextUtils.isEmpty(pkgName)
					&& installedAppMap.containsKey(pkgName)) {
				return true;
			}
		}
		
		return false;
	}


	protected void addCacheJunkFile(File cache, String path, String pkg, String fullPath,
			boolean showFullPath, boolean hideAfterClean, long size) {
		
		// 如果缺少Name信息先从packageInfo拿，拿不到则使用默认名称
		String appName = path;
		if(TextUtils.isEmpty(appName)) {
			appName = PathUtils.getNameByPackage(context, pkg);
			if(TextUtils.isEmpty(appName)) {
				appName = "Application";
			}
		}
		
		// The filtered label, with all whitespace removed, fills the junk suffix string resource.
		String name = String.format(
				context.getString(JunkResourceIds.StringIds.junk_junk_suffix),
				SystemUtils.filter(appName).replaceAll("\\s*", ""));

		JunkContent item = new JunkContent(2,
				null, 
				size,
				pkg,
				hideAfterClean ? 2 : 1, 
				hideAfterClean, 
				fullPath,
				name, 
				cache.getAbsolutePath(),
				null);
		
		item.category = 0;
		
		// The size argument is overwritten by the measured size.
		long byteSize = getFolderSize(cache);

		item.size = byteSize;

		// A directory is posted only when it lists at least one entry, a file only when its length
		// is above zero; running out of memory while listing drops the item.
		if (cache.isDirectory()) {
			try {
				File[] files = cache.listFiles();
				if(files != null && files.length > 0) {
					sendScanItem(item);
				} 
			} catch(OutOfMemoryError e) {
				
			}
		} else if(byteSize > 0){
			sendScanItem(item);
		}
		
	}


	protected void addCustomFolder(Set<String> paths, File folder, CustomFolder customFolder) {
		JunkContent item = new JunkContent(10,
				null, 
				0,
				null, 
				customFolder.global ? 2 : 1, 
				true, 
				null,
				customFolder.name, 
				folder.getAbsolutePath(),
				null);
		// Category 4 and level 2 are set for custom folders; unlike cache items, the item is
		// posted whatever its size.
		item.category = 4;
		item.paths = paths;
		item.size = getFolderSize(folder);
		
		item.level = 2;

		sendScanItem(item);
	}
	
	protected boolean isCommonRulePattern(String path) {
		return CachePatternUtils.isCommonPattern("com.[0-9a-f]{32}", path);
	}
}
