/*
 * Gathers in public fields what the scan jobs record about one junk item: numbers, names, path
 * sets by kind and child lists. Every constructor first runs the jobType one, so finalType always
 * starts equal to jobType, and the other two copy only the arguments they keep.
 */
package com.zenderex.scan;

import java.util.List;
import java.util.Set;

/**
 * One junk item found by a scan job. finalType is the job type the item was made with, and tells
 * the cleaner how to delete it.
 */
public class JunkContent {
	public int jobType;
	public int finalType;
	public int type;
	public int junkType;
	public int junkSubType;
	public int itemType;
	public int category;
	public int status;
	public int level;
	public boolean checked;
	public boolean selected;
	public boolean onTop;
	public boolean regexRule;
	public String title;
	public String name;
	public String displayName;
	public String path;
	public String packageName;
	public String rulePath;
	public String versionName;
	public int versionCode;
	public long size;
	public long totalSize;

	/**
	 * Like every collection field below, null until a job assigns it, since no constructor creates
	 * one, so readers must check for null.
	 */
	public Set<String> paths;
	public Set<String> filePaths;
	public Set<String> folderPaths;
	public Set<String> tempPaths;
	public Set<String> logPaths;
	public Set<String> systemCachePaths;

	public Set<String> cachePaths;
	public Set<String> residualPaths;
	public Set<String> systemPaths;
	public Set<String> thumbnailPaths;
	public Set<String> adPaths;

	public List<RunningApp> runningApps;
	public List<SubItem> subItems;

	public JunkContent(int jobType) {
		this.jobType = jobType;
		this.finalType = jobType;
	}

	/**
	 * itemType 2 makes the item a row of its own. label goes to displayName; extra and tag are
	 * not kept.
	 */
	public JunkContent(int jobType, Object extra, long size, String packageName, int itemType,
			boolean checked, String label, String name, String path, Object tag) {
		this(jobType);
		this.size = size;
		this.packageName = packageName;
		this.itemType = itemType;
		this.checked = checked;
		this.displayName = label;
		this.name = name;
		this.path = path;
	}

	/**
	 * An APK file, job type 1. checked is true when the installed version is not older than the
	 * file. absolutePath and tag are not kept.
	 */
	public JunkContent(String packageName, String apkName, long size, boolean checked, String path,
			String absolutePath, Object tag) {
		// Job type fixed at 1, so both jobType and finalType are 1 for every item built this way.
		this(1);
		this.packageName = packageName;
		this.name = apkName;
		this.size = size;
		this.checked = checked;
		this.path = path;
	}

	/**
	 * A child group of an expandable item: one path, or several when multiPath is set.
	 */
	public static class JunkGroup {
		public boolean checked;
		public boolean multiPath;
		public String path;
		public String name;
		public long size;
		public List<String> paths;
	}
}
