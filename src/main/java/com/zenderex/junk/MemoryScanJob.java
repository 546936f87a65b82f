/*
 * Reports the cleanable running apps as one type-4 JunkContent: it takes the filter's list with
 * icon/name and system checks on, drops apps still matching the last clean, sums their memory
 * sizes and posts the item, then a JobFinishedEvent with type 3 and the version.
 */
package com.zenderex.junk;

import android.content.Context;

import com.zenderex.cleaner.JunkCleaner;
import de.greenrobot.event.EventBus;
import com.zenderex.job.JobFinishedEvent;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.Logger;
import com.zenderex.scan.JunkContent;
import com.zenderex.scan.RunningApp;
import com.zenderex.system.RunningAppFilter;

import java.util.List;
import java.util.Map;

public class MemoryScanJob extends BaseScanJob {
	List<RunningApp> runningApps;
	
	public MemoryScanJob(Context context) {
		super(context);
		jobType = 3;
	}

	
	/**
	 * 获取正在运行的进程，判断有无符合条件的进程残留
	 */
	@Override
	public void run() {
		super.run();
		Logger.d("junk_clean", "MemoryScannerJob run:" + Thread.currentThread().getId());
		
		runningApps = RunningAppFilter.getInstance(context).getCanCleanList(true, true);
		
		filterLastCleaned();
		
		JunkContent item = new JunkContent(4);
		item.runningApps = runningApps;
		item.size = 0;
		item.selected = true;
		// The first remaining app names the item; with an empty list the item is still posted,
		// with size 0 and packageName not assigned.
		if(runningApps.size() > 0) {
			item.packageName = runningApps.get(0).packageName;
		}
		for(RunningApp app: runningApps) {
			item.size += app.memorySize;
		}
		
		sendScanItem(item);
		
		// post out scan job finished event
		postScanJobFinish();
	}

	@Override
	protected void postScanJobFinish() {
		super.postScanJobFinish();
		// post out scan job finished event
		EventBus.getDefault().post(new JobFinishedEvent(jobType, version));
	}

	private void filterLastCleaned() {
		Map<String, RunningApp> appMap = JunkCleaner
				.getInstance(context).getLastCleanRunningAppMap();
		
		
		// Walks backwards so remove(i) never shifts an unvisited entry; an app is dropped only
		// when the last clean holds the same package with the same pid.
		for(int i = runningApps.size() - 1; i >= 0; --i) {
			RunningApp app = runningApps.get(i);
		
			if(appMap.containsKey(app.packageName)
					&& appMap.get(app.packageName) != null
					&& app.pid == appMap.get(app.packageName).pid) {
				runningApps.remove(i);
			}
		
		}
	}
}
