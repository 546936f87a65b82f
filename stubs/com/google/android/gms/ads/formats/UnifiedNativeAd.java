/*
 * Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.UnifiedNativeAd. Only a
 * filled request yields one, and no request fills here, so nothing extends this class.
 */
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();
}
