/*
 * Checks the usage-access permission and sends the user to overlay or usage-access settings
 * through AutoUtil. A background thread then polls until the permission is granted and relaunches
 * AutoUtil to bring the app forward. Both starters share the static pollThread and the static
 * AutoUtil.homeKeyPressed flag. A new poller starts only when no earlier one is alive, and each
 * loop ends when the flag is cleared or the activity is finishing.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.lock.permission;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

import com.ralvanix.boost.clean.save.antivirus.monster.utils.AppUtils;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.AutoUtil;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.PermissionUtils;

public class PermissionHelper {

    private static Thread pollThread;

    /**
     * Below API 21 it returns true. Otherwise it asks AppOpsManager about the usage-stats op for
     * this app's uid and returns true only for MODE_ALLOWED, so MODE_DEFAULT counts as not
     * granted. A failed lookup returns false.
     */
    public static boolean isStatAccessPermissionSet(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                PackageManager packageManager = context.getPackageManager();

                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                        context.getPackageName(), 0);
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(
                        Context.APP_OPS_SERVICE);
                appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        applicationInfo.uid, applicationInfo.packageName);
                return (appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        applicationInfo.uid, applicationInfo.packageName) ==
                        AppOpsManager.MODE_ALLOWED);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        } else {
            return true;
        }
    }


    /**
     * Before API 23 there is no runtime overlay permission, so the app info screen opens and no
     * polling starts.
     */
    public static void startActionOverlaySettings(final Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            AppUtils.openAppInfo(activity);
        else {
            Intent intent = new Intent(activity,AutoUtil.class);
            intent.putExtra(AutoUtil.EXTRA_ACTION_TYPE, 2);
            activity.startActivityForResult(intent,0);
            // If a poller from either starter is still alive, no second one starts and the flag is
            // left unchanged.
            if (null == pollThread || !pollThread.isAlive()) {
                AutoUtil.homeKeyPressed = true;
                // Poll until the overlay permission is granted, then bring AutoUtil back
                pollThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Checks every 50 ms. After a grant the flag is cleared, so the loop stops
                        // on its next check.
                        while (!activity.isFinishing() && AutoUtil.homeKeyPressed) {
                            if (PermissionUtils.isFloatAllow(activity)) {
                                AutoUtil.homeKeyPressed = false;
                                Intent intent = new Intent(activity, AutoUtil.class);
                                intent.putExtra(AutoUtil.EXTRA_ACTION_TYPE, 2);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                                activity.startActivity(intent);
                            }
                            SystemClock.sleep(50);
                        }
                    }
                });
                pollThread.start();
            }
        }
    }

    /**
     * Same flow as the overlay starter but with action type 4 and the usage-access check, and with
     * no API-level branch.
     */
    public static void startActionUsageAccessSettings(final Activity activity) {
        Intent intent = new Intent(activity,AutoUtil.class);
        intent.putExtra(AutoUtil.EXTRA_ACTION_TYPE, 4);
        activity.startActivityForResult(intent,0);
        if (null == pollThread || !pollThread.isAlive()) {
            AutoUtil.homeKeyPressed = true;
            // Poll until usage access is granted, then bring AutoUtil back
            pollThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!activity.isFinishing() && AutoUtil.homeKeyPressed) {
                        if (isStatAccessPermissionSet(activity)) {
                            AutoUtil.homeKeyPressed = false;
                            Intent intent = new Intent(activity, AutoUtil.class);
                            intent.putExtra(AutoUtil.EXTRA_ACTION_TYPE, 4);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                            activity.startActivity(intent);
                        }
                        SystemClock.sleep(50);
                    }
                }
            });
            pollThread.start();
        }
    }
}
