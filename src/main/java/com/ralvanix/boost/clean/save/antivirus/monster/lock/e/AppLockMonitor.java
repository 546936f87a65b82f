/*
 * Watches which app is in the foreground and tells a registered listener when a package from the
 * saved lock list comes to the front, or when a package outside that list does. One shared
 * instance loads the comma-separated lock list from MmkvPrefs when it is built. A background
 * thread calls observeApp every 500 ms and skips polls while saveStringByList rewrites the list.
 * The same object stores the gesture and number passwords, builds the app list shown to the user,
 * and runs a 30-second main-thread countdown after a failed unlock.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.lock.e;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;
import android.text.TextUtils;

import com.ralvanix.boost.clean.save.antivirus.monster.ApplicationEX;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.LockedApp;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.permission.PermissionHelper;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.overlay.AppLockView;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.AppUtils;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.ListUtils;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.MmkvPrefs;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppLockMonitor {

    /**
     * Packages currently treated as locked. It is volatile so the monitor thread sees the new list
     * that saveStringByList assigns.
     */
    private volatile List<String> lockedPackages = new ArrayList();
    private UsageStatsManager usageStatsManager;
    private UsageEvents.Event usageEvent;
    private UsageEvents usageEvents;
    private ActivityManager activityManager;
    private PackageManager packageManager;
    /**
     * Comma-separated lock list as stored under "lock_list". The value "0" is turned into the
     * default list by getListByString, while an empty string means nothing is locked.
     */
    private String lockListString;
    AppLockMonitor.AppLaunchListener launchListener;
    private static AppLockMonitor instance;
    /**
     * Number of locked packages, recounted from zero by getUserLockApp and saveStringByList. A
     * value of zero makes getLockCount rebuild it.
     */
    private int lockCount;
    /**
     * Set while saveStringByList runs, so the monitor thread skips observeApp during the rewrite.
     */
    private boolean isSaving;
    /**
     * Foreground package seen on the previous poll. The start value "n" has no dot, so it cannot
     * equal a real package name, and the first package seen counts as a change.
     */
    private String lastPackage = "n";
    private AppLockMonitor.MonitorThread monitorThread;
    private Handler handler;
    /**
     * Seconds left in the countdown after a failed unlock. It starts at 30 and is put back to 30
     * whenever a countdown ends.
     */
    private int countDown;
    /**
     * True from cancelUnlock until that countdown ends. cancelCountDown only acts while it is set.
     */
    private boolean counting;
    AppLockMonitor.CountDownListener countDownListener;

    /**
     * Creates the shared instance on the first call and returns the same object on every later
     * call.
     */
    public static AppLockMonitor start() {
        if(instance == null) {
            instance = new AppLockMonitor();
        }

        return instance;
    }

    /**
     * Picks the query mechanism by API level, the same split that observeApp uses. Loading the
     * list through getListByString here also writes the default list to storage on first run.
     */
    private AppLockMonitor() {
        this.countDown = 30;
        this.handler = new Handler(Looper.getMainLooper());
//if android 5.0, its what your looking for, UsageStatsManager
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.usageStatsManager = (UsageStatsManager)ApplicationEX.getInstance().getSystemService(Context.USAGE_STATS_SERVICE);
            this.usageEvent = new UsageEvents.Event();
        } else {
            this.activityManager = (ActivityManager)ApplicationEX.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        }
 //get locked apps
        this.lockListString = MmkvPrefs.getString("lock_list", "0");
        this.packageManager = ApplicationEX.getInstance().getPackageManager();

        //add locked app packages to list
        this.lockedPackages.addAll(this.getListByString());
    }
//listener for launches and exits of apps
    public void register(AppLockMonitor.AppLaunchListener listener) {
        this.launchListener = listener;
    }

    /**
     * Starts polling only when isOpenAppLock holds and no thread exists yet. monitorThread is
     * never set back to null, so every call after the first successful start does nothing.
     */
    public void startLockThread(Context context) {
        if(this.isOpenAppLock(context) && this.monitorThread == null) {
            this.monitorThread = new AppLockMonitor.MonitorThread();
            this.monitorThread.start();
        }

    }
