/*
 * Declares what the cleaning code needs from its surroundings: a whitelist, app icons, a map of
 * installed apps, and ways to run tasks now, after a delay or in a queue.
 */
package com.zenderex.cleaner;

import android.graphics.Bitmap;

import java.util.List;
import java.util.Map;

public interface AppEnvironment
{
	public List<String> getWhiteList();	
	
	public Bitmap getIconBitmap(String packagename);
	
	public Map<String, String> getInstalledAppMap();
	
	
	public void run(Runnable runnable);
	
	public void schedule(long delayMillis, Runnable runnable);
	
	public void scheduleInQueue(Runnable runnable);
}
