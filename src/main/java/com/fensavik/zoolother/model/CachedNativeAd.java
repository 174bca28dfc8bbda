package com.fensavik.zoolother.model;

import com.google.android.gms.ads.NativeExpressAdView;

/**
 * A preloaded native express view with its load time. One flag marks it shown; the AdMob cache
 * calls it used.
 */
public class CachedNativeAd {
    private NativeExpressAdView adView;
    private Long loadTime;
    private boolean shown;

    public NativeExpressAdView getAdView() {
        return adView;
    }

    public void setAdView(NativeExpressAdView adView) {
        this.adView = adView;
    }

    public Long getLoadTime() {
        return loadTime;
    }

    public void setLoadTime(Long loadTime) {
        this.loadTime = loadTime;
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public boolean isUsed() {
        return shown;
    }

    public void setUsed(boolean used) {
        this.shown = used;
    }
}
