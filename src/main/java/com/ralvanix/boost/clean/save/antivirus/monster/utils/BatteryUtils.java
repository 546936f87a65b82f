/*
 * Builds the hidden PowerProfile class through reflection with the given Context and returns its
 * getBatteryCapacity; any failure, such as a missing class or method, returns 0.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.utils;

import android.content.Context;

/**
 * 电池容量 (mAh)，取自系统 PowerProfile
 */
public class BatteryUtils {
    public static double getBatteryCapacity(Context context) {
        try {
            Class<?> c = Class.forName("com.android.internal.os.PowerProfile");
            Object profile = c.getConstructor(Context.class).newInstance(context);
            return (Double) c.getMethod("getBatteryCapacity").invoke(profile);
        } catch (Exception e) {
            return 0;
        }
    }
}
