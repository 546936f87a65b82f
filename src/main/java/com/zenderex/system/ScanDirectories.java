/*
 * Singleton that, once on first use, gathers readable scan roots in order: mounted external
 * storage, the data directory, then the download cache directory, skipping any that is missing,
 * not a directory or unreadable.
 */
package com.zenderex.system;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScanDirectories {
	private List<String> scanDirs = new ArrayList<String>();
	private static ScanDirectories instance;

	private ScanDirectories() {
		loadScanDirs();
	}

	/**
	 * Every call synchronizes, and the roots are read only once, so storage mounted later is not
	 * picked up.
	 */
	public static ScanDirectories getInstance() {
		synchronized (ScanDirectories.class) {
			if (instance == null) {
				instance = new ScanDirectories();
			}
		}

		return instance;
	}
	
	/**
	 * 获取可读文件夹路径
	 * 
	 * @param dir 文件夹对象
	 */
	private String getReadableDirPath(File dir) {
		if (dir != null) {
			if (dir.exists() && dir.isDirectory() && dir.canRead()) {
				return dir.getAbsolutePath();
			}
		}
		
		return null;
	}
	
	private void loadScanDirs() {
		synchronized (scanDirs) {
			scanDirs.clear();
			// An exception stops further additions but keeps roots already added.
			try {
				String dir = getReadableDirPath(getExternalStorageDirectory());
				if (!TextUtils.isEmpty(dir)) {
					scanDirs.add(dir);
				}
				
				dir = getReadableDirPath(Environment.getDataDirectory());
	            if (!TextUtils.isEmpty(dir)) {
	               scanDirs.add(dir);
	            }
	            
	            dir = getReadableDirPath(Environment.getDownloadCacheDirectory());
	            if (!TextUtils.isEmpty(dir)) {
	               scanDirs.add(dir);
	            }
			} catch(Exception ex) {
				
			}
		}
	}
	
	final public List<String> getScanDirs() {
		List<String> list = null;
		synchronized (scanDirs) {
			// Returns the internal list itself, not a copy; the lock covers only reading the
			// reference.
			list = scanDirs;
		}
		return list;
	}
	
	/**
	 * Returns the external storage directory if it is mounted, otherwise null
	 */
	public static File getExternalStorageDirectory() {
		// Null when the storage state is empty, not mounted, or reading it throws.
		File file = null;
		try {
			final String externalStorageState = Environment
					.getExternalStorageState();
			if (!TextUtils.isEmpty(externalStorageState)) {
				if (externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
					file = Environment.getExternalStorageDirectory();
				}
			}
		} catch (Throwable e) {
			
		}
		return file;
	}
}
