/*
 * Stand-in for the Google Mobile Ads SDK (not rebuilt here): only the members this app calls. A load
 * reports loaded on the main looper when the unit id is non-empty; show() reports opened.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public final class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
