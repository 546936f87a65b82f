/*
 * Looks up an app's icon through PackageManager and reports it to the callback before returning.
 * The Bitmap is either taken straight from a BitmapDrawable or drawn into a new bitmap at the
 * drawable's intrinsic size.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.icon;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 按包名取应用图标；同步回调，调用方在回调里直接使用图标
 */
public class PackageIconLoader {
    public static void getBitmapOfPkgName(Context context, String pkg, IconLoadCallback callback) {
        Drawable drawable;
        try {
            drawable = context.getPackageManager().getApplicationIcon(pkg);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            callback.onLoadError();
            return;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            callback.onLoadSuccess(((BitmapDrawable) drawable).getBitmap());
            return;
        }
        // At least 1 px each way, because a drawable with no size reports -1 and createBitmap
        // rejects sizes below 1.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        callback.onLoadSuccess(bitmap);
    }
}
