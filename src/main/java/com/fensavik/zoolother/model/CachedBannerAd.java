package com.fensavik.zoolother.model;

import com.facebook.ads.NativeBannerAd;

/**
 * A preloaded Facebook native banner with its load time and whether it was used.
 */
public class CachedBannerAd {
    private NativeBannerAd ad;
    private Long loadTime;
    private boolean used;

    public NativeBannerAd getAd() {
        return ad;
    }

    public void setAd(NativeBannerAd ad) {
        this.ad = ad;
    }

    public Long getLoadTime() {
        return loadTime;
    }

    public void setLoadTime(Long loadTime) {
        this.loadTime = loadTime;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }
}
