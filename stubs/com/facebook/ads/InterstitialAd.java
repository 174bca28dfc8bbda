/*
 * Stand-in for the Facebook Audience Network SDK (not rebuilt here): only the members this app calls.
 * A load reports loaded on the main looper when the placement id is non-empty; show() reports
 * displayed; the ad views are plain views.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdListener.Loader.load(this, placementId, listener, new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        });
    }

    /** An interstitial shows once: it reports displayed and is no longer loaded. */
    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        if (listener != null) listener.onInterstitialDisplayed(this);
        return true;
    }
}
