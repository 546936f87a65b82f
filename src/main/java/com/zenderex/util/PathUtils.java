/*
 * Static helpers around the scan: the roots come from ScanDirectories, root-relative paths are cut
 * by the longest matching root, and package and APK lookups go through PackageManager. Each lookup
 * catches any exception and falls back to a plain value ("", the package name, -1 or the file
 * name), so callers never handle a NameNotFoundException.
 */
package com.zenderex.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zenderex.system.ScanDirectories;

import java.io.File;
import java.util.List;

/**
 * Storage roots of the scan and the package lookups the scan jobs need.
 */
public class PathUtils {

	/**
	 * The readable roots: external storage, data, then download cache.
	 */
	public static List<String> getSearchPathList(Context context) {
		// context is not used; the list comes from the ScanDirectories singleton.
		return ScanDirectories.getInstance().getScanDirs();
	}

	/**
	 * The part of fullPath below the root it lies in, e.g. "/Android/data/a.b/cache" for
	 * "<root>/Android/data/a.b/cache". A path under no root is returned whole.
	 */
	public static String getAppRootDirFromFullPath(List<String> roots, String fullPath) {
		String match = null;
		if (roots != null && fullPath != null) {
			for (String root : roots) {
				// The longest matching root wins: with roots "/sdcard" and "/sdcard/Android",
				// "/sdcard/Android/data/x" matches both and gives "/data/x"; null or empty roots
				// are skipped, since an empty one would match every path.
				if (!TextUtils.isEmpty(root) && fullPath.startsWith(root)
						&& (match == null || root.length() > match.length())) {
					match = root;
				}
			}
		}
		// A null roots list or fullPath leaves match null, so fullPath comes back as it is, null
		// included.
		return match == null ? fullPath : fullPath.substring(match.length());
	}

	/**
	 * The app's label, or "" when the package is not installed.
	 */
	public static String getNameByPackage(Context context, String packageName) {
		return getNameByPackage(context, packageName, false);
	}

	/**
	 * The app's label. When the package is not installed, the package name itself if
	 * packageAsDefault is set, otherwise "".
	 */
	public static String getNameByPackage(Context context, String packageName, boolean packageAsDefault) {
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
			return pm.getApplicationLabel(ai).toString();
		} catch (Exception e) {
			// Any failure lands here, not only a missing package; a null packageName gives "" even
			// when packageAsDefault is set.
			return packageAsDefault && packageName != null ? packageName : "";
		}
	}

	/**
	 * The installed version code, or -1 when the package is not installed.
	 */
	public static int getAppVersion(Context context, String packageName) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			return info.versionCode;
		} catch (Exception e) {
			// -1 compares lower than any file version of zero or more, so a missing app counts as
			// older.
			return -1;
		}
	}

	/**
	 * The label stored in the APK file, or the file name when it has none.
	 */
	public static String getApkName(Context context, String apkPath) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
			if (info != null && info.applicationInfo != null) {
				// loadLabel finds the APK's resources through these fields, which
				// getPackageArchiveInfo leaves unset for an archive.
				info.applicationInfo.sourceDir = apkPath;
				info.applicationInfo.publicSourceDir = apkPath;
				CharSequence label = info.applicationInfo.loadLabel(pm);
				if (!TextUtils.isEmpty(label)) {
					return label.toString();
				}
			}
		} catch (Exception e) {
		}
		// Reached on a parse failure, an empty label or any exception; "/x/app.apk" then gives
		// "app.apk".
		return new File(apkPath).getName();
	}
}
