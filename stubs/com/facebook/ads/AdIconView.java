/*
 * Stand-in for the Facebook Audience Network SDK (not rebuilt here): only the members this app calls.
 * A load reports loaded on the main looper when the placement id is non-empty; show() reports
 * displayed; the ad views are plain views.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdIconView extends View {
    public AdIconView(Context context) {
        super(context);
    }

    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
