/*
 * Builds ten folder names from the Environment directory constants, each with a leading slash, so
 * a match must start at a path segment. Example: DIRECTORY_DCIM gives "/DCIM", which is found in
 * "/storage/emulated/0/DCIM/Camera" but not in "/xDCIM".
 */
package com.zenderex.config;

import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

/**
 * Folders that are never reported as empty-folder junk, and neither is any folder below them:
 * the standard public folders of the storage.
 */
public class IgnoreFolders {

	/**
	 * Matched as substrings of a path, ignoring case. A new list is built on each call.
	 */
	public static List<String> getIgnoreFolderList() {
		List<String> folders = new ArrayList<String>();
		folders.add("/" + Environment.DIRECTORY_MUSIC);
		folders.add("/" + Environment.DIRECTORY_PODCASTS);
		folders.add("/" + Environment.DIRECTORY_RINGTONES);
		folders.add("/" + Environment.DIRECTORY_ALARMS);
		folders.add("/" + Environment.DIRECTORY_NOTIFICATIONS);
		folders.add("/" + Environment.DIRECTORY_PICTURES);
		folders.add("/" + Environment.DIRECTORY_MOVIES);
		folders.add("/" + Environment.DIRECTORY_DOWNLOADS);
		folders.add("/" + Environment.DIRECTORY_DCIM);
		folders.add("/" + Environment.DIRECTORY_DOCUMENTS);
		return folders;
	}
}
