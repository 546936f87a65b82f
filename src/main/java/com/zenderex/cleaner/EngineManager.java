/*
 * Central singleton that starts the cleaning engine and forwards app-environment queries and task
 * scheduling to a pluggable AppEnvironment. doInitWork does its work once. It optionally loads
 * cache rules on a background thread, creates the JunkManager and JunkCleaner singletons with the
 * same context, and then builds the main-thread Handler. Until an AppEnvironment is set, the query
 * methods return empty results and the scheduling methods do nothing. The UI-thread methods use
 * the Handler instead, so doInitWork must run before them.
 */
package com.zenderex.cleaner;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.ralvanix.boost.clean.save.antivirus.monster.app.thread.ExecutorHelper;
import com.zenderex.util.CacheRuleStore;
import com.zenderex.util.PrefsConfig;
import com.zenderex.util.StringConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class EngineManager implements AppEnvironment {

	private static EngineManager instance;

	private Context context;

	private String clouddbDir = "cleaner";
	private String clouddbFile = "rule";
	private String cacheDatabaseName =  "monster_engine";

	private Handler mainHandler;

	private AppEnvironment appEnvironment;

	public static  String engineName;

	private EngineManager(Context context) {
		this.context = context;
		engineName = StringConverter.asciiToString(StringConverter.listToString(StringConverter.asciiCodes));
	}


	/**
	 * The first caller's context is kept for the life of the process, and contexts passed on later
	 * calls are ignored.
	 */
	public static EngineManager getInstance(Context context) {
		if (instance == null) {
			synchronized (EngineManager.class) {
				if (instance == null) {
					instance = new EngineManager(context);
				}
			}
		}
		return instance;
	}




	/**
	 * Only the first call does work. Later calls return at once whatever loadRules they pass, so
	 * rules requested after the first call are not loaded here.
	 */
	public void doInitWork(boolean loadRules) {
		if (initStarted.get()) return;
		initStarted.set(true);
		initComponents(loadRules);
		initHandler();
	}

	private AtomicBoolean initStarted = new AtomicBoolean(false);

	private AtomicBoolean ready = new AtomicBoolean(false);






	public void setAppEnvironment(AppEnvironment appEnvironment) {
		this.appEnvironment = appEnvironment;
	}


	public Bitmap getIconBitmap(String packageName) {
		return appEnvironment != null ? appEnvironment.getIconBitmap(packageName) : null;
	}


	/**
	 * Without an environment a fresh empty collection is returned, here and in getWhiteList, so
	 * callers can iterate without a null check.
	 */
	public Map<String, String> getInstalledAppMap() {
		return appEnvironment != null ? appEnvironment.getInstalledAppMap() : new HashMap<String, String>();
	}

	public List<String> getWhiteList() {
		return appEnvironment != null ? appEnvironment.getWhiteList() : new ArrayList<String>();
	}

	/**
	 * This and the two scheduling methods below forward to the environment and silently drop the
	 * runnable when none is set.
	 */
	public void run(Runnable runnable) {
		if (appEnvironment != null) appEnvironment.run(runnable);
	}

	public void scheduleInQueue(Runnable runnable) {
		if (appEnvironment != null) appEnvironment.scheduleInQueue(runnable);
	}


	public void schedule(long delay, Runnable runnable) {
		if (appEnvironment != null) appEnvironment.schedule(delay, runnable);
	}

	/**
	 * mainHandler is assigned only in initHandler, so this method and runTaskOnUiThread depend on
	 * doInitWork having been called; a null runnable is ignored.
	 */
	public void scheduleTaskOnUiThread(long delay, Runnable runnable) {
		if (runnable == null) return;
		mainHandler.postDelayed(runnable, delay);
	}

	public void runTaskOnUiThread(Runnable runnable) {
		if (runnable == null) return;
		mainHandler.post(runnable);
	}

	private void initComponents(boolean loadRules) {
		if (loadRules) {
			// 在后台线程加载规则
			ExecutorHelper.run(new Runnable() {
				@Override
				public void run() {
					CacheRuleStore.getInstance().loadrulestring(context);
				}
			});
		}
		// Constructing both singletons here makes JunkCleaner capture this manager's context on
		// its first use.
		JunkManager.getInstance(context);
		JunkCleaner.getInstance(context);
	}

	private void initHandler() {
		mainHandler = new Handler(Looper.getMainLooper());
	}	  


	public SharedPreferences getGlobalSettingPreference() {
		return context.getSharedPreferences(PrefsConfig.preferencesName, Context.MODE_PRIVATE);
	}

	public String getClouddbDir() {
		return clouddbDir;
	}


	public String getClouddbFile() {
		return clouddbFile;
	}

	public String getCacheDatabaseName() {
		return cacheDatabaseName;
	}

	/**
	 * Returns an empty string instead of throwing when no context is held.
	 */
	public String loadStrRes(int id) {
		String message = "";
		if (context != null) message = context.getResources().getString(id);
		return message;
	}
}
