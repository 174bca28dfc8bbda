/*
 * Keeps two caches of Facebook Audience Network native banner ads and binds a cached ad into a
 * small banner layout. ecpmBanners is loaded from AdUnitIds.facebookExitPlacement and matchBanners
 * from AdUnitIds.facebookRewardPlacement. Each cache method starts a load only when its list is
 * empty, at most once per 20 seconds, and not during an error back-off. The load listener then
 * puts the ad at the front of its list. showBanner cleans both lists and uses ecpm before match.
 * When nothing is cached it starts both loads and hands the slot to BannerAdCache or AdManager's
 * next source.
 */
package com.fensavik.zoolother.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.fensavik.zoolother.ResourceIds;
import com.fensavik.zoolother.ad.AdConfig;
import com.fensavik.zoolother.ad.AdManager;
import com.fensavik.zoolother.ad.AdUnitIds;
import com.fensavik.zoolother.ad.AnalyticsEvents;
import com.fensavik.zoolother.ad.AppUtils;
import com.fensavik.zoolother.model.CachedBannerAd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The lists and load stamps are static. The back-off times and the bound views belong to the
 * instance returned by getInstance.
 */
public class FacebookBannerCache {
    private static FacebookBannerCache instance = null;
    /**
     * The newest ad is at index 0. The field starts as a CopyOnWriteArrayList, but after a filter
     * runs on a non-empty list it holds the ArrayList that the filter returned.
     */
    public static List<CachedBannerAd> ecpmBanners = new CopyOnWriteArrayList<>();
    /**
     * Start time of the last ecpm load attempt. The initial 0 lets the first attempt through the
     * 20-second check.
     */
    private static Long lastEcpmBannerLoadTime = 0L;
    public static List<CachedBannerAd> matchBanners = new CopyOnWriteArrayList<>();
    private static Long lastMatchBannerLoadTime = 0L;
    /**
     * Once the list holds this many ads loaded within 30 minutes, cacheEcpmBanner stops loading;
     * matchLimit does the same for the match list.
     */
    private int ecpmLimit = 40;
    /**
     * Times of the last 1001 and 1002 errors on ecpm loads, which drive the back-off. At 0 no
     * back-off applies.
     */
    private long ecpmNoFillTime = 0L;
    private long ecpmErrorTime = 0L;
    private int matchLimit = 40;
    private long matchNoFillTime = 0L;
    private long matchErrorTime = 0L;
    /**
     * Views of the banner layout last inflated by showBanner; each call overwrites them.
     */
    RelativeLayout bannerView;
    private AdChoicesView adChoicesView;
    private TextView titleView;
    private TextView bodyView;
    private Button ctaButton;
    private AdIconView iconView;

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static FacebookBannerCache getInstance() {
        if (instance == null)
            instance = new FacebookBannerCache();
        return instance;
    }

    /**
     * Counts entries loaded less than 30 minutes ago, used or not. Unlike filterExpired, this
     * count leaves out an entry that is exactly 30 minutes old.
     */
    private int countRecent(List<CachedBannerAd> ads) {
        long now = System.currentTimeMillis();
        int total = 0;
        for (CachedBannerAd cachedAd : ads) {
            if (Math.abs(now - cachedAd.getLoadTime()) < 1800000L) ++total;
        }
        return total;
    }

    /**
     * Counts entries that are both unused and under 30 minutes old, reading the clock again for
     * each entry.
     */
    private int countUnused(List<CachedBannerAd> ads) {
        int total = 0;
        for (CachedBannerAd cachedAd : ads) {
            if (!cachedAd.isUsed() && Math.abs(System.currentTimeMillis() - cachedAd.getLoadTime()) < 1800000L)
                ++total;
        }
        return total;
    }

    // Keeps only banners loaded within the last 30 minutes.
    private List<CachedBannerAd> filterExpired(List<CachedBannerAd> ads) {
        // Null or empty input is returned unchanged; otherwise a new list is returned that callers
        // must store.
        if (ads != null && ads.size() > 0) {
            List<CachedBannerAd> unused = new ArrayList<>();
            Iterator<CachedBannerAd> iterator = ads.iterator();

            while (iterator.hasNext()) {
                CachedBannerAd cache = iterator.next();
                if (Math.abs(System.currentTimeMillis() - cache.getLoadTime()) <= 1800000L)
                    unused.add(cache);
            }
            ads = unused;
        }
        return ads;
    }

