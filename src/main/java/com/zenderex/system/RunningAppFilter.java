/*
 * Lazily created singleton that turns the system's running-app list into clean candidates,
 * dropping repeated packages, whitelisted ones and, when asked, those lacking an icon or display
 * name.
 */
package com.zenderex.system;

import android.content.Context;

import com.zenderex.cleaner.EngineManager;
import com.zenderex.scan.RunningApp;
import com.zenderex.util.PathUtils;
import com.zenderex.util.SystemUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RunningAppFilter {
	private Context context;
	private static RunningAppFilter instance;

	public static RunningAppFilter getInstance(Context context) {
		// The Context of the first call is kept; later calls return the same instance whatever
		// Context they pass.
		if (instance == null) {
			synchronized (RunningAppFilter.class) {
				if (instance == null) {
					instance = new RunningAppFilter(context);
				}
			}
		}

		return instance;
	}

	private RunningAppFilter(Context context) {
		this.context = context;
		register();
	}
	

	public void register() {
	}
	
	/**
	 * Whether the package has both an icon and a display name.
	 */
	private boolean hasIconAndName(String packageName) {
		return EngineManager.getInstance(context).getIconBitmap(packageName) != null
				&& !SystemUtils.isEmpty(PathUtils.getNameByPackage(context, packageName, false));
	}
	
	public ArrayList<RunningApp> getCanCleanList(boolean inspectIconAndName, boolean inspectSystem) {
		ArrayList<RunningApp> target = SystemUtils.getRunningAppList(context, inspectSystem);
		
		List<String> whiteList = EngineManager.getInstance(context).getWhiteList();
		
		Set<String> seenPackages = new HashSet<String>();
		
		// Walks from the end, so the highest-indexed entry of a package survives: com.a:push at 0
		// and com.a at 3 keep index 3 and drop index 0.
		for(int i = target.size() - 1; i >=0; --i) {
			RunningApp app = target.get(i);
			String packageName = app.packageName;
			// The process suffix after the colon is removed and written back into the RunningApp
			// itself, so com.a:push becomes com.a.
			if(packageName.contains(":")) {
				packageName = packageName.split(":")[0];
				app.packageName = packageName;
			}
			
			if(seenPackages.contains(packageName) 
					|| whiteList.contains(packageName) 
					|| (inspectIconAndName && !hasIconAndName(packageName))) {
				target.remove(i);
				continue;
			}
			
			seenPackages.add(packageName);
		}
		
		return target;
	}
	

}
