/*
 * Runs as a long-lived Android service. On creation it starts the ongoing notification, the
 * battery, charge, screen and temperature monitors, the cleaning engine, a locale receiver, the
 * app-lock monitor and an EventBus subscription, then scans installed packages on a background
 * thread. It also serves as the engine's AppEnvironment: the engine reads the name map filled by
 * that scan and runs its tasks on new threads through it. The scan results are complete only once
 * the static scanFinished flag is true or the "action_scan_install_finish" broadcast has been
 * sent. Language changes, from either the system locale broadcast or a LanguageChangeEvent,
 * rebuild the notification.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;

import com.ralvanix.boost.clean.save.antivirus.monster.app.monitor.ChargeMonitor;
import com.ralvanix.boost.clean.save.antivirus.monster.app.monitor.ScreenMonitor;
import com.ralvanix.boost.clean.save.antivirus.monster.cooler.util.BatteryTemperatureMonitor;
import com.ralvanix.boost.clean.save.antivirus.monster.language.event.LanguageChangeEvent;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.e.AppLockMonitor;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.overlay.AppLockView;
import com.ralvanix.boost.clean.save.antivirus.monster.notification.BatterySaveNotifier;
import com.ralvanix.boost.clean.save.antivirus.monster.notification.NotificationConstants;
import com.ralvanix.boost.clean.save.antivirus.monster.notification2.NotificationHelper;
import com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.manager.QuietNotificationManager;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.AppUtils;
import com.zenderex.cleaner.AppEnvironment;
import com.zenderex.cleaner.EngineManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainService extends Service implements AppEnvironment {
    /**
     * Maps each package name to its label from AppUtils.getAppNameByPkgName, filled by scanInstall
     * and handed to the engine through getInstalledAppMap.
     */
    private Map<String, String> appNameMap;
    public ChargeMonitor chargeMonitor;
    /**
     * Static so other classes can read the scan result; each scanInstall call replaces it with a
     * new empty list before filling it.
     */
    public static List<PackageInfo> installedPackages;
    private Set<String> installedPackageNames;
    private QuietNotificationManager quietNotification;
    private NotificationHelper notificationHelper;
    private Handler handler;
    /**
     * Static, so it outlives a single service instance; onCreate resets it before each scan and
     * the scan thread sets it when done.
     */
    public static boolean scanFinished;

    @Override
    public void onCreate() {
        super.onCreate();

        notificationHelper = NotificationHelper.getInstance();
        notificationHelper.showNotification(this);

        quietNotification = QuietNotificationManager.getInstance();
        quietNotification.initQuietNotification();

        BatterySaveNotifier.getInstance().register(this);

        // The engine is initialised first and then given this service as its environment, so its
        // later requests for names and threads come back here.
        EngineManager.getInstance(this).doInitWork(true);
        EngineManager.getInstance(this).setAppEnvironment(this);

        chargeMonitor = ChargeMonitor.initInstance(this);

        ScreenMonitor.initInstance(this);

        // Cleared before the scan starts, so a true value left from an earlier instance in the
        // same process is not read as the result of this scan.
        scanFinished = false;

        scanInstall();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        // Paired with the unregisterReceiver at the start of onDestroy, one registration per
        // onCreate.
        this.registerReceiver(localeReceiver, filter);

        BatteryTemperatureMonitor.getInstance();
        // Created in onCreate, so it is bound to the main looper, and it must exist before
        // initLockMonitor, whose callbacks post to it.
        handler = new Handler();

        initLockMonitor();

        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        android.support.client.ActivationStats.onServiceRestart();
        // A null intent, which the system passes when it restarts a sticky service, is skipped;
        // the action is compared ignoring case.
        if (intent != null && NotificationConstants.ACTION_REMIND.equalsIgnoreCase(intent.getAction())) {
            BatterySaveNotifier.getInstance().processNotification(intent);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * MAIN mode delivers on the main thread whatever thread posted the event; cancel then show
     * replaces the old notification with one built in the new language.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLanguageEvent(LanguageChangeEvent languageChangeEvent) {
        if (notificationHelper != null) {
            notificationHelper.cancelNotification(this);
            notificationHelper.showNotification(this);
        }
    }

    /**
     * 顶层Activity监控
     */
    private void initLockMonitor() {
        // Both callbacks hand their work to the main-thread handler, so showing and removing the
        // lock view happen on the main thread whatever thread AppLockMonitor calls them from.
        AppLockMonitor.start().register(new AppLockMonitor.AppLaunchListener() {
            @Override
            public void onAppLaunch(final String packageName) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppLockMonitor.start().showLockView(MainService.this, packageName);
                    }
                });
            }

            @Override
            public void onAppExit() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppLockView.start().removeView();
                    }
                });
            }
        });
        AppLockMonitor.start().startLockThread(this);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(localeReceiver);
        super.onDestroy();
        // One try covers all four calls, so the first exception skips the remaining unregisters
        // and is swallowed.
        try {
            BatterySaveNotifier.getInstance().unRegister(this);
            ScreenMonitor.initInstance(this).unregister();
            ChargeMonitor.initInstance(this).unregister();
            BatteryTemperatureMonitor.getInstance().unRegisterReceiver();
        } catch (Exception e) {
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }

    @Override
    public Bitmap getIconBitmap(String packageName) {
        return null;
    }

    @Override
    public Map<String, String> getInstalledAppMap() {
        // Returns the live map, so before the scan ends it holds only the packages read so far; a
        // later scanInstall installs a new map that earlier callers do not see.
        return appNameMap;
    }

    @Override
    public List<String> getWhiteList() {
        // A new empty list on each call, so the engine gets no exclusions and its changes do not
        // reach the service.
        return new ArrayList<>();
    }

    @Override
    public void run(Runnable runnable) {
        // Each task gets its own new thread.
        new Thread(runnable).start();
    }

    @Override
    public void scheduleInQueue(Runnable runnable) {
        // Also one new thread per task, so tasks are not queued and may run at the same time.
        new Thread(runnable).start();
    }

    @Override
    public void schedule(long time, final Runnable run) {
        // The delay is timed on the main looper but the task itself runs on a new thread;
        // schedule(500, r) starts r on a fresh thread about 500 ms later.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                new Thread(run).start();
            }
        }, time);
    }

    public void scanInstall() {
        // All three collections are replaced before the thread starts, so readers see empty
        // collections rather than null while the scan runs.
        installedPackageNames = new HashSet();
        appNameMap = new ConcurrentHashMap();
        installedPackages = new ArrayList<>();
        Thread appScanThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Flags 0 fetch only basic package info.
                    List<PackageInfo> installPackages = getPackageManager().getInstalledPackages(0);
                    for (int i = 0; i < installPackages.size(); i++) {
                        PackageInfo thisPackageInfo = installPackages.get(i);
                        installedPackageNames.add(thisPackageInfo.packageName);
                        installedPackages.add(thisPackageInfo);
                        // A package whose label cannot be found keeps its package name as the
                        // label; any other exception leaves the loop and the remaining packages
                        // are not recorded.
                        appNameMap.put(thisPackageInfo.packageName, AppUtils.getAppNameByPkgName(MainService.this, thisPackageInfo.packageName));

                    }
                } catch (Exception e) {
                }

                // Set even when the scan stopped on an exception, so "finished" does not mean
                // every package was read.
                scanFinished = true;

                Intent finishApp = new Intent();
                finishApp.setAction("action_scan_install_finish");
                // Tells listening components that the collections are now filled.
                sendBroadcast(finishApp);
            }
        });
        appScanThread.start();
    }

    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                NotificationHelper.getInstance().cancelNotification(MainService.this);
                NotificationHelper.getInstance().showNotification(MainService.this);
            }
        }
    };
}
