/*
 * Stand-in for Google Mobile Ads' com.google.android.gms.ads.MobileAds (the SDK is not served on
 * Maven Central and needs Play services). It records the application id; ads never fill.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static String applicationId;

    public static void initialize(Context context, String appId) {
        applicationId = appId;
    }
}
