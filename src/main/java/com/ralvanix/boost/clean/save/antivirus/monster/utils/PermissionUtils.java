/*
 * Checks and requests runtime permissions and decides whether the app may draw overlay windows.
 * From API 23 the overlay answer comes from Settings.canDrawOverlays. Below that it is delegated
 * to the StatusBarUtils ROM checks and defaults to true when none of them match.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    public static boolean isFloatAllow(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return floatForLowVersion(context);

    }

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity, String permission, int requestCode) {
        // The result comes back through the activity's onRequestPermissionsResult with this
        // requestCode.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    public static boolean floatForLowVersion(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return allowAlertWindowPermissionLowVersion(context);
        }
        return true;
    }

    public static boolean allowAlertWindowPermissionLowVersion(Context context) {
        // The order matters: when the first ROM check matches, its popup setting decides.
        // Otherwise the other two checks are consulted, and true is returned when both are false.
        if (StatusBarUtils.isMiui()) {
            // 小米单独处理，不管是什么版本，必须开启了才能使用，检查版本无用
            return StatusBarUtils.isMiuiPopupAllowed(context);
        }
        //华为单独处理，不管是什么版本，必须开启了才能使用，检查版本无用;
        if (!StatusBarUtils.isEMUI() && !StatusBarUtils.checkIsHuaweiRom()) {
            return true;
        } else {
            return StatusBarUtils.checkHuaWeiFloatWindowPermission(context);
        }
    }
}
