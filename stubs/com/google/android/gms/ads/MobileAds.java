/*
 * Stand-in for Google Mobile Ads' com.google.android.gms.ads.MobileAds (the SDK is not served on
 * Maven Central and needs Play services). Nothing is initialised; ads never fill.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
