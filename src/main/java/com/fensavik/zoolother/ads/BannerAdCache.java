/*
 * Keeps two queues of preloaded Google banner views, one filled from the ECPM ad unit and one from
 * the normal unit, and puts one of them into a caller's RelativeLayout on demand. Each load method
 * is throttled by its own static timestamp and capped by a configured cache size. It creates a
 * banner view, and only when the ad loads does it push a wrapper with the load time onto the front
 * of its list. showBanner first drops shown and stale entries and prefers the ECPM queue over the
 * normal one. It then moves the chosen view into the layout, removes it from the queue and records
 * the show time in shared preferences.
 */
package com.fensavik.zoolother.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.fensavik.zoolother.ad.AdConfig;
import com.fensavik.zoolother.ad.AppUtils;
import com.fensavik.zoolother.model.CachedBannerAd2;

import java.util.ArrayList;
import java.util.List;

public class BannerAdCache {

    /**
     * Created lazily by getInstance and held in a static field, so both queues live as long as the
     * class stays loaded.
     */
    private static BannerAdCache instance = null;
    /**
     * Both timestamps start at 0, so the first load call always passes the throttle: the current
     * time minus 0 is far more than 20 seconds.
     */
    private static Long lastLoadTime = 0L;
    private static Long lastAdxLoadTime = 0L;

    /**
     * Entries are inserted at index 0 on load, so index 0 is always the most recently loaded
     * banner and is the one showBanner picks.
     */
    private List<CachedBannerAd2> normalBanners = new ArrayList<>();
    private List<CachedBannerAd2> adxBanners = new ArrayList<>();

    /**
     * Set to the view last placed by showBanner; the context field is only stored there and not
     * read in this class.
     */
    private AdView currentAdView;
    private Context context;

    public static BannerAdCache getInstance() {
        if (instance == null) {
            instance = new BannerAdCache();
        }

        return instance;
    }

    // Keeps only banners loaded within the last 30 minutes.
    private List<CachedBannerAd2> filterExpired(List<CachedBannerAd2> list) {
        // A null or empty list is returned as the same object; otherwise a new list is built, so
        // callers must reassign the field.
        if (list != null && list.size() > 0) {
            List<CachedBannerAd2> result = new ArrayList<>();

            for (CachedBannerAd2 ad : list) {
                // Math.abs measures distance in either direction, so a load time ahead of the
                // clock is treated the same as one behind it.
                long interval = Math.abs(System.currentTimeMillis() - ad.getLoadTime());

                // The limit is 1,800,000 ms and is inclusive: a banner loaded 29 minutes ago is
                // kept, one loaded 31 minutes ago is dropped.
                if (interval <= 1000 * 60 * 30)
                    result.add(ad);
            }

            return result;
        }

        return list;
    }

    /**
     * Returns a new list holding only entries whose shown flag is false; null or empty input comes
     * back unchanged.
     */
    private List<CachedBannerAd2> filterUnshown(List<CachedBannerAd2> list) {
        if (list != null && list.size() > 0) {
            List<CachedBannerAd2> result = new ArrayList<>();

            for (CachedBannerAd2 ad : list) {
                if (!ad.isShown())
                    result.add(ad);
            }

            return result;
        }

        return list;
    }

