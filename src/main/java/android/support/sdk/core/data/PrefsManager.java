/*
 * Wraps one private SharedPreferences file, sdk_core_prefs, in a lazily created process-wide
 * singleton, so all callers share one instance. Getters return the given default when a key is
 * absent. Each put opens its own editor and applies asynchronously, so several puts are separate
 * commits.
 */
package android.support.sdk.core.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's one key-value store. Every SDK class reads and writes its keys through this class, so
 * a key written by one part is read by the others. Prefs keeps its keys in the same file.
 */
public class PrefsManager {
    static final String FILE_NAME = "sdk_core_prefs";

    /**
     * volatile lets the double-checked locking in getManager publish a fully built instance to
     * other threads.
     */
    private static volatile PrefsManager instance;
    private final SharedPreferences preferences;

    private PrefsManager(Context context) {
        // The application context is kept, so the singleton holds no Activity. Only the context
        // passed to the very first getManager call is ever used.
        preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static PrefsManager getManager(Context context) {
        if (instance == null) {
            synchronized (PrefsManager.class) {
                if (instance == null) {
                    instance = new PrefsManager(context);
                }
            }
        }
        return instance;
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void put(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
