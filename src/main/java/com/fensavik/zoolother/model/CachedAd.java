/*
 * Holds one preloaded AdMob interstitial for a cache: the ad, the time it was loaded and a shown
 * flag, all set through setters that check nothing.
 */
package com.fensavik.zoolother.model;

import com.google.android.gms.ads.InterstitialAd;

/**
 * A preloaded interstitial with its load time and whether it was shown.
 */
public class CachedAd {
    private InterstitialAd ad;
    /**
     * 0 until set; the unit is whatever the caller stores.
     */
    private long loadTime;
    /**
     * False until set, so a new entry counts as not shown.
     */
    private boolean shown;

    public InterstitialAd getAd() {
        return ad;
    }

    public void setAd(InterstitialAd ad) {
        this.ad = ad;
    }

    public long getLoadTime() {
        return loadTime;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }
}
