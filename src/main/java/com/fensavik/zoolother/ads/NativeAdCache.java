/*
 * Keeps two lists of preloaded Google native express views, one from the ECPM ad unit and one from
 * the normal unit, each sized to the screen width. Each load method is throttled by its own static
 * timestamp and capped by a configured size. It builds a view with a clamped size and muted video,
 * and a successful load pushes a timestamped wrapper onto the front of its list. showNativeAd
 * checks network and a switch, then prunes both lists of shown and stale entries. It wraps the
 * newest ECPM view, or else the newest normal one, in an inflated frame inside the caller's
 * container. When neither is available, it hands off to AdManager with the next order index.
 * getCachedCount uses the same pruning and returns the total left.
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
import java.util.List;

public class NativeAdCache {

    private static NativeAdCache instance = null;
    /**
     * Both timestamps start at 0, so the first call of each load method passes its 20-second
     * throttle.
     */
    private static Long lastLoadTime = 0L;
    private static Long lastAdxLoadTime = 0L;

    /**
     * Both lists are public and newest-first. Any pruning call replaces the list object, so
     * outside holders of an old reference will not see later changes.
     */
    public List<CachedNativeAd> normalAds = new ArrayList<>();
    public List<CachedNativeAd> adxAds = new ArrayList<>();

    /**
     * Each of these fields is overwritten by every load call. The load listeners cache a final
     * local copy instead, so a second load before the first finishes does not change which view
     * gets cached.
     */
    NativeExpressAdView commonAdView;
    NativeExpressAdView adxAdView;

    /**
     * The video controller of the most recently created view of each kind; its end callback only
     * calls super.
     */
    private VideoController videoController;
    private VideoController adxVideoController;

    /**
     * The view last placed by showNativeAd for each kind; these fields are written but not read in
     * this class.
     */
    private NativeExpressAdView shownAdxView;
    private NativeExpressAdView shownNormalView;

    public static NativeAdCache getInstance() {
        if (instance == null) {
            instance = new NativeAdCache();
        }

        return instance;
    }

    // Keeps only ads loaded within the last 30 minutes.
    private List<CachedNativeAd> filterExpired(List<CachedNativeAd> list) {
        // Returns a new list of entries no more than 1,800,000 ms old, measured with Math.abs.
        // Null or empty input is returned as the same object.
        if (list != null && list.size() > 0) {
            List<CachedNativeAd> result = new ArrayList<>();

            for (CachedNativeAd ad : list) {
                long interval = Math.abs(System.currentTimeMillis() - ad.getLoadTime());

                if (interval <= 1000 * 60 * 30) {
                    result.add(ad);
                }
            }

            return result;
        }

        return list;
    }

    /**
     * Builds a new list of entries whose shown flag is false; null or empty input comes back
     * unchanged.
     */
    private List<CachedNativeAd> filterUnshown(List<CachedNativeAd> list) {
        if (list != null && list.size() > 0) {
            List<CachedNativeAd> result = new ArrayList<>();

            for (CachedNativeAd ad : list) {
                if (!ad.isShown()) {
                    result.add(ad);
                }
            }

            return result;
        }

        return list;
    }

    public void loadAdxAd(final Context context) {
        Log.v("adx_native_loade", "开始缓存adx原生 ecpm");

        final String key = AdConfig.getAdxNativeEcpmKey(context);

        // With an empty key only a log line is written, and the throttle timestamp is left alone.
        if (TextUtils.isEmpty(key)) {
            Log.v("adx_native_loade", "key");
        } else {
            long curTime = System.currentTimeMillis();
            // Skip loading again within 20 seconds of the last attempt.
            if (lastAdxLoadTime != null && Math.abs(curTime - lastAdxLoadTime) <= 20 * 1000) {
                Log.v("facebook_native_loadm", "60秒内不重复加载");
                return;
            }
            // The timestamp is set before the size check, so a call refused by a full cache still
            // restarts the window.
            NativeAdCache.lastAdxLoadTime = System.currentTimeMillis();

            Log.v("adx_native_loade", "111");
            // The cap comes from a config string via Integer.valueOf; non-numeric text throws
            // NumberFormatException to the caller.
            if (adxAds.size() < Integer.valueOf(AdConfig.getAdxNativeEcpmCacheSize())) {
                Log.v("adx_native_loade", "222");
                // The chained assignment stores the view in the field and in a final local that
                // the listener captures.
                final NativeExpressAdView adxView = adxAdView = new NativeExpressAdView(context);

                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getMetrics(displayMetrics);

                // Screen width is converted by AppUtils.pxToDp, reduced by 20, and clamped to
                // 280..1200. Example: a result of 360 gives a width of 340.
                int width = AppUtils.pxToDp(context, displayMetrics.widthPixels, 0) - 20;
                if (width < 280) {
                    width = 280;
                } else if (width > 1200) {
                    width = 1200;
                }

                // The height uses integer arithmetic. Example: width 600 gives 600*159/320 = 298,
                // minus 20 = 278. Width 340 gives 168 - 20 = 148, which is raised to 250. Any
                // width below about 544 ends at 250.
                int height = width * 159 / 320 - 20;

                if (height < 250) {
                    height = 250;
                } else if (height > 1200) {
                    height = 1200;
                }

                AdSize adSize = new AdSize(width, height);
                AdRequest adRequest = new AdRequest.Builder().build();
                adxAdView.setAdUnitId(key);
                adxAdView.setAdSize(adSize);
                // Video ads start muted.
                adxAdView.setVideoOptions(new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build());

                adxVideoController = adxAdView.getVideoController();
                adxVideoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                    @Override
                    public void onVideoEnd() {
                        super.onVideoEnd();
                    }
                });
                Log.v("adx_native_loade", "333");
                adxAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();

                        // The wrapper is created only on a successful load, so failed requests
                        // never add an entry.
                        CachedNativeAd cachedNativeAd = new CachedNativeAd();
                        cachedNativeAd.setAdView(adxView);
                        cachedNativeAd.setShown(false);
                        cachedNativeAd.setLoadTime(System.currentTimeMillis());
                        // The new entry goes to the front, then the list is pruned for age and
                        // shown state and reassigned.
                        NativeAdCache.this.adxAds.add(0, cachedNativeAd);
                        NativeAdCache.this.adxAds = filterExpired(adxAds);
                        NativeAdCache.this.adxAds = filterUnshown(adxAds);
                        Log.v("adx_native_loade", "success" + adxAds.size());
                        Log.v("load_ad_adx_native_m", "success");
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        // A failure is only logged; the throttle still blocks another attempt for
                        // 20 seconds.
                        Log.v("adx_native_loade", "error" + errorCode);
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();

                        Log.v("adx_native_show", "left");
                    }
                });
                adxAdView.loadAd(adRequest);
            }
        }
    }

    /**
     * order is this network's index in the comma-separated native order; hand-offs go to
     * AdManager.showNative with order + 1. A null container ends the call without doing anything.
     */
    public void showNativeAd(Context context, RelativeLayout container, int order, String source) {

        Log.v("adx_native_show", "开始展示aadx的原生");
        if (container != null) {
            // With no network, nothing is shown and there is no hand-off.
            if (!AppUtils.isNetworkConnected(context)) {
                Log.v("adx_native_show", "net");
            } else if ("0".equals(AdConfig.getNativeAdSwitch(context))) {
                int length = AdConfig.getNativeAdOrder(context).split(",").length;
                if (order < length - 1) {
                    Log.v("adx_native_show", "顺序");
                    AdManager.getInstance().showNative(context, container, order + 1, source);
                }
            } else {
                // Pruning first ensures that a shown or expired view is never placed.
                normalAds = filterUnshown(normalAds);
                normalAds = filterExpired(normalAds);

                adxAds = filterUnshown(adxAds);
                adxAds = filterExpired(adxAds);

                // Hidden up front and made visible only on a hit, so the container stays GONE when
                // both lists are empty.
                container.setVisibility(View.GONE);
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A fresh frame is inflated on each call. Passing false keeps it unattached until
                // it is added to the container below.
                FrameLayout frameLayout = (FrameLayout)inflater.inflate(ResourceIds.LayoutIds.adx_native_view,container,false);

                Log.v("adx_native_show", "go"+adxAds.size()+":::"+normalAds.size());
                if (adxAds != null && adxAds.size() > 0 && adxAds.get(0) != null) {
                    Log.v("adx_native_show", "111");
                    container.setVisibility(View.VISIBLE);
                    // Clears whatever the layout resource put in the frame, so the ad view is its
                    // only child.
                    frameLayout.removeAllViews();
                    shownAdxView = adxAds.get(0).getAdView();
                    // A view can have only one parent, so its previous parent is cleared, which
                    // also removes any other children that parent had.
                    ViewGroup viewgroup = (ViewGroup) shownAdxView.getParent();

                    if (viewgroup != null) {
                        viewgroup.removeAllViews();
                    }

                    frameLayout.addView(shownAdxView);
                    container.removeAllViews();
                    container.addView(frameLayout);

                    // Flagged and then removed, so each cached view is placed at most once.
                    adxAds.get(0).setShown(true);
                    adxAds.remove(0);
                    // The show time is stored in the "native_ad" preferences under
                    // "show_native_ad_time".
                    SharedPreferences sharedPreferences = context.getSharedPreferences("native_ad", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putLong("show_native_ad_time", System.currentTimeMillis());
                    editor.apply();

                    Log.v("adx_native_show", "222");
                } else if (normalAds != null && normalAds.size() > 0 && normalAds.get(0) != null) {
                    Log.v("adx_native_show", "333");
                    container.setVisibility(View.VISIBLE);
                    frameLayout.removeAllViews();
                    shownNormalView = normalAds.get(0).getAdView();
                    ViewGroup viewgroup = (ViewGroup) shownNormalView.getParent();

                    if (viewgroup != null) {
                        viewgroup.removeAllViews();
                    }

                    frameLayout.addView(shownNormalView);
                    container.removeAllViews();
                    container.addView(frameLayout);

                    normalAds.get(0).setShown(true);
                    normalAds.remove(0);
                    SharedPreferences sharedPreferences = context.getSharedPreferences("native_ad", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putLong("show_native_ad_time", System.currentTimeMillis());
                    editor.apply();
                    Log.v("adx_native_show", "444");
                } else {
                    Log.v("adx_native_show", "555");
                    // Both lists are empty here, so the request passes to the next network unless
                    // this is the last index.
                    String[] orders = AdConfig.getNativeAdOrder(context).split(",");
                    if (order < orders.length - 1) {
                        Log.v("adx_native_show", "666");
                        AdManager.getInstance().showNative(context, container, order + 1, source);
                    }
                }
            }
        }
    }

    /**
     * Prunes both lists as a side effect, replacing the list objects, and then returns the sum of
     * what remains.
     */
    public int getCachedCount() {
        normalAds = filterUnshown(normalAds);
        normalAds = filterExpired(normalAds);

        adxAds = filterUnshown(adxAds);
        adxAds = filterExpired(adxAds);
        return normalAds.size() + adxAds.size();
    }

    /**
     * Mirrors loadAdxAd, but uses the normal key, the lastLoadTime throttle, the normal cache
     * size, and the commonAdView and videoController fields.
     */
    public void loadNormalAd(final Context context) {
        Log.v("adx_native_loadm", "开始展示adx 原生的平常");
        final String key = AdConfig.getAdxNativeNormalKey(context);

        if (TextUtils.isEmpty(key)) {
            Log.v("adx_native_loadm", "key");
        } else {
            long curTime = System.currentTimeMillis();
            // Skip loading again within 20 seconds of the last attempt.
            if (lastLoadTime != null && Math.abs(curTime - lastLoadTime) <= 20 * 1000) {
                Log.v("facebook_native_loadm", "60秒内不重复加载");
                return;
            }
            NativeAdCache.lastLoadTime = System.currentTimeMillis();

            Log.v("adx_native_loadm", "111111");
            if (normalAds.size() < Integer.valueOf(AdConfig.getAdxNativeNormalCacheSize())) {
                Log.v("adx_native_loadm", "222222");
                final NativeExpressAdView commonView = commonAdView = new NativeExpressAdView(context);

                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getMetrics(displayMetrics);

                // Same sizing as the ECPM path: the dp width minus 20, clamped to 280..1200.
                int width = AppUtils.pxToDp(context, displayMetrics.widthPixels, 0) - 20;
                if (width < 280) {
                    width = 280;
                } else if (width > 1200) {
                    width = 1200;
                }

                // Same height rule: width*159/320 - 20, clamped to 250..1200.
                int height = width * 159 / 320 - 20;

                if (height < 250) {
                    height = 250;
                } else if (height > 1200) {
                    height = 1200;
                }

                AdSize adSize = new AdSize(width, height);
                AdRequest adRequest = new AdRequest.Builder().build();
                commonAdView.setAdUnitId(key);
                commonAdView.setAdSize(adSize);

                commonAdView.setVideoOptions(new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build());

                videoController = commonAdView.getVideoController();
                videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                    @Override
                    public void onVideoEnd() {
                        super.onVideoEnd();
                    }
                });
                Log.v("adx_native_loadm", "333333");
                commonAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();

                        CachedNativeAd cachedNativeAd = new CachedNativeAd();
                        cachedNativeAd.setAdView(commonView);
                        cachedNativeAd.setShown(false);
                        cachedNativeAd.setLoadTime(System.currentTimeMillis());
                        // Front insertion keeps normalAds newest-first, so showNativeAd takes the
                        // latest load when no ECPM view is cached.
                        NativeAdCache.this.normalAds.add(0, cachedNativeAd);
                        NativeAdCache.this.normalAds = filterExpired(normalAds);
                        NativeAdCache.this.normalAds = filterUnshown(normalAds);
                        Log.v("adx_native_loadm", "success" + normalAds.size());
                        Log.v("load_ad_adx_native_e", "success");
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        Log.v("adx_native_loadm", "error" + errorCode);
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                        Log.v("adx_native_show", "left");
                    }
                });
                commonAdView.loadAd(adRequest);
            }
        }
    }

}
