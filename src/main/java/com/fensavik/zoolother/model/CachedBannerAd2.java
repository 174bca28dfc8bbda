package com.fensavik.zoolother.model;

import com.google.android.gms.ads.AdView;

/**
 * A preloaded banner view with its load time and whether it was shown.
 */
public class CachedBannerAd2 {
    private AdView adView;
    private long loadTime;
    private boolean shown;

    public AdView getAdView() {
        return adView;
    }

    public void setAdView(AdView adView) {
        this.adView = adView;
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