//check the foreground app and notify the listener of a launch or an exit
    public void observeApp() {
        // Queries the last 2000 ms of usage events. Because polls come every 500 ms, the windows
        // overlap, and the comparison with lastPackage stops an app that stays in front from being
        // reported more than once.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //only android api >= 21
            long begin = System.currentTimeMillis();
            this.usageEvent = new UsageEvents.Event();
            this.usageEvents = this.usageStatsManager.queryEvents(begin - 2000L, begin);

            // This takes the last event of type 1 (MOVE_TO_FOREGROUND) in the window, the app now in
            // front. If there is none, it returns without touching lastPackage.
            String packageName = null;
            while(this.usageEvents.hasNextEvent()) {
                this.usageEvents.getNextEvent(this.usageEvent);
                if(this.usageEvent.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    packageName = this.usageEvent.getPackageName();
                }
            }

            if(packageName == null) {
                return;
            }

            // A launch is reported only for a locked package that differs from the last one and
            // whose interval has passed. A switch to any unlocked package reports an exit.
            // Example: locked A followed by unlocked B gives onAppLaunch(A), then onAppExit().
            if(!packageName.equals(this.lastPackage)) {
                if(this.lockedPackages.contains(packageName)) {
                    if(this.launchListener != null && this.isIntervalPassed(packageName)) {
                        this.launchListener.onAppLaunch(packageName);
                    }
                } else if(this.launchListener != null) {
                    this.launchListener.onAppExit();
                }
            }

            // Updated even when no listener is set or the interval blocked the report. A skipped
            // locked app is therefore not reported again until another app has come to the front.
            this.lastPackage = packageName;
        } else {
            // Below API 21 the top running task is used instead. In this branch the interval check
            // gates both the launch call and the exit call.
            List tasks = this.activityManager.getRunningTasks(1);
            if(tasks != null && !tasks.isEmpty()) {
                String packageName = ((ActivityManager.RunningTaskInfo)tasks.get(0)).topActivity.getPackageName();
                if(!TextUtils.isEmpty(packageName)) {
                    if(!this.lastPackage.equals(packageName) && this.launchListener != null && this.isIntervalPassed(packageName)) {
                        if(this.lockedPackages.contains(packageName)) {
                            this.launchListener.onAppLaunch(packageName);
                        } else {
                            this.launchListener.onAppExit();
                        }
                    }

                    this.lastPackage = packageName;
                }
            }

        }
    }

    /**
     * Hands the package to the AppLockView singleton, which shows the lock view over it.
     */
    public void showLockView(Context context, String packageName) {
        AppLockView.start().showView(context, packageName);
    }

    /**
     * Shows the lock view again over the last seen foreground package. This needs the
     * "is_lock_screen_off" setting (default true) to be on, locking to be fully enabled, and that
     * package to be locked.
     */
    public void showScreenOffLockView() {
        if(MmkvPrefs.getBoolean("is_lock_screen_off", true) && this.isOpenAppLock(ApplicationEX.getInstance())) {
            if(this.lockedPackages.contains(this.lastPackage)) {
                this.showLockView(ApplicationEX.getInstance(), this.lastPackage);
            }

        }
    }

    /**
     * When "is_set_interval" is on, a package passes only 300000 ms after the time stored under
     * its package name. With no stored time the default 0 lets it pass. Example: stored 1000 and
     * now 200000 gives 199000, which is below 300000, so the result is false.
     */
    private boolean isIntervalPassed(String packageName) {
        if(!MmkvPrefs.getBoolean("is_set_interval", false)) {
            return true;
        } else {
            long lastTime = MmkvPrefs.getLong(packageName, 0L);
            return System.currentTimeMillis() - lastTime >= 300000L;
        }
    }

    /**
     * Builds one entry per launcher package, using seenPackages to skip packages with several launcher
     * activities. The lock flag comes from the saved list, level is 1 for default packages and 0
     * otherwise, and the result is sorted. Recounts lockCount from zero.
     */
    public List<LockedApp> getUserLockApp() {
        List lockedApps = new ArrayList();
        List savedPackages = this.getListByString();
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List launchers = this.packageManager.queryIntentActivities(launcherIntent, 0);
        Set seenPackages = new HashSet();
        List defaultLockedApps = this.defaultLockedApps();
        this.lockCount = 0;

        for(int i = 0; i < launchers.size(); ++i) {
            ResolveInfo launcher = (ResolveInfo)launchers.get(i);
            if(!seenPackages.contains(launcher.activityInfo.packageName)) {
                LockedApp lockedApp = new LockedApp();
                lockedApp.setAppName(AppUtils.getAppNameByPkgName(ApplicationEX.getInstance(), launcher.activityInfo.packageName));
                lockedApp.setApkName(launcher.activityInfo.packageName);
                int j;
                // The break counts each package once, even if the saved list repeats it.
                if(!ListUtils.isEmpty(savedPackages)) {
                    for(j = 0; j < savedPackages.size(); ++j) {
                        if(lockedApp.getApkName().equals(savedPackages.get(j))) {
                            lockedApp.setLock(true);
                            ++this.lockCount;
                            break;
                        }
                    }
                }

                // j is reused here as the level: 1 for default packages, 0 for the rest.
                j = 0;
                if(defaultLockedApps.contains(lockedApp.getApkName())) {
                    j = 1;
                }

                lockedApp.setLevel(j);
                lockedApps.add(lockedApp);
                seenPackages.add(lockedApp.getApkName());
            }
        }

        // The order comes from LockedApp's own compareTo.
        Collections.sort(lockedApps);
        return lockedApps;
    }

    /**
     * Treats zero as not yet computed and rebuilds the whole app list to count. When nothing is
     * locked, this rebuild runs on every call.
     */
    public int getLockCount() {
        if(this.lockCount == 0) {
            this.getUserLockApp();
        }

        return this.lockCount;
    }

    /**
     * An empty string gives a new empty list. "0" writes the default packages back as a
     * comma-joined string and returns them. Any other value is split on commas into a fixed-size
     * list, which cannot be added to or shortened.
     */
    public List<String> getListByString() {
        if(TextUtils.isEmpty(this.lockListString)) {
            return new ArrayList();
        } else if(this.lockListString.equals("0")) {
            List defaultApps = this.defaultLockedApps();
            StringBuilder builder = new StringBuilder();

            for(int i = 0; i < defaultApps.size(); ++i) {
                builder.append((String)defaultApps.get(i));
                builder.append(",");
            }

            // Drops the trailing comma. The default list always has entries, so the builder is
            // never empty here.
            this.lockListString = builder.deleteCharAt(builder.length() - 1).toString();
            MmkvPrefs.setString("lock_list", this.lockListString);
            return defaultApps;
        } else {
            return Arrays.asList(this.lockListString.split(","));
        }
    }
