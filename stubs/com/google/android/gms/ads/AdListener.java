/*
 * Stand-in for the Google Mobile Ads SDK (not rebuilt here): only the members this app calls. A load
 * reports loaded on the main looper when the unit id is non-empty; show() reports opened.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
