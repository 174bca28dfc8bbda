/*
 * Keeps two caches of AdMob native express ad views and puts one cached view into a caller's
 * layout. One cache is loaded from the ecpm unit id and the other from the normal unit id.
 * cacheEcpmAd and cacheNormalAd each start one load, at most once per 20 seconds per list, and
 * only while that list is below its configured limit. The load callback pushes the loaded view
 * onto the front of its list and drops stale or used entries. showAd takes a view from the normal
 * list first, then the ecpm list. When both are empty it starts fresh loads and passes the layout
 * to AdManager's next configured source.
 */
package com.fensavik.zoolother.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.fensavik.zoolother.ResourceIds;
import com.fensavik.zoolother.ad.AdConfig;
import com.fensavik.zoolother.ad.AdManager;
import com.fensavik.zoolother.ad.AppUtils;
import com.fensavik.zoolother.model.CachedNativeAd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Callers reach it through getInstance. The lists are public fields, but they are replaced by new
 * list objects whenever they are filtered, so a reference taken earlier can go stale.
 */
public class AdmobNativeCache {
    private static AdmobNativeCache instance = null;
    /**
     * Start time in epoch milliseconds of the last load attempt for each kind. These are static,
     * and the initial 0 lets the first call pass the 20-second check.
     */
    private static Long lastNormalLoadTime = 0L;
    private static Long lastEcpmLoadTime = 0L;
    /**
     * Each of these holds the view of the latest load started for its kind.
     */
    NativeExpressAdView normalAdView;
    NativeExpressAdView ecpmAdView;
    /**
     * The newest loaded ad sits at index 0, because onAdLoaded inserts there; showAd also takes
     * index 0, so the newest ad is shown first.
     */
    public List<CachedNativeAd> ecpmAds = new ArrayList<>();
    public List<CachedNativeAd> normalAds = new ArrayList<>();
    private VideoController normalVideoController;
    private VideoController ecpmVideoController;
    /**
     * The last view handed to a layout from each list; the matching list entry is removed when it
     * is shown.
     */
    private NativeExpressAdView normalShownView;
    private NativeExpressAdView ecpmShownView;

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static AdmobNativeCache getInstance() {
        if (instance == null)
            instance = new AdmobNativeCache();
        return instance;
    }

    // Keeps only ads loaded within the last 30 minutes.
    private List<CachedNativeAd> filterExpired(List<CachedNativeAd> ads) {
        // A null or empty list is returned as it is; otherwise a new list is returned, so callers
        // must store the result. Example: an ad loaded 31 minutes ago is 1,860,000 ms old, which
        // is over 1,800,000, so it is dropped. Math.abs also keeps entries stamped up to 30
        // minutes in the future.
        if (ads != null && ads.size() > 0) {
            List<CachedNativeAd> fresh = new ArrayList<>();
            Iterator<CachedNativeAd> iterator = ads.iterator();

            while (iterator.hasNext()) {
                CachedNativeAd cache = iterator.next();
                if (Math.abs(System.currentTimeMillis() - cache.getLoadTime()) <= 1800000L)
                    fresh.add(cache);
            }
            ads = fresh;
        }
        return ads;
    }

    /**
     * Keeps the entries whose used flag is false, in their original order. As in filterExpired,
     * null or empty input comes back unchanged and any other input comes back as a new list.
     */
    private List<CachedNativeAd> filterUnused(List<CachedNativeAd> ads) {
        if (ads != null && ads.size() > 0) {
            List<CachedNativeAd> unused = new ArrayList<>();
            Iterator<CachedNativeAd> iterator = ads.iterator();

            while (iterator.hasNext()) {
                CachedNativeAd cache = iterator.next();
                if (!cache.isUsed())
                    unused.add(cache);
            }
            ads = unused;
        }
        return ads;
    }

