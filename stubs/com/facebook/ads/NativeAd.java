/*
 * Stand-in for Facebook Audience Network's com.facebook.ads.NativeAd. No request ever fills, so
 * its texts stay null and there is nothing to register clicks for.
 */
package com.facebook.ads;

import android.view.View;

import java.util.List;

public class NativeAd {
    private String advertiserName;
    private String adBodyText;
    private String adCallToAction;
    private String adSocialContext;

    public String getAdvertiserName() {
        return advertiserName;
    }

    public String getAdBodyText() {
        return adBodyText;
    }

    public String getAdCallToAction() {
        return adCallToAction;
    }

    public String getAdSocialContext() {
        return adSocialContext;
    }

    /**
     * Empty body, so the views get no click or impression handling, unlike the real method.
     */
    public void registerViewForInteraction(View view, List<View> clickViews) {
    }
}