    /**
     * Keeps unused entries in their original order. Null or empty input comes back unchanged.
     */
    private List<CachedBannerAd> filterUnused(List<CachedBannerAd> ads) {
        if (ads != null && ads.size() > 0) {
            List<CachedBannerAd> unused = new ArrayList<>();
            Iterator<CachedBannerAd> iterator = ads.iterator();

            while (iterator.hasNext()) {
                CachedBannerAd cache = iterator.next();
                if (!cache.isUsed())
                    unused.add(cache);
            }
            ads = unused;
        }
        return ads;
    }

    /**
     * Starts one asynchronous load for ecpmBanners. Every check must pass:
     * AppUtils.isSocialAppInstalled(ctx, 0) returns true, the placement id is not empty, the list
     * is empty, fewer than ecpmLimit entries are recent, and at most 5 are unused.
     */
    public void cacheEcpmBanner(final Context ctx) {
        Log.v("fb_banner_ecpm", "开始缓存facebook的banner广告");
        // Any exception thrown while checking or starting the load is caught and discarded, so
        // such a call simply has no effect.
        try {
            if (AppUtils.isSocialAppInstalled(ctx, 0)) {
                String bannerId = AdUnitIds.facebookExitPlacement;
                if (!TextUtils.isEmpty(bannerId) && ecpmBanners.size() < 1
                        && countRecent(ecpmBanners) < ecpmLimit
                        && countUnused(ecpmBanners) <= 5) {
                    long time = System.currentTimeMillis();
                    if (lastEcpmBannerLoadTime == null
                            || Math.abs(time - lastEcpmBannerLoadTime) > 20000L) {
                        // The stamp is set before the back-off check, so a call that the back-off
                        // stops still blocks another attempt for 20 seconds.
                        lastEcpmBannerLoadTime = Long.valueOf(System.currentTimeMillis());
                        // Back off after error 1002 (one hour) and error 1001 (ten minutes).
                        if (Math.abs(time - ecpmErrorTime) > 3600000L
                                && Math.abs(time - ecpmNoFillTime) > 600000L) {
                            // Example: an ecpmErrorTime set 40 minutes ago gives 2,400,000 ms,
                            // which is below 3,600,000, so nothing loads. At 61 minutes the check
                            // passes. With the initial 0 values both checks pass.
                            Log.v("fb_banner_ecpm", "没被return");
                            final NativeBannerAd nativeAd = new NativeBannerAd(ctx, bannerId);
                            nativeAd.setAdListener(new NativeAdListener() {
                                // Only codes 1002 and 1001 start a back-off. Any other error is
                                // just logged, and the next attempt waits only for the 20-second
                                // window.
                                @Override
                                public void onError(Ad ad, AdError error) {
                                    Log.v("fb_banner_ecpm", "error" + error.getErrorMessage());
                                    if (error.getErrorCode() == 1002) {
                                        ecpmErrorTime = System.currentTimeMillis();
                                    }
                                    if (error.getErrorCode() == 1001) {
                                        ecpmNoFillTime = System.currentTimeMillis();
                                    }
                                }

                                @Override
                                public void onLoggingImpression(Ad ad) {
                                    Log.v("fb_banner_ecpm", "onLoggingImpression");
                                }

                                @Override
                                public void onMediaDownloaded(Ad ad) {
                                    Log.v("fb_banner_ecpm", "onMediaDownloaded");
                                }

                                @Override
                                public void onAdClicked(Ad ad) {
                                    Log.v("fb_banner_ecpm", "click");
                                }

                                @Override
                                public void onAdLoaded(Ad ad) {
                                    Log.v("load_ad_fc_banner_m", "success  ");
                                    Log.v("fb_banner_ecpm", "success");
                                    // The identity check makes sure the callback is for the ad
                                    // this call created before the ad is cached.
                                    if (nativeAd != null && nativeAd == ad) {
                                        CachedBannerAd cachedAd = new CachedBannerAd();
                                        cachedAd.setAd(nativeAd);
                                        cachedAd.setLoadTime(Long.valueOf(System.currentTimeMillis()));
                                        cachedAd.setUsed(false);
                                        // Inserted at the front, then the list is rebuilt without
                                        // expired or used entries.
                                        ecpmBanners.add(0, cachedAd);
                                        ecpmBanners = filterExpired(ecpmBanners);
                                        ecpmBanners = filterUnused(ecpmBanners);
                                    }
                                }
                            });
                            // Loads with MediaCacheFlag.ALL so the SDK caches all of the ad's
                            // media. Results arrive through the listener above.
                            nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
                        }
                    }
                }
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Binds one cached banner into content, replacing its children, or falls back to another
     * source. Null content or no network leaves content untouched.
     */
    public void showBanner(final Context ctx, RelativeLayout content, int index, String source) {
        if (content != null) {
            if (AppUtils.isNetworkConnected(ctx)) {
                // If AppUtils.isSocialAppInstalled(ctx, 0) returns false or the Facebook banner
                // switch is "0", the home source goes to BannerAdCache. Any other source moves to
                // the next entry of the native order, when one exists.
                if (!AppUtils.isSocialAppInstalled(ctx, 0) || "0".equals(AdConfig.getFacebookBannerSwitch(ctx))) {
                    String orders[];
                    if (AnalyticsEvents.homeSource.equals(source))
                        BannerAdCache.getInstance().showBanner(ctx, content);
                    else if (index < (orders = AdConfig.getNativeAdOrder(ctx).split(",")).length - 1) {
                        Log.v("xq_fb_1", "777");
                        AdManager.getInstance().showNative(ctx, content, index + 1, source);
                    }
                } else {
                    // Used and expired entries are dropped from both lists before one is chosen.
                    ecpmBanners = filterUnused(ecpmBanners);
                    ecpmBanners = filterExpired(ecpmBanners);
                    matchBanners = filterUnused(matchBanners);
                    matchBanners = filterExpired(matchBanners);
                    // Inflated without attaching, then placed as the only child of content.
                    // content is hidden right after and made visible only when an ad is bound.
                    bannerView = (RelativeLayout) LayoutInflater.from(ctx).inflate(ResourceIds.LayoutIds.layout_small_facebook, content, false);
                    content.removeAllViews();
                    content.addView(bannerView);
                    Log.v("adchoise", "000");
                    RelativeLayout adChoicesContainer = bannerView.findViewById(ResourceIds.id.ad_choices_container);
                    Log.v("adchoise", "111");
                    iconView = bannerView.findViewById(ResourceIds.id.native_ad_icon);
                    titleView =  bannerView.findViewById(ResourceIds.id.native_ad_title);
                    bodyView =  bannerView.findViewById(ResourceIds.id.native_ad_body);
                    ctaButton =  bannerView.findViewById(ResourceIds.id.native_ad_call_to_action);
                    content.setVisibility(View.GONE);
                    // The ecpm list is tried before the match list.
                    if (ecpmBanners != null && ecpmBanners.size() > 0) {
                        if (ecpmBanners.get(0).getAd() != null) {
                            content.setVisibility(View.VISIBLE);
                            final NativeBannerAd nativeAd = ecpmBanners.get(0).getAd();
                            // The ad is unregistered from any earlier view before being bound to
                            // this layout.
                            nativeAd.unregisterView();
                            ecpmBanners.get(0).setUsed(true);
                            // Both branches end with a new AdChoicesView for this ad at index 0 of
                            // the container; the second branch clears the container first.
                            if (adChoicesView == null) {
                                adChoicesView = new AdChoicesView(ctx, nativeAd, true);
                                adChoicesContainer.addView(adChoicesView, 0);
                            } else {
                                adChoicesView = null;
                                adChoicesContainer.removeAllViews();
                                adChoicesView = new AdChoicesView(ctx, nativeAd, true);
                                adChoicesContainer.addView(adChoicesView, 0);
                            }
                            ctaButton.setText(nativeAd.getAdCallToAction());
                            Log.v("adchoise", "555");
                            ctaButton.setVisibility(
                                    nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                            // The title shows the advertiser name and the body shows the SDK's
                            // sponsored label text.
                            titleView.setText(nativeAd.getAdvertiserName());
                            bodyView.setText(nativeAd.getSponsoredTranslation());
                            // Only the call-to-action button, the title and the icon respond to
                            // clicks; the body text is not in this list.
                            List<View> clickableViews = new ArrayList<>();
                            clickableViews.add(ctaButton);
                            clickableViews.add(titleView);
                            clickableViews.add(iconView);
                            // bannerView is registered as the ad view, and iconView is passed as
                            // the view for the ad icon.
                            nativeAd.registerViewForInteraction(bannerView, iconView, clickableViews);
                            // The entry is removed after binding, so each cached ad is shown once.
                            ecpmBanners.remove(0);
                        } else {
                            // A head entry without an ad falls back to BannerAdCache and stays in
                            // the list; content was hidden above.
                            BannerAdCache.getInstance().showBanner(ctx, content);
                        }
                    } else if (matchBanners != null && matchBanners.size() > 0) {
                        if (matchBanners.get(0).getAd() != null) {
                            content.setVisibility(View.VISIBLE);
                            final NativeBannerAd nativeAd = matchBanners.get(0).getAd();
                            nativeAd.unregisterView();
                            matchBanners.get(0).setUsed(true);
                            if (adChoicesView == null) {
                                adChoicesView = new AdChoicesView(ctx, nativeAd, true);
                                adChoicesContainer.addView(adChoicesView, 0);
                            } else {
                                adChoicesView = null;
                                adChoicesContainer.removeAllViews();
                                adChoicesView = new AdChoicesView(ctx, nativeAd, true);
                                adChoicesContainer.addView(adChoicesView, 0);
                            }
                            ctaButton.setText(nativeAd.getAdCallToAction());
                            ctaButton.setVisibility(
                                    nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                            titleView.setText(nativeAd.getAdvertiserName());
                            bodyView.setText(nativeAd.getSponsoredTranslation());
                            List<View> clickableViews = new ArrayList<>();
                            clickableViews.add(ctaButton);
                            clickableViews.add(titleView);
                            clickableViews.add(iconView);
                            nativeAd.registerViewForInteraction(bannerView, iconView, clickableViews);
                            matchBanners.remove(0);
                        } else {
                            BannerAdCache.getInstance().showBanner(ctx, content);
                        }
                    } else {
                        // Nothing is cached, so both loads are requested for later calls. For the
                        // home source nothing else happens here, and content stays hidden with the
                        // empty layout inside. Other sources move to the next native order entry.
                        cacheEcpmBanner(ctx);
                        cacheMatchBanner(ctx);
                        if (!AnalyticsEvents.homeSource.equals(source)) {
                            String orders[] = AdConfig.getNativeAdOrder(ctx).split(",");
                            if (index < orders.length - 1) {
                                Log.v("xq_fb_1", "777");
                                AdManager.getInstance().showNative(ctx, content, index + 1, source);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same checks, throttle and listener as cacheEcpmBanner, using
     * AdUnitIds.facebookRewardPlacement, matchBanners, matchLimit and the match back-off times.
     */
    public void cacheMatchBanner(final Context ctx) {
        Log.v("fb_banner_match", "开始缓存facebook的banner广告");
        try {
            if (AppUtils.isSocialAppInstalled(ctx, 0)) {
                String bannerId = AdUnitIds.facebookRewardPlacement;
                if (!TextUtils.isEmpty(bannerId) && matchBanners.size() < 1
                        && countRecent(matchBanners) < matchLimit
                        && countUnused(matchBanners) <= 5) {
                    long time = System.currentTimeMillis();
                    if (lastMatchBannerLoadTime == null
                            || Math.abs(time - lastMatchBannerLoadTime) > 20000L) {
                        // Set before the back-off check, so a call that the back-off stops still
                        // blocks another match attempt for 20 seconds.
                        lastMatchBannerLoadTime = Long.valueOf(System.currentTimeMillis());
                        // Back off after error 1002 (one hour) and error 1001 (ten minutes).
                        if (Math.abs(time - matchErrorTime) > 3600000L
                                && Math.abs(time - matchNoFillTime) > 600000L) {
                            Log.v("fb_banner_match", "没被return");
                            final NativeBannerAd nativeAd = new NativeBannerAd(ctx, bannerId);
                            nativeAd.setAdListener(new NativeAdListener() {
                                @Override
                                public void onError(Ad ad, AdError error) {
                                    Log.v("fb_banner_match", "error" + error.getErrorMessage());
                                    if (error.getErrorCode() == 1002) {
                                        matchErrorTime = System.currentTimeMillis();
                                    }
                                    if (error.getErrorCode() == 1001) {
                                        matchNoFillTime = System.currentTimeMillis();
                                    }
                                }

                                @Override
                                public void onLoggingImpression(Ad ad) {
                                    Log.v("fb_banner_match", "onLoggingImpression");
                                }

                                @Override
                                public void onMediaDownloaded(Ad ad) {
                                    Log.v("fb_banner_match", "onMediaDownloaded");
                                }

                                @Override
                                public void onAdClicked(Ad ad) {
                                    Log.v("fb_banner_match", "click");
                                }

                                @Override
                                public void onAdLoaded(Ad ad) {
                                    Log.v("load_ad_fc_banner_e", "success");
                                    Log.v("fb_banner_match", "success");
                                    // Caches the ad only when the callback is for this call's own
                                    // ad, then filters matchBanners as the ecpm listener does.
                                    if (nativeAd != null && nativeAd == ad) {
                                        CachedBannerAd cachedAd = new CachedBannerAd();
                                        cachedAd.setAd(nativeAd);
                                        cachedAd.setLoadTime(Long.valueOf(System.currentTimeMillis()));
                                        cachedAd.setUsed(false);
                                        matchBanners.add(0, cachedAd);
                                        matchBanners = filterExpired(matchBanners);
                                        matchBanners = filterUnused(matchBanners);
                                    }
                                }
                            });
                            nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
                        }
                    }
                }
            }
        } catch (Exception exception) {
        }
    }

}