    public void loadAdxBanner(final Context context) {
        // With a null or empty key nothing happens, and the throttle timestamp is left untouched.
        final String adxKey = AdConfig.getAdxBannerEcpmKey(context);

        if (!TextUtils.isEmpty(adxKey)) {
            long curTime = System.currentTimeMillis();
            // Skip loading again within 20 seconds of the last attempt.
            if (lastAdxLoadTime != null && Math.abs(curTime - lastAdxLoadTime) <= 20 * 1000) {
                Log.v("facebook_native_loadm", "60秒内不重复加载");
                return;
            }
            // The timestamp is set before the size check, so a call turned away because the cache
            // is full still starts a new 20-second window.
            BannerAdCache.lastAdxLoadTime = System.currentTimeMillis();

            // The cap is parsed from a config string, and non-numeric text throws
            // NumberFormatException. Example: with a cap of "2" and two entries already queued, no
            // request is made. The count includes entries not yet pruned for age.
            if (adxBanners.size() < Integer.valueOf(AdConfig.getAdxBannerEcpmCacheSize())) {
                final AdView adView = new AdView(context);

                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(adxKey);

                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // The wrapper is created only on a successful load, so a failed request
                        // leaves nothing in the queue.
                        CachedBannerAd2 cachedInter = new CachedBannerAd2();
                        cachedInter.setAdView(adView);
                        cachedInter.setShown(false);
                        cachedInter.setLoadTime(System.currentTimeMillis());

                        // The new banner goes to the front, and then the whole queue is pruned for
                        // age and shown state, which replaces the list object.
                        adxBanners.add(0, cachedInter);
                        adxBanners = filterExpired(adxBanners);
                        adxBanners = filterUnshown(adxBanners);
                        Log.v("load_ad_adx_banner_m", "success");
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        // A failure is only logged; no retry is scheduled here.
                        Log.v("ad_inter_adx_e", "缓存adx ecpm高的插屏广告失败：" + errorCode);
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }
                });

                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        }
    }

    public void showBanner(Context context, RelativeLayout relativeLayout) {
        Log.v("xq_banner", "list_banner_ad.size(): " + normalBanners.size());
        // Without a network connection the layout is left exactly as it was and no load is
        // started.
        if (AppUtils.isNetworkConnected(context)) {
            if (relativeLayout != null) {
                // Both queues are pruned before choosing, so an expired or already shown banner is
                // never placed.
                normalBanners = filterUnshown(normalBanners);
                adxBanners = filterUnshown(adxBanners);

                normalBanners = filterExpired(normalBanners);
                adxBanners = filterExpired(adxBanners);

                this.context = context;

                // The layout is hidden first and made visible only when a banner is found, so it
                // stays GONE when both queues are empty.
                relativeLayout.setVisibility(View.GONE);
                relativeLayout.setGravity(Gravity.CENTER_HORIZONTAL);

                if (adxBanners != null && adxBanners.size() > 0) {
                    relativeLayout.setVisibility(View.VISIBLE);
                    Log.v("xq_banner", "banner_ad show");
                    currentAdView = adxBanners.get(0).getAdView();
                    // An AdView can have only one parent. Clearing its old parent frees it for
                    // reuse, but it also removes any other children of that parent.
                    ViewGroup viewgroup = (ViewGroup) currentAdView.getParent();
                    if (viewgroup != null) {
                        viewgroup.removeAllViews();
                    }

                    relativeLayout.removeAllViews();
                    relativeLayout.addView(currentAdView);

                    // The entry is flagged as shown and then removed from the queue, so each
                    // cached banner is placed at most once.
                    adxBanners.get(0).setShown(true);
                    adxBanners.remove(0);
                    // The show time is stored in the "banner_ad" preferences under
                    // "show_banner_ad_time".
                    SharedPreferences sharedPreferences = context.getSharedPreferences("banner_ad", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putLong("show_banner_ad_time", System.currentTimeMillis());
                    editor.apply();
                } else if (normalBanners != null && normalBanners.size() > 0) {
                    relativeLayout.setVisibility(View.VISIBLE);
                    Log.v("xq_banner", "banner_ad show");
                    currentAdView = normalBanners.get(0).getAdView();

                    ViewGroup viewgroup = (ViewGroup) currentAdView.getParent();
                    if (viewgroup != null) {
                        viewgroup.removeAllViews();
                    }

                    relativeLayout.removeAllViews();
                    relativeLayout.addView(currentAdView);
                    // This replaces the listener set during loading, so the wrapper-creating
                    // onAdLoaded no longer runs for this view.
                    currentAdView.setAdListener(new AdListener() {
                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                        }

                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                        }
                    });
                    normalBanners.get(0).setShown(true);
                    normalBanners.remove(0);
                    SharedPreferences sharedPreferences = context.getSharedPreferences("banner_ad", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putLong("show_banner_ad_time", System.currentTimeMillis());
                    editor.apply();
                } else {
                    // When both queues are empty, only an ECPM load is started, still subject to
                    // its throttle. The normal queue is not refilled here, and nothing is shown
                    // until a later call.
                    loadAdxBanner(context);
                }
            }
        }
    }

    /**
     * Mirrors loadAdxBanner, but uses the normal key, the lastLoadTime throttle, the normal cache
     * size and the normalBanners queue.
     */
    public void loadNormalBanner(final Context context) {
        final String commonKey = AdConfig.getAdxBannerNormalKey(context);

        if (!TextUtils.isEmpty(commonKey)) {
            long curTime = System.currentTimeMillis();
            // Skip loading again within 20 seconds of the last attempt.
            if (lastLoadTime != null && Math.abs(curTime - lastLoadTime) <= 20 * 1000) {
                Log.v("facebook_native_loadm", "60秒内不重复加载");
                return;
            }
            BannerAdCache.lastLoadTime = System.currentTimeMillis();

            if (normalBanners.size() < Integer.valueOf(AdConfig.getAdxBannerNormalCacheSize())) {
                final AdView adView = new AdView(context);

                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(commonKey);

                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.v("xq_banner", "onAdLoaded");
                        CachedBannerAd2 cachedInter = new CachedBannerAd2();
                        cachedInter.setAdView(adView);
                        cachedInter.setShown(false);
                        cachedInter.setLoadTime(System.currentTimeMillis());

                        // Same front insertion and pruning as the ECPM path, so normalBanners also
                        // stays newest-first.
                        normalBanners.add(0, cachedInter);
                        normalBanners = filterExpired(normalBanners);
                        normalBanners = filterUnshown(normalBanners);
                        Log.v("load_ad_adx_banner_e", "success");
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        Log.v("ad_banner_adx_m", "缓存adx 点击率高的插屏广告失败：" + errorCode);
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }
                });
                AdRequest adRequest = new AdRequest.Builder().build();

                adView.loadAd(adRequest);
            }
        }
    }
}
