/*
 * Colours the status bar from API 21 and tells MIUI and EMUI systems apart. Both floating-window
 * checks ask AppOpsManager through its hidden checkOp method by reflection. EMUI is recognised by
 * a Huawei manufacturer plus a non-empty ro.build.version.emui property, read through the hidden
 * SystemProperties class. Every reflective call returns false or null on any exception.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * 状态栏颜色与厂商 ROM 判断
 */
public class StatusBarUtils {
    /** AppOps op code of the MIUI and EMUI floating-window permission. */
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    public static void setStatusBarUpperAPI21(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // setStatusBarColor only shows when the window draws the system bar backgrounds, so
            // the flag is added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    public static boolean isMiui() {
        return DeviceInfo.isMiui();
    }

    public static boolean isMiuiPopupAllowed(Context context) {
        return checkOp(context, OP_SYSTEM_ALERT_WINDOW);
    }

    public static boolean isEMUI() {
        return checkIsHuaweiRom() && getSystemProperty("ro.build.version.emui") != null;
    }

    public static boolean checkIsHuaweiRom() {
        // Case is ignored, so "HUAWEI" and "Huawei" both match.
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("huawei");
    }

    public static boolean checkHuaWeiFloatWindowPermission(Context context) {
        return checkOp(context, OP_SYSTEM_ALERT_WINDOW);
    }

    private static boolean checkOp(Context context, int op) {
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
            // Asks about the uid Binder reports for the current call and this app's package; only
            // MODE_ALLOWED counts, so ignored, errored or default modes give false.
            return (Integer) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName())
                    == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return false;
        }
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            String value = (String) c.getMethod("get", String.class).invoke(null, key);
            // An unset property comes back as an empty string, which is mapped to null here.
            return value == null || value.isEmpty() ? null : value;
        } catch (Exception e) {
            return null;
        }
    }
}
