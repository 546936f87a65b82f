/*
 * Scans for leftover cache of installed apps using per-package rules from setCachesMap, which must
 * be called before run. Each rule under an installed package is skipped if search root plus rule
 * path is an exact ignored path; plain rules (scope 0) are then probed under every search root,
 * while other rules are expanded by listing the folder before the "<<<" segment. Found paths go
 * through the base helpers, and a JobFinishedEvent with type 2 and the version is posted when the
 * walk ends, even after a stop.
 */
package com.zenderex.junk;

import android.content.Context;
import android.text.TextUtils;

import com.zenderex.JunkResourceIds;
import de.greenrobot.event.EventBus;
import com.zenderex.job.JobFinishedEvent;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.Logger;
import com.zenderex.scan.JunkContent;
import com.zenderex.util.CacheRuleStore.CacheEntry;
import com.zenderex.util.PathUtils;
import com.zenderex.util.SystemUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CacheScanJob extends BaseScanJob {
	private Map<String, List<CacheEntry>> cachesMap = new HashMap<String, List<CacheEntry>>();

	
	public CacheScanJob(Context context) {
		super(context);
		jobType = 2;
	}

	public void setCachesMap(Map<String, List<CacheEntry>> caches) {
		this.cachesMap = caches;
	}
	
	@Override
	public void run() {
		// Waits for the rule database lock before any rule is read.
		super.run();
		
		Logger.d("junk_clean", "CacheScannerJob run:" + Thread.currentThread().getId());


		// 扫描目录
		scanForCacheJunk();

		postScanJobFinish();
	}
	

	/**
	 * 扫描本地应用的缓存，存在的缓存目录
	 */
	protected void scanForCacheJunk() {
		// Holds the installed-app map's monitor for the whole walk, so other code locking that map
		// waits until the scan ends or stops.
		synchronized (installedAppMap) {
			for (String pkgName : installedAppMap.keySet()) {
				// 调用者是否已经取消扫描
				if (stopped.get()) {
					return;
				}

				if (TextUtils.isEmpty(pkgName)) {
					continue;
				}

				// A key with surrounding spaces is trimmed, so the lookup below misses and it is
				// skipped unless the trimmed form is also a key.
				pkgName = pkgName.trim();
				
				if (installedAppMap.get(pkgName) == null) {
					continue;
				}

				// 获取该应用对应的程序缓存列表
				if(cachesMap.containsKey(pkgName)) {
					for (CacheEntry entry : cachesMap.get(pkgName)) {

						// 遍历缓存所在的路径
						boolean isIgnored = false;
						// Exact check on the concatenation: root /sdcard with rule /a/cache tests
						// /sdcard/a/cache against the ignore set.
						for (String path : searchPaths) {
							if (isIgnorePath(path + entry.fullPath)) {
								isIgnored = true;
								break;
							}
						}
						
						if(isIgnored) {
							continue;
						}
						
						List<CacheEntry> caches = cachesMap.get(pkgName);
						
						if(entry.scope == 0) {
							postScannedPath(entry.fullPath);
							// 依次查看该缓存文件是否存在
							for (String path : searchPaths) {
								// 如果缓存文件存在，则作为缓存垃圾上报
								File cache = new File(path + entry.fullPath);
								if (cache.exists()) {
									// Scope is 0 here, so showFullPath is always false; the size 0
									// is replaced by the measured size.
									addCacheJunkFile(cache, PathUtils
											.getNameByPackage(context, entry.packageName),
											entry.packageName, entry.folder,
											1 == entry.scope, 
											1 == entry.type,
											0);
								}
							}
						} else {
							boolean ignore = false;
							// 判断扫描路径是否被忽略
							for (String path : searchPaths) {
								// The regex ignore test gets all of this package's rules, not only
								// the current one.
								if (isIgnorePath(path + entry.fullPath, caches)) {
									ignore = true;
									break;
								}
							}

							if (ignore) {
								continue;
							}
							
							// An exception from one rule is logged and the next rule still runs.
							try {
								scanForCacheByReg(entry);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						
					}
				}
			}
		}
	}

	/**
	 * 根据正则扫描缓存路径
	 *
	 */
	protected void scanForCacheByReg(CacheEntry cacheEntry) {
		if (stopped.get()) {
			return;
		}

		// 判断是否是正则规则
		if (cacheEntry.fullPath.indexOf("/<<<") != -1) {
			String rootPath = cacheEntry.fullPath.substring(0, cacheEntry.fullPath.indexOf("/<<<"));
			String[] paths = cacheEntry.fullPath.split("/");
			if (paths == null) {
				return;
			}

			for (String path : searchPaths) {

				if (stopped.get()) {
					return;
				}

				// Each existing root folder is listed and every child is a candidate to fill the
				// <<< segment.
				File folder = new File(path + rootPath);
				if (folder.exists()) {
					File[] files = null;
					
					try {
						files = folder.listFiles();
					} catch (OutOfMemoryError e) {
						continue;
					}
					
					// An empty or unlistable folder, like running out of memory, skips only this
					// root.
					if (files == null || files.length == 0) {
						continue;
					}

					for (File f : files) {
						if (stopped.get()) {
							return;
						}
						
						// 根据正则规则，匹配cache路径
						if (f != null && f.exists()) {
							// rootDir is the app root directory taken from the full path
							String rootDir = PathUtils.getAppRootDirFromFullPath(searchPaths,
									f.getAbsolutePath());
							
							
							// Builds the rule up to its first <<< segment, here /data/<<<abc, and
							// with the marker removed matches /data/abc against the child's app
							// root directory.
							StringBuilder sb = new StringBuilder();
							for(int i = 0; i < paths.length; i ++) {
								if(stopped.get()) {
									return;
								}

								// 忽略split产生的空段
								if(!TextUtils.isEmpty(paths[i])) {
									sb.append("/" + paths[i]);
								}
								
								if(paths[i].startsWith("<<<")) {
									break;
								}
							}
							
							Pattern packageRule = Pattern.compile(sb.toString().replace("<<<", ""));
							Matcher rootMatcher = packageRule.matcher(rootDir);
							if (rootMatcher.find()) {
								// 正则匹配成功匹配通配符规则
								StringBuilder cachePath = new StringBuilder();
								String[] newPaths = new String[paths.length];
								// Each <<< segment is replaced by the child's name, so child xyz
								// yields /data/xyz/cache under the current root.
								for(int i = 0; i < paths.length; i++) {
									if(stopped.get()) {
										return;
									}
									if(!TextUtils.isEmpty(paths[i]) 
											&& paths[i].startsWith("<<<")) {
										newPaths[i] = f.getName();
									} else {
										newPaths[i] = paths[i];
									}
								}
								
								for(String dir : newPaths) {
									if(!TextUtils.isEmpty(dir)) {
										cachePath.append("/" + dir);
									}
								}
								
								File cache = new File(path + cachePath.toString());
								
								if (cache.exists()) {
									addCacheJunkEntry(cache,
											cacheEntry.path, 
											cacheEntry.packageName, 
											cacheEntry.folder, 
											cacheEntry.fullPath,
											1 == cacheEntry.type,
											0);
								}
							}
						}
					}
				}
			}
		}
	}

	
	@Override
	protected void postScanJobFinish() {
		// The base method is empty; this post is all that happens.
		super.postScanJobFinish();
		// post out scan job finished event
		EventBus.getDefault().post(new JobFinishedEvent(jobType, version));
	}
	
	private void addCacheJunkEntry(File cache, 
			String path, 
			String pkg, 
			String folder, 
			String rule,
			boolean hideAfterClean, 
			long size) {
		
		// 如果缺少Name信息先从packageInfo拿，拿不到则使用默认名称
		String appName = path;
		if(TextUtils.isEmpty(appName)) {
			appName = PathUtils.getNameByPackage(context, pkg);
			if(TextUtils.isEmpty(appName)) {
				appName = "Application";
			}
		}
		
		String name = String.format(
				context.getString(JunkResourceIds.StringIds.junk_junk_suffix),
				SystemUtils.filter(appName).replaceAll("\\s*", ""));
		
		JunkContent item = new JunkContent(2,
				null, 
				size,
				pkg,
				hideAfterClean ? 2 : 1, 
				hideAfterClean, 
				folder,
				name, 
				cache.getAbsolutePath(),
				null);
		
		item.category = 0;
		// Unlike addCacheJunkFile, the item keeps the raw rule text and the regex flag.
		item.rulePath = rule;
		// 正则规则
		item.regexRule = true;
		
		long byteSize = getFolderSize(cache);

		item.size = byteSize;
		
		// Same posting rule as the base: a non-empty directory or a non-zero file.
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

}
