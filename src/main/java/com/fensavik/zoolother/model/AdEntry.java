package com.fensavik.zoolother.model;

import com.facebook.ads.NativeAd;

/**
 * A preloaded Facebook native ad with its load time and whether it was shown.
 */
public class AdEntry {
    private NativeAd nativeAd;
    private long loadTime;
    private boolean shown;

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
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