//gesture
    public void setGesturePassword(String password) {
        // Saves the gesture password and tries to start the monitor, because a password is one of
        // the conditions in isOpenAppLock.
        MmkvPrefs.setString("key_lock_gesture_password", password);
        this.startLockThread(ApplicationEX.getInstance());
    }

    public static String getGesturePassword() {
        return MmkvPrefs.getString("key_lock_gesture_password", null);
    }
//number
    public void setNumberPassword(String password) {
        MmkvPrefs.setString("key_lock_num_password", password);
        this.startLockThread(ApplicationEX.getInstance());
    }

    public static String getNumberPassword() {
        return MmkvPrefs.getString("key_lock_num_password", null);
    }

    /**
     * A password counts as set if either the number or the gesture value is stored.
     */
    public static boolean hasPassword() {
        return getNumberPassword() != null || getGesturePassword() != null;
    }

    public void clearPassword() {
        // These go through the setters, so startLockThread is called too, but hasPassword is false
        // by then.
        this.setGesturePassword(null);
        this.setNumberPassword(null);
    }

    /**
     * Joins the packages whose lock flag is set, recounts lockCount, stores the result and swaps
     * in a fresh lockedPackages. Example: A locked, B unlocked, C locked stores "A,C" with
     * lockCount 2. With no locked entries it stores "", which reads back as empty rather than as
     * the "0" default marker.
     */
    public void saveStringByList(List<LockedApp> lockedApps) {
        this.lockCount = 0;
        this.isSaving = true;
        StringBuilder stringBuilder = new StringBuilder();
        if(ListUtils.isEmpty(lockedApps)) {
            this.lockListString = "";
        } else {
            for(int i = 0; i < lockedApps.size(); ++i) {
                if(lockedApps.get(i).isLock()) {
                    stringBuilder.append(lockedApps.get(i).getApkName());
                    stringBuilder.append(",");
                    ++this.lockCount;
                }
            }

            if(stringBuilder.toString().length() == 0) {
                this.lockListString = "";
            } else {
                this.lockListString = stringBuilder.deleteCharAt(stringBuilder.length() - 1).toString();
            }
        }

        MmkvPrefs.setString("lock_list", this.lockListString);
        // The copy is built fully before it is assigned. The monitor thread therefore sees either
        // the old list or the complete new one.
        this.lockedPackages = new ArrayList(this.getListByString());
        this.isSaving = false;
    }

    //packages locked by default
    private List<String> defaultLockedApps() {
        List lockedApps = new ArrayList();
        lockedApps.add("com.whatsapp");
        lockedApps.add("com.facebook.katana");
        lockedApps.add("com.facebook.orca");
        lockedApps.add("jp.naver.line.android");
        lockedApps.add("com.android.contacts");
        lockedApps.add("com.sec.android.gallery3d");
        lockedApps.add("com.instagram.android");
        lockedApps.add("com.facebook.lite");
        lockedApps.add("com.immomo.momo");
        lockedApps.add("com.android.gallery3d");
        lockedApps.add("com.google.android.gm");
        lockedApps.add("com.viber.voip");
        lockedApps.add("com.imo.android.imoim");
        lockedApps.add("com.bbm");
        lockedApps.add("com.tencent.mm");
        lockedApps.add("com.snapchat.android");
        lockedApps.add("com.zing.zalo");
        lockedApps.add("com.twitter.android");
        lockedApps.add("com.kakao.talk");
        lockedApps.add("com.samsung.android.contacts");
        lockedApps.add("com.google.android.apps.photos");
        lockedApps.add("com.vkontakte.android");
        lockedApps.add("com.facebook.mlite");
        lockedApps.add("org.telegram.messenger");
        lockedApps.add("com.yahoo.mobile.client.android.mail");
        lockedApps.add("com.google.android.apps.messaging");
        lockedApps.add("com.verizon.messaging.vzmsgs");
        lockedApps.add("com.motorola.MotGallery2");
        lockedApps.add("com.google.android.talk");
        lockedApps.add("com.tencent.mobileqq");
        lockedApps.add("com.tencent.mobileqqi");
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            lockedApps.add("com.android.mms");
            lockedApps.add("com.samsung.android.messaging");
        } else {
            lockedApps.add(Telephony.Sms.getDefaultSmsPackage(ApplicationEX.getInstance()));
        }

        return lockedApps;
    }

    /**
     * Records the failure time under "key_unlock_faild_time", then starts a countdown that reports
     * to the given listener once per second.
     */
    public void cancelUnlock(AppLockMonitor.CountDownListener listener) {
        this.countDownListener = listener;
        MmkvPrefs.setLong("key_unlock_faild_time", System.currentTimeMillis());
        this.counting = true;
        this.scheduleCountDown();
    }

    /**
     * Each tick runs on the main looper one second after the previous one. It decrements the count
     * and reports it, then either schedules the next tick or, at zero or below, reports finish and
     * resets. Example: from 30 the listener sees 29 down to 0, then finish, about 30 seconds after
     * the start.
     */
    private void scheduleCountDown() {
        this.handler.postDelayed(new Runnable() {
            public void run() {
                --AppLockMonitor.this.countDown;
                if(AppLockMonitor.this.countDownListener != null) {
                    AppLockMonitor.this.countDownListener.onCountDown(AppLockMonitor.this.countDown);
                }

                if(AppLockMonitor.this.countDown <= 0) {
                    if(AppLockMonitor.this.countDownListener != null) {
                        AppLockMonitor.this.countDownListener.onCountDownFinish();
                    }

                    AppLockMonitor.this.countDown = 30;
                    AppLockMonitor.this.counting = false;
                } else {
                    AppLockMonitor.this.scheduleCountDown();
                }

            }
        }, 1000L);
    }

    public void cancelCountDown() {
        // Only a running countdown is cut short: its next tick takes this to -1, which fires
        // onCountDownFinish and resets the count to 30.
        if(this.counting) {
            this.countDown = 0;
        }
    }

    /**
     * All three checks must hold. Both startLockThread and showScreenOffLockView depend on this
     * result.
     */
    public boolean isOpenAppLock(Context context) {
        //needs usage access, the overlay permission and a password
        return PermissionHelper.isStatAccessPermissionSet(context) && PermissionUtils.isFloatAllow(context) && hasPassword();
    }

    /**
     * Gets the seconds left after each tick, then one final call when the count reaches zero.
     */
    public interface CountDownListener {
        void onCountDownFinish();

        void onCountDown(int count);
    }

    /**
     * onAppLaunch gets a locked package that has just come to the front. onAppExit means a package
     * outside the lock list took the front.
     */
    public interface AppLaunchListener {
        void onAppLaunch(String packageName);

        void onAppExit();
    }

    //polls the foreground app every 500 ms
    class MonitorThread extends Thread {
        MonitorThread() {
        }

        /**
         * Any exception ends the loop and the thread, including an interruption during sleep or a
         * failure inside observeApp. monitorThread stays set afterwards, so startLockThread will
         * not start a new thread.
         */
        public void run() {
            try {
                while(true) {
                    if(!AppLockMonitor.this.isSaving) {
                        AppLockMonitor.this.observeApp();
                    }

                    Thread.sleep(500L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
