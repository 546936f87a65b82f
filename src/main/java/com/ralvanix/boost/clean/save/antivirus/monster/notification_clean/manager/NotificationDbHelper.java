/*
 * Wraps the greenDAO notification DAO from the application's DAO session behind a lazily created
 * singleton that also keeps a context. The context is used to check whether any of this app's
 * components is an enabled notification listener, to turn package names into app labels, and to
 * broadcast each deletion made through the DAO to receivers in this app's own package.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.ralvanix.boost.clean.save.antivirus.monster.ApplicationEX;
import com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.model.NotificationItem;
import com.cyvolia.app.greendao.NotificationItemDao;

public class NotificationDbHelper {

    private static NotificationDbHelper instance;

    private NotificationItemDao dao;
    private Context context;

    private NotificationDbHelper(Context context) {
        this.context = context;
        this.dao = ApplicationEX.getInstance().getDaoSession().getNotificationItemDao();
    }

    /**
     * The context passed on the first call is kept for the life of the process; contexts passed on
     * later calls are ignored.
     */
    public static NotificationDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationDbHelper.class) {
                if (instance == null) {
                    instance = new NotificationDbHelper(context);
                }
            }
        }
        return instance;
    }

    public boolean isOpenedNotification() {
        String pkgName = context.getPackageName();
        final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
        // The secure setting is a colon-separated list of flattened component names such as
        // pkg/cls:pkg2/cls2; a null or empty value means no listener is enabled and yields false.
        final String flat = Settings.Secure.getString(context.getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    // Only the package is compared, so any enabled listener class of this app
                    // counts; entries that fail to parse give null and are skipped.
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public String getAppNameByPkgName(String pkgName) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            return pm.getApplicationLabel(ai).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // An uninstalled or unknown package falls back to its own package name as the label.
            return pkgName;
        }
    }

    public void deleteAllNotification() {
        dao.deleteAll();
        Intent intent = new Intent("com.clean.junk.cleaner.fast.master.ACTION_DELETE_ALL_NOTIFICATION");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public void deleteNotification(NotificationItem notification) {
        dao.delete(notification);
        Intent intent = new Intent();
        intent.setAction("com.clean.junk.cleaner.fast.master.ACTION_DELETE_NOTIFICATION");
        intent.setPackage(context.getPackageName());
        intent.putExtra("delete_notification", notification);
        context.sendBroadcast(intent);
    }
}
