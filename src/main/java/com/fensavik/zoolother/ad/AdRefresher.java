/*
 * Preloads every ad cache at most once per two-minute window, timed by a value kept in shared
 * preferences. Two switches from AdConfig gate two independent groups of loaders, and both groups
 * can run in the same call. All work uses BaseApplication.appContext, which must be set before
 * refresh is called.
 */
package com.fensavik.zoolother.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.fensavik.zoolother.base.BaseApplication;
import com.fensavik.zoolother.ads.AdmobInterstitialCache;
import com.fensavik.zoolother.ads.AdmobNativeCache;
import com.fensavik.zoolother.ads.AdxInterstitialCache;
import com.fensavik.zoolother.ads.BannerAdCache;
import com.fensavik.zoolother.ads.FacebookBannerCache;
import com.fensavik.zoolother.ads.InterstitialAdCache;
import com.fensavik.zoolother.ads.NativeAdCache;
import com.fensavik.zoolother.ads.NativeAdManager;

public class AdRefresher {

    public static void refresh() {
        // The new time is saved only when the call preloads, so the window runs from the last
        // preload.
        SharedPreferences sharedPreferences = BaseApplication.appContext.getSharedPreferences("load_interval", Context.MODE_PRIVATE);
        // Defaults to 0, so the first call ever always preloads, since the current time is far
        // past 120000 ms.
        Long lastLoadTime = sharedPreferences.getLong("load_interval_time", 0);

        // Preload only if the previous preload was more than two minutes ago
        if (Math.abs(System.currentTimeMillis() - lastLoadTime) > 120000) {
            // commit writes at once and happens before the loads, so the window is already set if
            // a loader throws.
            sharedPreferences.edit().putLong("load_interval_time", System.currentTimeMillis()).commit();

            // Comparing in this order means a null switch value gives false.
            if ("1".equals(AdConfig.getFacebookSwitch(BaseApplication.appContext))) {
                NativeAdManager.getInstance().preloadA(BaseApplication.appContext);
                NativeAdManager.getInstance().preloadB(BaseApplication.appContext);
                InterstitialAdCache.getInstance().loadInterstitial(BaseApplication.appContext);
                FacebookBannerCache.getInstance().cacheMatchBanner(BaseApplication.appContext);
                FacebookBannerCache.getInstance().cacheEcpmBanner(BaseApplication.appContext);
            }
            // This switch is checked on its own, so with both switches on, every loader in both
            // groups runs in one call.
            if ("1".equals(AdConfig.getAdxSwitch(BaseApplication.appContext))) {
                AdxInterstitialCache.getInstance().loadMatchAd(BaseApplication.appContext);
                AdxInterstitialCache.getInstance().loadEcpmAd(BaseApplication.appContext);
                NativeAdCache.getInstance().loadNormalAd(BaseApplication.appContext);
                NativeAdCache.getInstance().loadAdxAd(BaseApplication.appContext);
                BannerAdCache.getInstance().loadNormalBanner(BaseApplication.appContext);
                BannerAdCache.getInstance().loadAdxBanner(BaseApplication.appContext);
                AdmobInterstitialCache.getInstance().loadMatchAd(BaseApplication.appContext);
                AdmobInterstitialCache.getInstance().loadEcpmAd(BaseApplication.appContext);
                AdmobNativeCache.getInstance().cacheEcpmAd(BaseApplication.appContext);
                AdmobNativeCache.getInstance().cacheNormalAd(BaseApplication.appContext);

            }

        }


    }


}
