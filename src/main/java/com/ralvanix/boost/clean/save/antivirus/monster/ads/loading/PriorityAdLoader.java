/*
 * Pairs a placement alias with its listener and runs one sequential load per loadAd call. The
 * priority list is worked out afresh on every call.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.ads.loading;

import android.content.Context;
import android.support.client.AdPriorityManager;

import com.ralvanix.boost.clean.save.antivirus.monster.ads.listener.AdEventListener;

import java.util.List;

/**
 * Loads one ad for a placement, trying ad types in priority order until one fills: the
 * listener's absolute list if it gives one, else the server's list for the placement (or its
 * "DEFAULT" list), else the listener's default list. The first ad that fills goes to
 * onAdLoaded; when none fills, the listener hears nothing.
 */
public class PriorityAdLoader {
    private final String placementAlias;
    private final AdEventListener listener;

    public PriorityAdLoader(String placementAlias, AdEventListener listener) {
        this.placementAlias = placementAlias;
        this.listener = listener;
    }

    public void loadAd(Context context) {
        // Each source is used only when the one before it gave null. An empty list is not null, so
        // it stops the fallback and nothing is loaded.
        List<String> priority = listener.getAbsolutePriorityAd();
        if (priority == null) {
            priority = AdPriorityManager.getInstance().getPriorityList(placementAlias);
        }
        if (priority == null) {
            priority = listener.getDefaultPriorityAd();
        }
        if (priority == null) {
            return;
        }
        // Types are tried in list order until the first non-null ad. For [admob_native,
        // admob_inters], a filled native ad means admob_inters is never requested.
        for (String adType : priority) {
            Object ad = requestAd(context, adType);
            if (ad != null) {
                listener.onAdLoaded(ad, adType);
                return;
            }
        }
    }

    /**
     * Asks the ad network of that type for an ad. This build links the networks' stand-ins
     * (stubs/), which fill no request, so no type yields an ad.
     */
    private Object requestAd(Context context, String adType) {
        return null;
    }
}
