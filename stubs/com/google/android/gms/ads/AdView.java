/*
 * Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView, a banner ViewGroup. No
 * request ever fills, so it never holds a banner; it lays its children out like a frame.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public final class AdView extends ViewGroup {

    public AdView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }
}
