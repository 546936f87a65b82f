/*
 * Stand-in for Google Mobile Ads' com.google.android.gms.ads.InterstitialAd. No request ever
 * fills, so no instance ever holds an ad to show.
 */
package com.google.android.gms.ads;

public final class InterstitialAd {

    /**
     * Shows the loaded ad. Nothing loads here, so nothing is shown.
     */
    public void show() {
    }
}
