/*
 * Stand-in for Facebook Audience Network's com.facebook.ads.NativeAd. No request ever fills, so
 * its texts stay null; registerViewForInteraction remembers the views that take the ad's clicks.
 */
package com.facebook.ads;

import android.view.View;

import java.util.List;

public class NativeAd {
    private String advertiserName;
    private String adBodyText;
    private String adCallToAction;
    private String adSocialContext;
    private View adView;
    private List<View> clickableViews;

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

    public void registerViewForInteraction(View view, List<View> clickViews) {
        adView = view;
        clickableViews = clickViews;
    }
}
