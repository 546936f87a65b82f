/*
 * Gives the fixed type names that priority lists use, through static getters.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.ads.type;

/**
 * Names of the ad types in priority lists, as the server's lists name them too.
 */
public class AdTypeConfig {
    private static final String ADMOB_INTERS = "admob_inters";
    private static final String ADMOB_NATIVE = "admob_native";
    private static final String ADMOB_AUTO_BANNER = "admob_auto_banner";

    public static String getBaseAdmobIntersType() {
        return ADMOB_INTERS;
    }

    public static String getBaseAdmobNativeType() {
        return ADMOB_NATIVE;
    }

    public static String getBaseAdmobAutoBannerType() {
        return ADMOB_AUTO_BANNER;
    }
}
