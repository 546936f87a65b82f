/*
 * Runs a background scan for apps that will start automatically, and stops apps by package name,
 * through one shared instance created on first use. scanCooler builds a ConfigurableAsyncTask with
 * three steps. The pre-execute step calls the listener's onStartScan. The background step asks
 * BatterySaver for the list and pads the run to at least four seconds. The post-execute step
 * passes that list to onEndScan. closeApp hands each package name to the ActivityManager fetched
 * in the constructor.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.cooler.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.ralvanix.boost.clean.save.antivirus.monster.ApplicationEX;
import com.ralvanix.boost.clean.save.antivirus.monster.app.thread.ConfigurableAsyncTask;
import com.ralvanix.boost.clean.save.antivirus.monster.app.thread.callback.PreExecuteCallback;
import com.ralvanix.boost.clean.save.antivirus.monster.app.thread.callback.ProgressHandle;
import com.ralvanix.boost.clean.save.antivirus.monster.app.thread.callback.ResultCallback;
import com.ralvanix.boost.clean.save.antivirus.monster.app.thread.callback.Task;
import com.ralvanix.boost.clean.save.antivirus.monster.save.battery.BatterySaver;
import com.ralvanix.boost.clean.save.antivirus.monster.save.model.SortableItem;

import java.util.HashSet;
import java.util.List;

public class AppCooler {

    private final String psCommand = "ps";
    private final String whitespaceRegex = "\\s+";
    private PackageManager packageManager;
    private ActivityManager activityManager;

    private long scanStartTime = 0;

    public interface ScanListener {
        void onStartScan();

        void onEndScan(List<SortableItem> optionList);
    }

    /**
     * The nested holder class is loaded only on the first getInstance call, so the instance and
     * its system services are created then, and class initialisation makes that creation happen
     * once.
     */
    private static class AppCoolerHolder {
        private static final AppCooler instance = new AppCooler();
    }

    public static AppCooler getInstance() {
        return AppCoolerHolder.instance;
    }

    /**
     * Both services come from the application context, so the singleton holds no activity.
     */
    private AppCooler() {
        packageManager = ApplicationEX.getInstance().getPackageManager();
        activityManager = (ActivityManager) ApplicationEX.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
    }

    public void scanCooler(final ScanListener listener) {
        ConfigurableAsyncTask
                .<String, String, List<SortableItem>>newBuilder()
                .setPreExecute(new PreExecuteCallback() {
                    @Override
                    public void onPreExecute() {
                        listener.onStartScan();
                    }
                })
                .setDoInBackground(new Task<String, String, List<SortableItem>>() {

                    @Override
                    public List<SortableItem> doInBackground(ProgressHandle<String> handle, String... unused) {

                        // The start time is kept in a field of the shared instance and is read
                        // just below to work out how long to sleep.
                        scanStartTime = System.currentTimeMillis();
                        List<SortableItem> autoStartInfos = BatterySaver.willAutostartAppInfos(ApplicationEX.getInstance());

                        // Keep the scan running for at least 4 seconds
                        long curTime = System.currentTimeMillis();
                        // Example: if the autostart query took 1500 ms, the thread sleeps 4000 -
                        // 1500 = 2500 ms, while a query over 4000 ms returns at once. An
                        // interrupted sleep is logged and the list is returned early.
                        if (curTime - scanStartTime <= 4000) {
                            try {
                                Thread.sleep(4000 - (curTime - scanStartTime));
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        return autoStartInfos;
                    }

                })
                .setPostExecute(new ResultCallback<List<SortableItem>>() {
                    @Override
                    public void onPostExecute(List<SortableItem> result) {

                        listener.onEndScan(result);
                    }
                })
                .start("");
    }

    /**
     * Wraps one name in a set so both overloads share the same loop.
     */
    public void closeApp(String packageName) {
        HashSet<String> packageNames = new HashSet<String>();
        packageNames.add(packageName);
        closeApp(packageNames);
    }

    /**
     * Because the names are in a set, a name given twice is stopped once, and
     * killBackgroundProcesses only ends the background processes of each package.
     */
    public void closeApp(HashSet<String> packageNames) {
        for (String packageName : packageNames) {
            activityManager.killBackgroundProcesses(packageName);
        }
    }

}
