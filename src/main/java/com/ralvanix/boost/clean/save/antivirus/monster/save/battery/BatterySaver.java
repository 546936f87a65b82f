/*
 * Stops one package and reports the start and end of the stop through a BatterySaveListener. The
 * constructor replaces the static StopReceiver registered with BSService and the static
 * TimeoutHandler, so only the most recently built saver gets the stop broadcast. startSaver sets
 * the BSService flag, calls listener.start(), arms a six-second timeout and asks AppUtils to
 * force-stop the package. onEnd then comes from the broadcast, or from the timeout if no broadcast
 * arrives first. end detaches the receiver, clears the flag and drops any timeout still pending.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.save.battery;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.ralvanix.boost.clean.save.antivirus.monster.save.model.SortableItem;
import com.ralvanix.boost.clean.save.antivirus.monster.service.BSService;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class BatterySaver {
    /**
     * Static so that a new saver can unregister the previous saver's receiver; as an inner class,
     * each receiver reports to the listener of the saver that created it.
     */
    private static StopReceiver stopReceiver;
    /**
     * Created with the no-argument Handler constructor, so it handles messages on the looper of
     * the thread that builds the saver, and that thread must have a Looper.
     */
    private static TimeoutHandler timeoutHandler;

    public static BatterySaver start(Context context) {
        return new BatterySaver(context);
    }

    public BatterySaver(Context context) {
        if (stopReceiver != null) {
            // Unregisters the earlier receiver before the new one is added, so a single broadcast
            // does not reach two listeners.
            BSService.removeCallback(context, stopReceiver);
        }
        stopReceiver = null;
        stopReceiver = new StopReceiver();
        BSService.addCallback(context, stopReceiver);

        // The previous saver's timeout is its own runnable, so everything it posted is dropped.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
        timeoutHandler = null;
        timeoutHandler = new TimeoutHandler();
    }

    public void end(Context context) {
        if (stopReceiver != null) {
            BSService.removeCallback(context, stopReceiver);
            stopReceiver = null;
        }
        // Clears the flag that startSaver set, even when no receiver is attached.
        BSService.setCando(context, false);

        if (timeoutHandler != null) {
            // Removes only a timeout that has not run yet; a message 1 already sent by
            // timeoutRunnable stays in the queue.
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }
    }

    BatterySaveListener listener;

    public BatterySaver setOnBatterySaveListener(BatterySaveListener l) {
        listener = l;
        return this;
    }

    /**
     * timeoutHandler is shared, so the timeout posted here is delivered through the handler of
     * whichever saver was constructed last.
     */
    public BatterySaver startSaver(Activity activity, SortableItem info) {
        BSService.setCando(activity.getApplicationContext(), true);

        if (listener != null) {
            listener.start();
        }

        // max wait forceStopPackage timeout
        timeoutHandler.postDelayed(timeoutRunnable, 6000);
        // The timeout is armed before the stop request, so onEnd still arrives if no stop
        // broadcast ever comes.
        AppUtils.forceStopApp(activity, info.title);

        return this;
    }

    /**
     * Same scan as AutostartChecker.willAutostartAppInfos: running packages minus the no-show
     * list, each checked unless it is on the boost-ignore or VPN list, and an empty list when no
     * running list is available.
     */
    public static List<SortableItem> willAutostartAppInfos(Context pContext) {
        List<SortableItem> list = new ArrayList<SortableItem>();
        Set<String> whiteList = AppUtils.getPowerBoostNoShowList(pContext);
        HashMap<String, SortableItem> appInfos = new HashMap<String, SortableItem>();
        List<SortableItem> startupRunningProcsInfo = AppUtils.getAllRunningList(pContext);
        if (startupRunningProcsInfo == null) {
            return list;
        }
        String[] runningAppNames = new String[startupRunningProcsInfo.size()];
        for (int cnt = 0; cnt < runningAppNames.length; ++cnt) {
            runningAppNames[cnt] = startupRunningProcsInfo.get(cnt).title;
        }
        Set<String> boostIgnoreWhiteList = AppUtils.getBoostIgnoreWhiteList(pContext);
        boostIgnoreWhiteList.addAll(AppUtils.vpnPackages);
        for (String runName : runningAppNames) {
            if (!whiteList.contains(runName)) {
                SortableItem item = new SortableItem();
                item.title = runName;
                item.checked = !boostIgnoreWhiteList.contains(runName);
                // Package names that appear more than once collapse into one item here.
                appInfos.put(runName, item);
            }
        }
        fillAppLabels(appInfos, list, pContext.getPackageManager());
        return list;
    }

    /**
     * Labels each item with its application label, or with its package name when
     * getApplicationInfo throws NameNotFoundException, then sorts list by a case-sensitive
     * comparison of those labels.
     */
    private static void fillAppLabels(HashMap<String, SortableItem> appInfos,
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
     * Runs on the stop broadcast passed through BSService; it cancels a timeout that has not fired
     * yet, then reports onEnd.
     */
    private class StopReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacks(timeoutRunnable);
            }
            if (listener != null) {
                listener.onEnd();
            }
        }
    }

    /**
     * Turns message 1 from timeoutRunnable into listener.onEnd(); any other message code only
     * reaches the base Handler.
     */
    private class TimeoutHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                if (listener != null) {
                    listener.onEnd();
                }
            }
        }
    }

    /**
     * Runs six seconds after startSaver and sends message 1, so the end is reported from the
     * handler's handleMessage rather than from this runnable.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (timeoutHandler != null) {
                timeoutHandler.sendEmptyMessage(1);
            }
        }
    };

    /**
     * start() is called when a stop begins, and onEnd() when the stop broadcast arrives or the
     * six-second timeout passes.
     */
    public static interface BatterySaveListener {
        public void start();

        public void onEnd();
    }

}
