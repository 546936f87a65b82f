/*
 * Asks the home screen to add a launcher icon by broadcasting the legacy INSTALL_SHORTCUT action.
 * addShortcut creates the launch intent for TTSplashActivityH, and buildShortcutIntent wraps it
 * with the icon, the label and a no-duplicate flag. Exceptions are printed and otherwise ignored.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.utils;

import android.content.Context;
import android.content.Intent;

import com.ralvanix.boost.clean.save.antivirus.monster.main.TTSplashActivityH;

public class ShortcutUtils {
    public static void addShortcut(Context context, int iconResId, String shortcutName, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName(context, TTSplashActivityH.class.getName());
            // The shortcut opens the splash activity without a transition animation.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            Intent addShortcutIntent = buildShortcutIntent(context, intent, iconResId, shortcutName);
            context.sendBroadcast(addShortcutIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Intent buildShortcutIntent(Context context, Intent intent, int iconResId, String shortcutName) {
        // fromContext records the icon by the context's package name and iconResId, so the
        // resource must belong to that package.
        Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 获取快捷键的图标
        Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(context, iconResId);
        // 添加参数
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        addShortcutIntent.putExtra("duplicate", false); // 是否允许重复创建
        // 快捷名称
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
        addShortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        return addShortcutIntent;
    }

}
