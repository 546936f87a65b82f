/*
 * Names the shared preferences file that DbVersionUtils reads the stored rule database version
 * from.
 */
package com.zenderex.util;

public class PrefsConfig
{

    public static String preferencesName = "com.quick.powermanager_preferences";

}
