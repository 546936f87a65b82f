/*
 * Forwards static get and set calls to the PrefsManager singleton, using the application context
 * stored by setContext.
 */
package android.support.sdk.core.prefs;

import android.content.Context;
import android.support.sdk.core.data.PrefsManager;

/**
 * Static access to the SDK store (the same one PrefsManager holds) once setContext has been
 * called.
 */
public class Prefs {
    /**
     * Must be set before any other call. If PrefsManager has not been created yet, a null context
     * makes the first call throw NullPointerException.
     */
    private static Context context;

    public static void setContext(Context c) {
        context = c.getApplicationContext();
    }

    public static String getString(String key, String defaultValue) {
        return PrefsManager.getManager(context).getString(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return PrefsManager.getManager(context).getLong(key, defaultValue);
    }

    public static void setString(String key, String value) {
        PrefsManager.getManager(context).put(key, value);
    }

    public static void setLong(String key, long value) {
        PrefsManager.getManager(context).put(key, value);
    }

    public static void setBoolean(String key, boolean value) {
        PrefsManager.getManager(context).put(key, value);
    }
}
