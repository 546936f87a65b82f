/*
 * Collects the running packages to offer for stopping, and counts how many start out selected.
 * willAutostartAppInfos takes the running list from AppUtils and drops packages on the no-show
 * list. It marks each remaining package checked unless it is on the boost-ignore list or among the
 * VPN packages. fillAppLabels then attaches display labels and sorts the list.
 * asyncWillAutostartAppInfos runs the same scan on a background task and passes the checked count
 * to the listener from setOnAppInfoCountListener, so that listener should be set before the task
 * finishes.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.save.battery;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ralvanix.boost.clean.save.antivirus.monster.app.thread.ConfigurableAsyncTask;
import com.ralvanix.boost.clean.save.antivirus.monster.app.thread.callback.ProgressHandle;
import com.ralvanix.boost.clean.save.antivirus.monster.app.thread.callback.ResultCallback;
import com.ralvanix.boost.clean.save.antivirus.monster.app.thread.callback.Task;
import com.ralvanix.boost.clean.save.antivirus.monster.app.thread.callback.ViewChecker;
import com.ralvanix.boost.clean.save.antivirus.monster.save.model.SortableItem;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.AppUtils;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.ListUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class AutostartChecker {
    /**
     * Receives the checked count from asyncWillAutostartAppInfos; while it is null the count is
     * dropped.
     */
    AppInfoCountListener listener;

    public static AutostartChecker start() {
        return new AutostartChecker();
    }

    /**
     * Returns an empty list when AppUtils gives no running list. Example: running a, b, c, with b
     * on the no-show list and c on the boost-ignore list, gives item a (checked) and item c
     * (unchecked), sorted by label.
     */
    public List<SortableItem> willAutostartAppInfos(Context pContext) {
        List<SortableItem> list = new ArrayList<SortableItem>();
        Set<String> whiteList = AppUtils.getPowerBoostNoShowList(pContext);
        HashMap<String, SortableItem> appInfos = new HashMap<String, SortableItem>();
        List<SortableItem> startupRunningProcsInfo = AppUtils.getAllRunningList(pContext);
        if (startupRunningProcsInfo == null) {
            return list;
        }
        // Only the package name (title) of each running entry is kept; each item is rebuilt from
        // it below.
        String[] runningAppNames = new String[startupRunningProcsInfo.size()];
        for (int cnt = 0; cnt < runningAppNames.length; ++cnt) {
            runningAppNames[cnt] = startupRunningProcsInfo.get(cnt).title;
        }
        Set<String> boostIgnoreWhiteList = AppUtils.getBoostIgnoreWhiteList(pContext);
        // VPN packages join the ignore set, so they still appear in the list but start unchecked.
        boostIgnoreWhiteList.addAll(AppUtils.vpnPackages);
        for (String runName : runningAppNames) {
            if (!whiteList.contains(runName)) {
                SortableItem item = new SortableItem();
                item.title = runName;
                item.checked = !boostIgnoreWhiteList.contains(runName);
                // Keying by package name merges a package that appears more than once in the
                // running list into one item.
                appInfos.put(runName, item);
            }
        }
        fillAppLabels(appInfos, list, pContext.getPackageManager());
        return list;
    }

    /**
     * Sets each item's description to its application label, or to the package name when
     * getApplicationInfo throws NameNotFoundException, then appends the items to list and sorts
     * list.
     */
    private void fillAppLabels(HashMap<String, SortableItem> appInfos,
                               List<SortableItem> list,
                               PackageManager packageManager) {
        for (String key : appInfos.keySet()) {
            SortableItem item = appInfos.get(key);
            String appLabel = key;
            try {
                ApplicationInfo ai = packageManager.getApplicationInfo(item.title, PackageManager.GET_META_DATA);
                CharSequence label = packageManager.getApplicationLabel(ai);
                appLabel = label.toString();
            } catch (PackageManager.NameNotFoundException e) {
                // keep the package name as the label
            }
            item.description = appLabel;
            list.add(item);
        }
        // Sorts by a case-sensitive String.compareTo of the labels, so uppercase initials come
        // before lowercase ones; items with equal labels keep the HashMap iteration order because
        // the sort is stable.
        Collections.sort(list, new Comparator<SortableItem>() {
            @Override
            public int compare(SortableItem lhs, SortableItem rhs) {
                if (lhs.description.toString().compareTo(rhs.description.toString()) < 0) {
                    return -1;
                } else if (lhs.description.toString().compareTo(rhs.description.toString()) > 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }


    /**
     * Holds only a weak reference to the activity, so the background task does not keep it alive;
     * if the activity is gone when the task runs, the scan is skipped and 0 is returned.
     */
    public void asyncWillAutostartAppInfos(final Activity activity) {
        final WeakReference<Activity> activityRef = new WeakReference<Activity>(activity);
        ConfigurableAsyncTask.<String, String, Integer>newBuilder().setDoInBackground(new Task<String, String, Integer>() {
            @Override
            public Integer doInBackground(ProgressHandle<String> progressHandle, String... params) {
                if (activityRef.get() != null) {
                    // A new instance does the scan, but the count goes to the listener of this
                    // instance.
                    List<SortableItem> list = AutostartChecker.start().willAutostartAppInfos(activityRef.get());
                    if (!ListUtils.isEmpty(list)) {
                        // Counts only checked items, which are packages on neither the
                        // boost-ignore list nor the VPN list.
                        int count = 0;
                        for (SortableItem item : list) {
                            if (item.checked) ++count;
                        }
                        return count;
                    }
                }
                return 0;
            }
        }).setViewActive(new ViewChecker() {
            @Override
            public boolean isViewActive() {
                // Gives the task builder a check that the activity still exists and is not
                // finishing.
                return activityRef.get() != null && !activityRef.get().isFinishing();
            }
        }).setPostExecute(new ResultCallback<Integer>() {
            @Override
            public void onPostExecute(Integer integer) {
                if (listener != null) {
                    listener.onAppInfos(integer);
                }
            }
        }).start("");

    }

    /**
     * Returns this, so the call can be chained after start().
     */
    public AutostartChecker setOnAppInfoCountListener(AppInfoCountListener l) {
        listener = l;
        return this;
    }

    public interface AppInfoCountListener {
        void onAppInfos(int count);
    }

}
