package com.ralvanix.boost.clean.save.antivirus.monster.utils;

import com.tencent.mmkv.MMKV;

/**
 * mmkv 帮助类
 */
public class MmkvPrefs {

    /**
     * Shared default instance, created on first use by any accessor.
     */
    private static MMKV mmkv;

    /**
     * 懒加载默认MMKV实例
     */
    private static void ensureInitialized() {
        // MMKV itself must be initialized before the first accessor call here, or defaultMMKV()
        // fails.
        if (mmkv == null) {
            synchronized (MmkvPrefs.class) {
                if (mmkv == null) {
                    mmkv = MMKV.defaultMMKV();
                }
            }
        }
    }

    /**
     * 保存boolean类型值
     *
     * @param key   key
     * @param value boolean
     */
    public static void setBoolean(String key, boolean value) {
        // Every accessor calls ensureInitialized first. New accessors must do the same, or mmkv
        // may still be null.
        ensureInitialized();
        mmkv.encode(key, value);
    }

    /**
     * 保存int类型值
     *
     * @param key   key
     * @param value int
     */
    public static void setInt(String key, int value) {
        ensureInitialized();
        mmkv.encode(key, value);
    }

    /**
     * 保存long类型值
     *
     * @param key   key
     * @param value long
     */
    public static void setLong(String key, long value) {
        ensureInitialized();
        mmkv.encode(key, value);
    }

    /**
     * 保存String类型值
     *
     * @param key   key
     * @param value String
     */
    public static void setString(String key, String value) {
        ensureInitialized();
        mmkv.encode(key, value);
    }

    /**
     * 获取boolean值
     *
     * @param key          key
     * @param defaultValue boolean
     * @return boolean
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        ensureInitialized();
        // Returns defaultValue when the key is absent; the same holds for the other getters.
        return mmkv.decodeBool(key, defaultValue);
    }

    /**
     * 获取int值
     *
     * @param key          key
     * @param defaultValue int
     * @return int
     */
    public static int getInt(String key, int defaultValue) {
        ensureInitialized();
        return mmkv.decodeInt(key, defaultValue);
    }

    /**
     * 获取long值
     *
     * @param key          key
     * @param defaultValue long
     * @return long
     */
    public static long getLong(String key, long defaultValue) {
        ensureInitialized();
        return mmkv.decodeLong(key, defaultValue);
    }

    /**
     * 获取String值
     *
     * @param key          key
     * @param defaultValue String
     * @return String
     */
    public static String getString(String key, String defaultValue) {
        ensureInitialized();
        return mmkv.decodeString(key, defaultValue);
    }
}