    /**
     * Starts one asynchronous load of an ecpm native ad. The result arrives later through the
     * AdListener, so ecpmAds has not changed yet when this method returns.
     */
    public void cacheEcpmAd(Context ctx) {
        Log.v("admob_native_loadm", "开始缓存admob的native ecpm");
        String key = AdConfig.getAdmobNativeEcpmId(ctx);
        // With no configured unit id nothing is loaded, and the throttle stamp is left untouched.
        if (TextUtils.isEmpty(key))
            Log.v("admob_native_loadm", "key");
        else {
            long time = System.currentTimeMillis();
            // Skip if a load was started within the last 20 seconds.
            if (lastEcpmLoadTime == null || Math.abs(time - lastEcpmLoadTime) > 20000L) {
                // The stamp is set before the cache-size check, so a call that finds the list full
                // still blocks further ecpm loads for 20 seconds.
                lastEcpmLoadTime = Long.valueOf(System.currentTimeMillis());
                // Loads only while the list holds fewer entries than the configured limit; with a
                // limit of 0 no load starts.
                if (ecpmAds.size() < Integer.valueOf(AdConfig.getAdmobNativeEcpmCacheLimit())) {
                    Log.v("admob_native_loadm", "111");
                    // The field is replaced on every load. onAdLoaded below stores the view of
                    // this load.
                    final NativeExpressAdView ecpmView = ecpmAdView = new NativeExpressAdView(ctx);
                    Display display = ((WindowManager) ctx
                            .getSystemService("window")).getDefaultDisplay();
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    display.getMetrics(outMetrics);
                    // Width is clamped to 280..1200. Example: if pxToDp returns 360, width = 350.
                    int width = AppUtils.pxToDp(ctx, outMetrics.widthPixels, 0) - 10;
                    if (width < 280)
                        width = 280;
                    else if (width > 1200)
                        width = 1200;
                    // Height is roughly half the width, minus 20. Example: width 350 gives
                    // 350*159/320 = 173 after integer division, minus 20 = 153, which is raised to
                    // 250. The largest width, 1200, gives 576.
                    int height = (width * 159) / 320 - 20;
                    if (height < 250)
                        height = 250;
                    else if (height > 1200)
                        height = 1200;
                    // AdSize takes these numbers as a width and height in dp.
                    AdSize size = new AdSize(width, height);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    ecpmAdView.setAdUnitId(key);
                    ecpmAdView.setAdSize(size);
                    // Video creatives in this view start muted.
                    ecpmAdView.setVideoOptions((new VideoOptions.Builder())
                            .setStartMuted(true).build());
                    ecpmVideoController = ecpmAdView.getVideoController();
                    ecpmVideoController
                            .setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                                public void onVideoEnd() {
                                    super.onVideoEnd();
                                }
                            });
                    // Failures are only logged and no retry is scheduled. A new attempt needs
                    // another cache call after the 20-second window has passed.
                    ecpmAdView.setAdListener(new AdListener() {
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            Log.v("admob_native_loadm", "error:  " + errorCode);
                        }

                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                        }

                        public void onAdClosed() {
                            super.onAdClosed();
                        }

                        public void onAdOpened() {
                            super.onAdOpened();
                            Log.v("admob_native_loadm", "click");
                        }

                        // Runs once the load completes. The new entry goes to index 0, and both
                        // filters then rebuild ecpmAds without any entry that is over 30 minutes
                        // old or already marked used.
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            CachedNativeAd cachedAd = new CachedNativeAd();
                            cachedAd.setAdView(ecpmView);
                            cachedAd.setUsed(false);
                            cachedAd.setLoadTime(Long.valueOf(System.currentTimeMillis()));
                            ecpmAds.add(0, cachedAd);
                            ecpmAds = filterExpired(ecpmAds);
                            ecpmAds = filterUnused(ecpmAds);
                            Log.v("admob_native_loadm",
                                    "adx原生缓存成功" + ecpmAds.size());
                            Log.v("load_ad_admob_native_m", "success");
                        }
                    });
                    // loadAd returns at once; onAdLoaded or onAdFailedToLoad fires later.
                    ecpmAdView.loadAd(adRequest);
                }
            } else {
                Log.v("facebook_native_loadm", "60秒内不重复加载");
            }
        }
    }

    /**
     * Fills content with one cached ad view, or hands content to the next entry of the configured
     * native order through AdManager.showNative at index + 1. Null content does nothing. With no
     * network only a log line is written, and no fallback happens.
     */
    public void showAd(Context ctx, RelativeLayout content, int index, String source) {
        Log.v("admob_native_show", "开始展示admobnative的原生");
        if (content != null) {
            if (!AppUtils.isNetworkConnected(ctx))
                Log.v("admob_native_show", "net");
            else if ("0".equals(AdConfig.getAdmobNativeSwitch(ctx))) {
                String orders[] = AdConfig.getNativeAdOrder(ctx).split(",");
                // Falls back only when a later source exists. Example: an order string with three
                // comma-separated entries has length 3, so indexes 0 and 1 move on and index 2
                // stops here.
                if (index < orders.length - 1) {
                    Log.v("admob_native_show", "url");
                    AdManager.getInstance().showNative(ctx, content, index + 1, source);
                }
            } else {
                // Both lists are cleaned before choosing, so an ad already shown or loaded over 30
                // minutes ago is not picked.
                ecpmAds = filterUnused(ecpmAds);
                normalAds = filterExpired(normalAds);
                normalAds = filterUnused(normalAds);
                ecpmAds = filterExpired(ecpmAds);
                // content stays hidden unless a cached view is attached below.
                content.setVisibility(View.GONE);
                // Inflated with attachToRoot false, so the layout reaches content only in the
                // branches that have an ad.
                FrameLayout layout = (FrameLayout) ((LayoutInflater) ctx
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(ResourceIds.LayoutIds.adx_native_view, content, false);
                Log.v("admob_native_show", normalAds.size() + ":::"
                        + ecpmAds.size());
                // The normal list wins over the ecpm list whenever it has an entry.
                if (normalAds != null && normalAds.size() > 0 && normalAds.get(0) != null) {
                    Log.v("admob_native_show", "111");
                    content.setVisibility(View.VISIBLE);
                    layout.removeAllViews();
                    normalShownView = normalAds.get(0).getAdView();
                    // An ad view can have only one parent, so it is detached first. removeAllViews
                    // clears every child of that old parent, not just this view.
                    ViewGroup parent = (ViewGroup) normalShownView.getParent();
                    if (parent != null)
                        parent.removeAllViews();
                    layout.addView(normalShownView);
                    content.removeAllViews();
                    content.addView(layout);
                    // The entry is marked used and then removed, so this cache does not hand out
                    // the same view again.
                    normalAds.get(0).setUsed(true);
                    normalAds.remove(0);
                    // Records the time of this showing under show_native_ad_time in the native_ad
                    // preferences. apply writes the value asynchronously.
                    SharedPreferences.Editor editor = ctx.getSharedPreferences("native_ad", Context.MODE_PRIVATE).edit();
                    editor.putLong("show_native_ad_time", System.currentTimeMillis());
                    editor.apply();
                    Log.v("admob_native_show", "222");
                } else if (ecpmAds != null && ecpmAds.size() > 0 && ecpmAds.get(0) != null) {
                    Log.v("admob_native_show", "333");
                    content.setVisibility(View.VISIBLE);
                    layout.removeAllViews();
                    // Same steps as the normal branch, taking the head of the ecpm list.
                    ecpmShownView = ecpmAds.get(0).getAdView();
                    ViewGroup parent = (ViewGroup) ecpmShownView.getParent();
                    if (parent != null)
                        parent.removeAllViews();
                    layout.addView(ecpmShownView);
                    content.removeAllViews();
                    content.addView(layout);
                    ecpmAds.get(0).setUsed(true);
                    ecpmAds.remove(0);
                    SharedPreferences.Editor editor = ctx.getSharedPreferences("native_ad", Context.MODE_PRIVATE).edit();
                    editor.putLong("show_native_ad_time", System.currentTimeMillis());
                    editor.apply();
                    Log.v("admob_native_show", "444");
                } else {
                    // Both caches are empty, so refills start for later calls and the next
                    // configured source tries this slot now. Each refill may still be skipped by
                    // its own throttle or limit check.
                    cacheNormalAd(ctx);
                    cacheEcpmAd(ctx);
                    Log.v("admob_native_show", "555");
                    String orders[] = AdConfig.getNativeAdOrder(ctx).split(",");
                    if (index < orders.length - 1) {
                        AdManager.getInstance().showNative(ctx, content, index + 1, source);
                        Log.v("admob_native_show", "666");
                    }
                }
            }
        }
    }

    /**
     * Cleans both lists the way showAd does and replaces the fields as a side effect. The sum
     * therefore counts only unused ads loaded within 30 minutes.
     */
    public int getAvailableCount() {
        ecpmAds = filterUnused(ecpmAds);
        normalAds = filterExpired(normalAds);
        normalAds = filterUnused(normalAds);
        ecpmAds = filterExpired(ecpmAds);
        return ecpmAds.size() + normalAds.size();
    }

    /**
     * Follows the same steps as cacheEcpmAd, using the normal unit id, normal cache limit,
     * lastNormalLoadTime and normalAds.
     */
    public void cacheNormalAd(Context ctx) {
        Log.v("admob_native_loadm", "开始缓存admob的native 平常");
        String key = AdConfig.getAdmobNativeNormalId(ctx);
        if (TextUtils.isEmpty(key))
            Log.v("admob_native_loadm", "key");
        else {
            long time = System.currentTimeMillis();
            // Skip if a load was started within the last 20 seconds.
            if (lastNormalLoadTime == null || Math.abs(time - lastNormalLoadTime) > 20000L) {
                // As on the ecpm path, the stamp is set before the size check, so a full list
                // still consumes the 20-second window.
                lastNormalLoadTime = Long.valueOf(System.currentTimeMillis());
                if (normalAds.size() < Integer.valueOf(AdConfig.getAdmobNativeNormalCacheLimit())) {
                    Log.v("admob_native_loadm", "111111");
                    final NativeExpressAdView normalView = normalAdView = new NativeExpressAdView(ctx);
                    Display display = ((WindowManager) ctx
                            .getSystemService("window")).getDefaultDisplay();
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    display.getMetrics(outMetrics);
                    // Subtracts 20 where the ecpm path subtracts 10. Example: pxToDp result 360
                    // gives width 340, then 340*159/320 = 168, minus 20 = 148, raised to 250.
                    int width = AppUtils.pxToDp(ctx, outMetrics.widthPixels, 0) - 20;
                    if (width < 280)
                        width = 280;
                    else if (width > 1200)
                        width = 1200;
                    int height = (width * 159) / 320 - 20;
                    if (height < 250)
                        height = 250;
                    else if (height > 1200)
                        height = 1200;
                    AdSize size = new AdSize(width, height);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    normalAdView.setAdUnitId(key);
                    normalAdView.setAdSize(size);
                    normalAdView.setVideoOptions((new VideoOptions.Builder())
                            .setStartMuted(true).build());
                    normalVideoController = normalAdView.getVideoController();
                    normalVideoController
                            .setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                                public void onVideoEnd() {
                                    super.onVideoEnd();
                                }
                            });
                    Log.v("admob_native_loadm", "222222");
                    normalAdView.setAdListener(new AdListener() {
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            Log.v("admob_native_loadm", "333333 error:  " + errorCode);
                        }

                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                        }

                        public void onAdClosed() {
                            super.onAdClosed();
                        }

                        public void onAdOpened() {
                            super.onAdOpened();
                            Log.v("admob_native_loadm", "click");
                        }

                        // Inserts the new entry at the front of normalAds and filters the list the
                        // same way as the ecpm listener.
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            CachedNativeAd cachedAd = new CachedNativeAd();
                            cachedAd.setAdView(normalView);
                            cachedAd.setUsed(false);
                            cachedAd.setLoadTime(Long.valueOf(System.currentTimeMillis()));
                            normalAds.add(0, cachedAd);
                            normalAds = filterExpired(normalAds);
                            normalAds = filterUnused(normalAds);
                            Log.v("admob_native_loadm", "333333 success:" + normalAds.size());
                            Log.v("load_ad_admob_native_e", "success");
                        }
                    });
                    normalAdView.loadAd(adRequest);
                }
            } else {
                Log.v("facebook_native_loadm", "60秒内不重复加载");
            }
        }
    }


}
