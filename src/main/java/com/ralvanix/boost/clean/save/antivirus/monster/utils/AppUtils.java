/*
 * Static helpers around the package manager. They list user-installed apps, build the package sets
 * that boost and power features leave out, resolve the default launcher, open the system
 * app-details screen, and look up icons, labels and install state. getPowerBoostNoShowList builds
 * on getNoShowList, which combines the IgnoreListManager lists, the default launcher and the input
 * methods. Most lookups swallow failures and return a fallback such as null, false, the package
 * name or the default icon.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.ralvanix.boost.clean.save.antivirus.monster.ApplicationEX;
import com.ralvanix.boost.clean.save.antivirus.monster.save.battery.IgnoreListManager;
import com.ralvanix.boost.clean.save.antivirus.monster.save.model.SortableItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppUtils {

    /**
     * Despite the name, lists every installed package except system apps, updated system apps and
     * stopped apps. Only the package name goes into title. The list is created before anything can
     * throw, so the result is never null, though on error it may be partial.
     */
    public static List<SortableItem> getAllRunningList(Context context) {
        List<SortableItem> appList = null;
        try {
            appList = new ArrayList<SortableItem>();
            List<PackageInfo> packages = context.getPackageManager()
                    .getInstalledPackages(0); // 获取所有已安装程序的包信息
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i); // 安装包信息
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                        || (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
                        || (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_STOPPED) != 0)
                    // 判断是否系统应用或已停止的应用
                    continue; // 过滤掉系统应用及已停止的应用
                SortableItem runningPkg =new SortableItem();
                runningPkg.title = packageInfo.packageName;
                appList.add(runningPkg);
            }
        } catch (Exception e) {
        }
        return appList;
    }

    /*
     * 充电省电白名单
     */
    private static final HashSet<String> browserPackages = new HashSet<String>()
    {
        // Double-brace initialisation makes an anonymous HashSet subclass, so it carries its own
        // serialVersionUID; the instance block adds the four packages.
        private static final long serialVersionUID = 1L;
        {
            add("com.facebook.katana");
            add("com.android.chrome");
            add("com.chrome.beta");
            add("com.chrome.dev");
        }
    };

    public static Set<String> getPowerBoostNoShowList(
            Context context) {
        // getNoShowList builds a fresh set on every call, so adding the browser packages here does
        // not change sets other callers hold.
        Set<String> pkgs = AppUtils.getNoShowList(context);
        pkgs.addAll(browserPackages);
        return pkgs;
    }

    public static Set<String> getNoShowList(Context context) {

        Set<String> pkgs = new HashSet<String>();
        pkgs.addAll(IgnoreListManager.getIgnore_NoShow_Pkg());
        pkgs.addAll(IgnoreListManager.getMustIgnoreSysPkg());
        String launcherPkg = getLauncherPackageName(context);
        // Left out when no default launcher is set, in which case getLauncherPackageName returns
        // null.
        if (launcherPkg != null)
            pkgs.add(launcherPkg);
        // A failure here is swallowed and the set keeps the ignore lists and launcher; a failure
        // partway through keeps the input methods added so far.
        try {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            List<InputMethodInfo> inputMethodList = imm
                    .getInputMethodList();
            if (inputMethodList != null) {
                for (int i = 0; i < inputMethodList.size(); i++) {
                    pkgs.add(inputMethodList.get(i).getPackageName());
                }
            }
        }catch (Exception e){}

        return pkgs;
    }

    public static String getLauncherPackageName(Context context) {
        if(context == null)
            return null;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // With several launchers and no default, the home intent resolves to the system chooser,
        // whose package is "android", which is why that value counts as no launcher below.
        ResolveInfo res = context.getPackageManager().resolveActivity(intent,
                0);
        if(res != null) {
            if(null == res.activityInfo) {
                return null;
            }
            if(res.activityInfo.packageName.equals("android")) {
//          No default selected. Ignore
                return null;
            } else {
                return res.activityInfo.packageName;
            }
        }
        return null;
    }

    public static Set<String> getBoostIgnoreWhiteList(Context context) {
        // Copied into a new set, so callers can change it without touching IgnoreListManager's
        // list.
        return new HashSet<String>(IgnoreListManager.getInstance(
                context).getWhiteList());
    }

    /***
     * 打开指定应用的系统详情页
     * @param activity
     */
    public static void forceStopApp(Activity activity, String pkg) {
        Intent intent = new Intent();
        // Single-top and no animation, together with overridePendingTransition(0,0) after the
        // start, open the details screen without a transition; request code 1024 comes back to the
        // calling activity's onActivityResult.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", pkg,
                    null));
        }
        activity.startActivityForResult(intent,1024);
        activity.overridePendingTransition(0,0);
    }


    /**
     * 系统管理activity
     * @param activity
     */
    public static void openAppInfo(Activity activity){
        Intent intent = new Intent();
        // NEW_TASK starts the settings screen in its own task; the target is this app's own
        // details page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(),
                null));
        activity.startActivity(intent);
    }

    /**
     * Synchronized on the AppUtils class, and it is the only synchronized method here. An unknown
     * package leaves info null, the icon call then gets null, and any exception from it yields the
     * platform default app icon.
     */
    public synchronized static Drawable getDrawable(Context context, String pkg) {
        try {
            ApplicationInfo info = null;
            PackageManager packageManager = null;
            try {
                packageManager = context.getApplicationContext().getPackageManager();
                info = packageManager.getApplicationInfo(pkg, 0);
            } catch (PackageManager.NameNotFoundException e) {
                info = null;
            }
            return packageManager.getApplicationIcon(info);
        }catch (Exception e){
            return context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
        }
    }

    public static boolean isInstalled(String packageName) {
        if (packageName == null)
            return false;
        try {
            // Uses the application singleton, so no Context is needed; an unknown package throws
            // NameNotFoundException and ends in false.
            PackageInfo info = ApplicationEX.getInstance().getPackageManager().getPackageInfo(packageName,
                    0);
            return info != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getAppNameByPkgName(Context context,String pkgName){
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        try {
            // Only NameNotFoundException falls back to returning the package name itself.
            ai = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            // Exceptions other than NameNotFoundException reach the caller; in MainService's scan
            // such an exception ends the loop.
            return pm.getApplicationLabel(ai).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return pkgName;
        }
    }

    /**
     * Public and mutable, built by double-brace initialisation, so a change made by any caller is
     * seen by all.
     */
    public static final HashSet<String> vpnPackages = new HashSet<String>(){
        private static final long serialVersionUID = 1L;
        {
            add("com.github.shadowsocks");
            add("com.astrill.astrillvpn");
            add("com.jrzheng.supervpnfree");
            add("net.openvpn.openvpn");
            add("com.easyovpn.easyovpn");
            add("org.hola");
            add("hotspotshield.android.vpn");
            add("com.freevpnintouch");
            add("com.aed.droidvpn");
            add("com.avast.android.vpn");
            add("free.vpn.unblock.proxy.vpnmaster");
            add("com.android.vending");
            add("com.google.android.instantapps.supervisor");
        }
    };
}
