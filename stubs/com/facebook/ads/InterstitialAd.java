/*
 * Stand-in for Facebook Audience Network's com.facebook.ads.InterstitialAd. No request ever
 * fills, so show() finds no ad and returns false, as the real one does for an unloaded ad.
 */
package com.facebook.ads;

public class InterstitialAd {
    public boolean show() {
        // Always false; the real show() displays a loaded ad and returns true.
        return false;
    }
}
