/*
 * Stand-in for the Facebook Audience Network SDK (not rebuilt here): only the members this app calls.
 * A load reports loaded on the main looper when the placement id is non-empty; show() reports
 * displayed; the ad views are plain views.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {
    public AdChoicesView(Context context, NativeAdBase ad, boolean expandable) {
        super(context);
    }

    /** The small "ad choices" mark, 16dp square, whatever room its parent offers. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(size, size);
    }
}
