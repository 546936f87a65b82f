/*
 * Walks each root from PathUtils.getSearchPathList depth first, on a task handed to
 * ExecutorHelper.schedule, collecting every file whose name ends in .apk in any letter case. A
 * fresh list is built per scan and passed whole to the listener. One instance serves the process
 * and keeps the Context from the first getInstance call; the argument of every later call is
 * ignored.
 */
package com.zenderex.util;

import android.content.Context;

import com.ralvanix.boost.clean.save.antivirus.monster.app.thread.ExecutorHelper;
import com.zenderex.scan.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the .apk files under the storage roots in the background.
 */
public class ApkScanner {
	private static ApkScanner instance;
	private Context context;

	public interface ApkScanListener {
		void onScanFinish(List<FileItem> apkFiles);
	}

	private ApkScanner(Context context) {
		this.context = context;
	}

	public static ApkScanner getInstance(Context context) {
		if (instance == null) {
			synchronized (ApkScanner.class) {
				if (instance == null) {
					instance = new ApkScanner(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Starts after delay ms and calls the listener once, from a background thread, with every
	 * .apk file found.
	 */
	public void startScan(long delay, final ApkScanListener listener) {
		ExecutorHelper.schedule(delay, new Runnable() {
			@Override
			public void run() {
				List<FileItem> apkFiles = new ArrayList<FileItem>();
				for (String root : PathUtils.getSearchPathList(context)) {
					collectApkFiles(new File(root), apkFiles);
				}
				// A null listener still runs the whole walk; its result is then dropped.
				if (listener != null) {
					listener.onScanFinish(apkFiles);
				}
			}
		});
	}

	private void collectApkFiles(File dir, List<FileItem> apkFiles) {
		File[] files = dir.listFiles();
		// listFiles gives null for a missing or unreadable directory, so such a root adds nothing
		// instead of throwing.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				collectApkFiles(file, apkFiles);
			} else if (file.getName().toLowerCase().endsWith(".apk")) {
				// The name was lowercased for the test, so "APP.APK" is listed too, under its path
				// as found.
				apkFiles.add(new FileItem(file.getAbsolutePath()));
			}
		}
	}
}
