/*
 * Converts dp to pixels with a density cached in a static field, which stays 1 until resetDensity
 * copies it, and the screen height, from the display metrics.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕密度与尺寸换算
 */
public class DensityUtils {
    public static float density = 1f;
    public static int screenHeight;

    public static void resetDensity(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        screenHeight = metrics.heightPixels;
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5, plus 0.5 is
        // 5.0, cast to 5.
        return (int) (dp * density + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier gives 0 when the platform has no such dimen, and the height is then 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
