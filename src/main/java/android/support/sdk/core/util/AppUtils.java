/*
 * Two package-level checks: whether the current process is the app's main process, and whether a
 * given package is installed.
 */
package android.support.sdk.core.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class AppUtils {

    /**
     * True when this process is the app's main process, the one named after the package.
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses may return null. Then, as when no entry matches this pid, the
        // result is false.
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    // A process with any other name, such as package:suffix, gives false.
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        return false;
    }

    /**
     * True when the package is installed on the device.
     */
    public static boolean isInstallApp(Context context, String packageName) {
        try {
            // getPackageInfo throws for a missing package; every exception is read as not
            // installed.
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
