/*
 * Binds two native ad formats into layouts that are already inflated. Google's UnifiedNativeAd
 * goes into a UnifiedNativeAdView, and the Facebook NativeAd into a view group inside a
 * NativeAdLayout. Both fill three text views from the ad. The Google path leaves click handling to
 * setNativeAd; the Facebook path uses registerViewForInteraction with a list chosen by the
 * server's click type.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.ads.loading;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.clean.junk.cleaner.fast.master.R;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ralvanix.boost.clean.save.antivirus.monster.app.config.AdConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills an inflated native-ad layout with an ad's texts and registers the views that take its
 * clicks.
 */
public class NativeAdBinder {

    /**
     * The layout holds TextViews ad_headline, ad_body and ad_call_to_action.
     */
    public void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // The asset views are registered on the view before setNativeAd, so the ad knows which
        // view shows which asset.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        adView.setNativeAd(nativeAd);
    }

    /**
     * The layout holds TextViews native_ad_title, native_ad_body and native_ad_call_to_action.
     * The server's click area for the placement decides what is clickable: 0 is the call to
     * action alone, any other value the title and body as well.
     */
    public void populateFbBigImage(NativeAd nativeAd, NativeAdLayout adLayout, ViewGroup adView, String placement) {
        TextView titleView = adView.findViewById(R.id.native_ad_title);
        TextView bodyView = adView.findViewById(R.id.native_ad_body);
        TextView callToActionView = adView.findViewById(R.id.native_ad_call_to_action);
        titleView.setText(nativeAd.getAdvertiserName());
        bodyView.setText(nativeAd.getAdBodyText());
        callToActionView.setText(nativeAd.getAdCallToAction());

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(callToActionView);
        // AdConfig is read on each bind, so a changed click type applies to the next ad bound.
        if (AdConfig.getInstance().getFbNativeClickType(placement) != 0) {
            clickableViews.add(titleView);
            clickableViews.add(bodyView);
        }
        nativeAd.registerViewForInteraction(adLayout, clickableViews);
    }
}
