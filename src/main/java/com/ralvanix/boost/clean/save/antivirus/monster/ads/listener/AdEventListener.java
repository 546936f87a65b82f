/*
 * Callback contract between an ad loader and its caller. Subclasses must supply the default
 * priority list and the loaded-ad handler, and may override the rest.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.ads.listener;

import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;

import java.util.List;

/**
 * What a PriorityAdLoader asks of its caller (the ad types to try, where a banner goes) and the
 * events it reports back. The default callbacks do nothing.
 */
public abstract class AdEventListener {

    /**
     * Ad types to try, best first, when neither an absolute list nor a server list exists.
     */
    public abstract List<String> getDefaultPriorityAd();

    /**
     * Ad types that override the server's list for this load; null leaves the server's list in
     * charge.
     */
    public List<String> getAbsolutePriorityAd() {
        return null;
    }

    /**
     * ad is the network's own object, typed Object so one callback serves every network; adType
     * tells which cast applies.
     */
    public abstract void onAdLoaded(Object ad, String adType);

    public void onAdClose(String adType) {
    }

    public void onAdClick(String adType, String placement) {
    }

    /**
     * The container a banner is shown in; null when the caller places ads itself.
     */
    public FrameLayout getAdContainer() {
        return null;
    }

    public AdSize getAdmobBannerSize() {
        // Admob banners default to the medium rectangle unless a subclass overrides this.
        return AdSize.MEDIUM_RECTANGLE;
    }
}
