/*
 * Keeps two caches of preloaded Facebook native ads, one per placement, and binds the newest
 * unused one into a caller's container. preloadA and preloadB each pass a chain of throttles
 * before starting an asynchronous load, and the load callback puts the ad at the front of its
 * cache and prunes entries that are shown or older than 30 minutes. showAd prunes both caches,
 * prefers cache B over cache A, fills a freshly inflated layout from the head entry and then
 * removes that entry. Where it cannot show an ad it may pass control to AdManager.showNative with
 * the next position in the configured order, or to FacebookBannerCache.
 */
package com.fensavik.zoolother.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.fensavik.zoolother.ResourceIds;
import com.fensavik.zoolother.ad.AdConfig;
import com.fensavik.zoolother.ad.AdManager;
import com.fensavik.zoolother.ad.AnalyticsEvents;
import com.fensavik.zoolother.ad.AppUtils;
import com.fensavik.zoolother.model.AdEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NativeAdManager {

    /**
     * Cache A is filled by preloadA and cache B by preloadB, with the newest entry at index 0.
     * Each filter call assigns a new list to the field, so it can refer to a different list after
     * any load or show.
     */
    public static List<AdEntry> adCacheA = new CopyOnWriteArrayList<AdEntry>();
    public static List<AdEntry> adCacheB = new CopyOnWriteArrayList<AdEntry>();

    private static NativeAdManager instance = null ;
    /**
     * The ad whose load is in flight for each placement; a newer preload overwrites it, which
     * makes the older load's callback drop its result.
     */
    private NativeAd nativeAdA, nativeAdB;
    private Context context;

    /**
     * Time of the last preloadA attempt that got past the cache checks; while null, the 20-second
     * gap check is skipped.
     */
    private static Long lastLoadTimeA;
    /**
     * At most 5 * 8 = 40 entries loaded in the last 30 minutes before preloadA stops loading.
     */
    private int loadLimitA = 5 * 8;
    /**
     * Stamped by the load callback on error codes 1002 and 1001. Starting at 0 puts now minus them
     * far above the one-hour and ten-minute pauses, so the first load is not blocked.
     */
    private long lastErrorTimeA = 0, lastNoFillTimeA = 0;

    /**
     * Counterparts of the A fields, used by preloadB under the same rules.
     */
    private static Long lastLoadTimeB = null;
    private int loadLimitB = 5 * 8;
    private long lastErrorTimeB = 0, lastNoFillTimeB = 0;


    /**
     * Views of the most recently inflated ad layout; showAd reassigns all of them on each call.
     */
    private LinearLayout adContainer;
    private AdIconView iconView;
    private TextView titleView;
    private MediaView mediaView;
    private TextView socialContextView;
    private TextView bodyView;
    private Button callToActionButton;
    private TextView sponsoredView;


    /**
     * Counts entries whose load time is less than 0.5 * 60 * 60 * 1000 = 1,800,000 ms (30 minutes)
     * from now in either direction, because of Math.abs; shown entries count too. Example: entries
     * loaded 10 and 40 minutes ago give 1.
     */
    private int countRecent(List<AdEntry> adCache) {
        int count = 0;
        long now = System.currentTimeMillis();
        for (AdEntry e : adCache) {
            if (Math.abs(now - e.getLoadTime()) < 0.5 * 60 * 60 * 1000) {
                count++;
            }
        }
        return count;
    }

    /**
     * Creates the single instance on the first call and returns that same one afterwards, so
     * preload state such as lastErrorTimeA lives on it.
     */
    public static NativeAdManager getInstance() {
        if (instance == null) {
            instance = new NativeAdManager();
        }
        return instance;
    }

    /**
     * Like countRecent but skips entries already marked shown; preloadA and preloadB stop when
     * this exceeds 5, so six unshown recent entries block a load.
     */
    private int countUnshownRecent(List<AdEntry> adCache) {
        int count = 0;
        for (AdEntry e : adCache) {
            if (!e.isShown()) {
                long now = System.currentTimeMillis();
                if (Math.abs(now - e.getLoadTime()) < 0.5 * 60 * 60 * 1000) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Returns a new ArrayList of the entries at most 30 minutes old. An entry exactly 1,800,000 ms
     * old is kept here while countRecent leaves it out. A null or empty input is returned as is.
     */
    private List<AdEntry> filterRecent(List<AdEntry> adCache) {
        if (adCache == null || adCache.size() <= 0) {
            return adCache;
        }
        List<AdEntry> newADCache = new ArrayList<>();
        for (AdEntry e : adCache) {
            if (!(Math.abs(System.currentTimeMillis() - e.getLoadTime()) > 0.5 * 60 * 60 * 1000)) {
                newADCache.add(e);
            }
        }
        return newADCache;
    }

    /**
     * Returns a new ArrayList without the entries marked shown; a null or empty input is returned
     * as is.
     */
    private List<AdEntry> filterUnshown(List<AdEntry> adCache) {
        if (adCache == null || adCache.size() <= 0) {
            return adCache;
        }
        List<AdEntry> newADCache = new ArrayList<>();
        for (AdEntry e : adCache) {
            if (!e.isShown()) {
                newADCache.add(e);
            }
        }
        return newADCache;
    }

    /**
     * Starts one load for placement A only if every check passes, in this order: the social app is
     * installed, an id is configured, fewer than 40 recent entries, at most 5 unshown recent ones,
     * 20 seconds since the last attempt, an hour since a 1002 error, ten minutes since a 1001
     * error, and the cache below its configured size. Any exception, such as a limit string that
     * Integer.valueOf cannot parse, is logged and dropped.
     */
    public void preloadA(final Context context) {
        Log.v("facebook_native_loadm", "开始缓存facebook原生广告 m");
        try {
            if (!AppUtils.isSocialAppInstalled(context, 0)) {
                Log.v("facebook_native_loadm", "apk");
                return;
            }
            String adUnitId = AdConfig.getNativePlacementIdA(context);
            if (TextUtils.isEmpty(adUnitId)) {
                Log.v("facebook_native_loadm", "key");
                return;
            }

            if (countRecent(adCacheA) >= loadLimitA) {
                Log.v("facebook_native_loadm", "30min");
                return;
            }

            if (countUnshownRecent(adCacheA) > 5) {
                Log.v("facebook_native_loadm", "5times");
                return;
            }

            final long now = System.currentTimeMillis();
            if (lastLoadTimeA != null) {
                // The gap between attempts is 20 * 1000 ms; example: a call 15 seconds after the
                // last one returns here.
                if (Math.abs(now - lastLoadTimeA) <= 20 * 1000) {
                    Log.v("facebook_native_loadm", "60秒内不重复加载");
                    return;
                }
            }
            // The stamp is written before the error pauses are checked, so a call they turn away
            // still restarts the 20-second gap.
            lastLoadTimeA = System.currentTimeMillis();

            if (Math.abs(now - lastNoFillTimeA) <= 60 * 60 * 1000) {
                Log.v("facebook_native_loadm", "1002Time 赋值");
                return;
            }
            if (Math.abs(now - lastErrorTimeA) <= 10 * 60 * 1000) {
                Log.v("facebook_native_loadm", "ERROR_CODE 赋值");
                return;
            }

            Log.v("facebook_native_loadm", "go");
            // Compares the size of the whole list, not the recent count, with the configured cap.
            int maxCount = Integer.valueOf(AdConfig.getNativeCacheLimitA());
            if (adCacheA.size() < maxCount) {
                Log.v("facebook_native_loadm", "111");
                // Replacing the field means a load still running for the previous ad is ignored
                // when it completes.
                nativeAdA = new NativeAd(context, adUnitId);

                if (nativeAdA != null) {
                    nativeAdA.unregisterView();
                }
                nativeAdA.setAdListener(new NativeAdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Ad error callback
                        Log.v("facebook_native_loadm", "error" + adError.getErrorMessage());
                        // Only these two codes start a pause; any other error leaves just the
                        // 20-second gap in force.
                        if (1002 == adError.getErrorCode()) {
                            lastNoFillTimeA = System.currentTimeMillis();
                        }
                        if (1001 == adError.getErrorCode()) {
                            lastErrorTimeA = System.currentTimeMillis();
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        if (nativeAdA == null) {
                            return;
                        }

                        // Drops results from an ad that a later preloadA call has replaced in the
                        // field.
                        if (nativeAdA != ad) {
                            return;
                        }

                        AdEntry entry = new AdEntry();
                        entry.setNativeAd(nativeAdA);
                        entry.setLoadTime(System.currentTimeMillis());
                        entry.setShown(false);
                        // Inserted at the front so showAd, which reads index 0, takes the newest
                        // ad.
                        adCacheA.add(0, entry);

                        // Both filters return new lists, so after this the field holds an
                        // ArrayList; the entry just added survives because it is fresh and
                        // unshown.
                        adCacheA = filterRecent(adCacheA);
                        adCacheA = filterUnshown(adCacheA);

                        Log.v("facebook_native_loadm", "success  " + adCacheA.size());
                        Log.v("load_ad_fc_native_e", "success  ");
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression logged callback
                    }

                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                });

                // Loading is asynchronous; the cache changes only later, in onAdLoaded.
                nativeAdA.loadAd();
            }
        } catch (Exception e) {
            Log.v("facebook_native_loadm", "eee " + e.getMessage());
        }
    }

    /**
     * Tries to show a cached ad for position index of the comma-separated native order, with from
     * naming the caller. Each hand-off to AdManager.showNative passes index + 1 and happens only
     * when index is below the last position, the number of parts minus one; example: an order
     * "a,b,c" gives 2, so index 2 never hands off.
     */
    public void showAd(final Context context, final RelativeLayout nativeAdContainer, final int index, final String from) {
        Log.v("facebook_native_show", "开始展示facebook的原生的广告");
        this.context = context;
        // Without a network nothing is drawn and the next source is not tried.
        if (!AppUtils.isNetworkConnected(context)) {
            Log.v("facebook_native_show", "online");
            return;
        }
        // Otherwise fall back to the next source in the configured order, unless this is the last one.
        if (!AppUtils.isSocialAppInstalled(context, 0)) {
            if (index == AdConfig.getNativeAdOrder(context).split(",").length - 1) {
                return;
            }
            Log.v("facebook_native_show", "order");
            AdManager.getInstance().showNative(context, nativeAdContainer, index + 1, from);
            return;
        }
        // A load flag of "0" skips this source the same way a missing social app does.
        if ("0".equals(AdConfig.getLoadFlag(context))) {
            if (index == AdConfig.getNativeAdOrder(context).split(",").length - 1) {

                return;
            }
            Log.v("facebook_native_show", "url");
            AdManager.getInstance().showNative(context, nativeAdContainer, index + 1, from);

            return;
        }


        // Pruning both caches first leaves index 0 holding an unshown ad under 30 minutes old, if
        // there is one.
        adCacheB = filterUnshown(adCacheB);
        adCacheB = filterRecent(adCacheB);

        adCacheA = filterUnshown(adCacheA);
        adCacheA = filterRecent(adCacheA);

        Log.v("facebook_native_show", "111");
        // Inflate the ad view and add it into the ad container.
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching, then placed as the container's only child, which clears a
        // previous ad's views.
        adContainer = (LinearLayout) inflater.inflate(ResourceIds.LayoutIds.native_ad_layout, nativeAdContainer, false);
        nativeAdContainer.removeAllViews();
        nativeAdContainer.addView(adContainer);

        // Look up the ad's child views.
        iconView = adContainer.findViewById(ResourceIds.id.native_ad_icon);
        titleView = adContainer.findViewById(ResourceIds.id.native_ad_title);
        mediaView = adContainer.findViewById(ResourceIds.id.native_ad_media_xc);
        socialContextView = adContainer.findViewById(ResourceIds.id.native_ad_social_context);
        bodyView = adContainer.findViewById(ResourceIds.id.native_ad_body);
        sponsoredView = adContainer.findViewById(ResourceIds.id.ad_spon);
        callToActionButton = adContainer.findViewById(ResourceIds.id.native_ad_call_to_action);
        // Hidden until an ad is bound; on every path that binds nothing, the container stays gone.
        nativeAdContainer.setVisibility(View.GONE);
        Log.v("facebook_native_show", "go  " + adCacheB.size() + ":::" + adCacheA.size());
        // Cache B is tried first; cache A is used only when B is empty after pruning.
        if (adCacheB != null && adCacheB.size() > 0) {
            Log.v("facebook_native_show", "222");
            NativeAd ad;
            if (adCacheB.get(0).getNativeAd() != null) {
                Log.v("facebook_native_show", "333");
                ad = adCacheB.get(0).getNativeAd();
                nativeAdContainer.setVisibility(View.VISIBLE);
                // Detaches the ad from any earlier views before it is bound to the new layout.
                ad.unregisterView();
                // Flags the entry shown; it is removed from the cache once binding finishes.
                adCacheB.get(0).setShown(true);
                titleView.setText(ad.getAdvertiserName());
                socialContextView.setText(ad.getAdSocialContext());
                bodyView.setText(ad.getAdBodyText());
                sponsoredView.setText(ad.getSponsoredTranslation());
                callToActionButton.setText(ad.getAdCallToAction());
                callToActionButton.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                ad.getAdIcon();
                NativeAd.getViewTraversalPredicate();
                LinearLayout adChoicesContainer = adContainer.findViewById(ResourceIds.id.ad_choices_container);
                // Adds the ad-choices control into the layout's container for it.
                AdChoicesView adChoicesView = new AdChoicesView(context, ad, true);
                adChoicesContainer.addView(adChoicesView);
                // Only the call-to-action button, icon and media view become clickable; title,
                // body and social context are tagged but not clickable.
                List<View> clickableViews = new ArrayList<>();
                Log.v("facebook_native_show", "部分");
                clickableViews.add(callToActionButton);
                clickableViews.add(iconView);
                clickableViews.add(mediaView);
                NativeAdBase.NativeComponentTag.tagView(iconView, NativeAdBase.NativeComponentTag.AD_ICON);
                NativeAdBase.NativeComponentTag.tagView(titleView, NativeAdBase.NativeComponentTag.AD_TITLE);
                NativeAdBase.NativeComponentTag.tagView(bodyView, NativeAdBase.NativeComponentTag.AD_BODY);
                NativeAdBase.NativeComponentTag.tagView(socialContextView, NativeAdBase.NativeComponentTag.AD_SOCIAL_CONTEXT);
                NativeAdBase.NativeComponentTag.tagView(callToActionButton, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);
                // Registers the whole container for interaction, with the media and icon views
                // given for the ad's own content.
                ad.registerViewForInteraction(nativeAdContainer, mediaView, iconView, clickableViews);

                // Removes the head entry just shown so the next call gets the following one.
                adCacheB.remove(0);

                // The time of the latest display is written asynchronously by apply().
                SharedPreferences settings = context.getSharedPreferences("native_ad", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putLong("show_native_ad_time", System.currentTimeMillis());
                editor.apply();
                Log.v("facebook_native_show", "444");
            } else {
                Log.v("facebook_native_show", "555");
                // A head entry without an ad hands off to the next source unless this is the last
                // position, in which case the container stays hidden and the entry remains cached.
                if (index < (AdConfig.getNativeAdOrder(context).split(",").length - 1)) {
                    Log.v("facebook_native_show", "666");
                    AdManager.getInstance().showNative(context, nativeAdContainer, index + 1, from);
                    return;
                }
            }
        } else if (adCacheA != null && adCacheA.size() > 0) {
            Log.v("facebook_native_show", "1111111");
            NativeAd ad;
            if (adCacheA.get(0).getNativeAd() != null) {
                Log.v("facebook_native_show", "222222");
                ad = adCacheA.get(0).getNativeAd();
                nativeAdContainer.setVisibility(View.VISIBLE);
                ad.unregisterView();
                adCacheA.get(0).setShown(true);
                titleView.setText(ad.getAdvertiserName());
                socialContextView.setText(ad.getAdSocialContext());
                bodyView.setText(ad.getAdBodyText());
                sponsoredView.setText(ad.getSponsoredTranslation());
                callToActionButton.setText(ad.getAdCallToAction());
                callToActionButton.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                NativeAd.getViewTraversalPredicate();
                LinearLayout adChoicesContainer = adContainer.findViewById(ResourceIds.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(context, ad, true);
                adChoicesContainer.addView(adChoicesView);

                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(callToActionButton);
                clickableViews.add(iconView);
                clickableViews.add(mediaView);
                NativeAdBase.NativeComponentTag.tagView(iconView, NativeAdBase.NativeComponentTag.AD_ICON);
                NativeAdBase.NativeComponentTag.tagView(titleView, NativeAdBase.NativeComponentTag.AD_TITLE);
                NativeAdBase.NativeComponentTag.tagView(bodyView, NativeAdBase.NativeComponentTag.AD_BODY);
                NativeAdBase.NativeComponentTag.tagView(socialContextView, NativeAdBase.NativeComponentTag.AD_SOCIAL_CONTEXT);
                NativeAdBase.NativeComponentTag.tagView(callToActionButton, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);
                ad.registerViewForInteraction(nativeAdContainer, mediaView, iconView, clickableViews);

                adCacheA.remove(0);

                // Same key as the cache B path, so the stored time is the last show from either
                // cache.
                SharedPreferences settings = context.getSharedPreferences("native_ad", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putLong("show_native_ad_time", System.currentTimeMillis());
                editor.apply();
                Log.v("facebook_native_show", "444444");
            } else {
                Log.v("facebook_native_show", "555555");
                // As in the cache B branch, a missing ad at the last position leaves the container
                // hidden.
                if (index < (AdConfig.getNativeAdOrder(context).split(",").length - 1)) {
                    Log.v("facebook_native_show", "666666");
                    AdManager.getInstance().showNative(context, nativeAdContainer, index + 1, from);
                    return;
                }
            }
        } else {
            // Both caches are empty: only placement A is reloaded here, and any result is ready
            // for a later call, not this one.
            preloadA(context);
            // Callers from the home source move on to the next native source, and get nothing at
            // the last position; any other caller gets a banner at the same index.
            if (AnalyticsEvents.homeSource.equals(from)) {
                if (index < (AdConfig.getNativeAdOrder(context).split(",").length - 1)) {
                    Log.v("xq_fb_1", "777");
                    AdManager.getInstance().showNative(context, nativeAdContainer, index + 1, from);
                    return;
                }
            } else {
                FacebookBannerCache.getInstance().showBanner(context, nativeAdContainer, index, from);
                return;
            }
        }
    }



    /**
     * Same checks in the same order as preloadA, applied to placement B's id, cache, limit and
     * timestamps; a successful load puts the ad at the front of adCacheB.
     */
    public void preloadB(final Context context) {
        Log.v("facebook_native_loade", "开始缓存facebook原生广告  e");
        try {
            if (!AppUtils.isSocialAppInstalled(context, 0)) {
                Log.v("facebook_native_loade", "apk");
                return;
            }
            String adUnitId = AdConfig.getNativePlacementIdB(context);
            if (TextUtils.isEmpty(adUnitId)) {
                Log.v("facebook_native_loade", "key");
                return;
            }

            if (countRecent(adCacheB) >= loadLimitB) {
                Log.v("facebook_native_loade", "apk");
                return;
            }

            if (countUnshownRecent(adCacheB) > 5) {
                Log.v("facebook_native_loade", "30分钟内超过5次");
                return;
            }

            final long now = System.currentTimeMillis();
            if (lastLoadTimeB != null) {
                if (Math.abs(now - lastLoadTimeB) <= 20 * 1000) {
                    Log.v("facebook_native_loade", "60秒内不重复加载");
                    return;
                }
            }
            lastLoadTimeB = System.currentTimeMillis();

            if (Math.abs(now - lastNoFillTimeB) <= 60 * 60 * 1000) {
                Log.v("facebook_native_loade", "1002Time 赋值");
                return;
            }
            if (Math.abs(now - lastErrorTimeB) <= 10 * 60 * 1000) {
                Log.v("facebook_native_loade", "CODE 赋值");
                return;
            }
            Log.v("facebook_native_loade", "go");

            int maxCount = Integer.valueOf(AdConfig.getNativeCacheLimitB());
            if (adCacheB.size() < maxCount) {

                // Replacing the field makes an earlier B load's callback discard its result.
                nativeAdB = new NativeAd(context, adUnitId);

                if (nativeAdB != null) {
                    nativeAdB.unregisterView();
                }
                nativeAdB.setAdListener(new NativeAdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Ad error callback
                        Log.v("facebook_native_loade", "error " + adError.getErrorMessage());
                        // Code 1002 pauses B loads for an hour and 1001 for ten minutes, through
                        // the checks above.
                        if (1002 == adError.getErrorCode()) {
                            lastNoFillTimeB = System.currentTimeMillis();
                        }
                        if (1001 == adError.getErrorCode()) {
                            lastErrorTimeB = System.currentTimeMillis();
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        if (nativeAdB == null) {
                            return;
                        }

                        if (nativeAdB != ad) {
                            return;
                        }
                        AdEntry entry = new AdEntry();
                        entry.setNativeAd(nativeAdB);
                        entry.setLoadTime(System.currentTimeMillis());
                        entry.setShown(false);
                        // Newest first, matching the index 0 that showAd reads from cache B.
                        adCacheB.add(0, entry);
                        // The filters swap in new lists holding only unshown entries under 30
                        // minutes old.
                        adCacheB = filterRecent(adCacheB);
                        adCacheB = filterUnshown(adCacheB);
                        Log.v("facebook_native_loade", "success  " + adCacheB.size());
                        Log.v("load_ad_fc_native_m", "success  ");
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression logged callback
                    }

                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                });

                nativeAdB.loadAd();
            }

        } catch (Exception e) {
            Log.v("facebook_native_loade", "eee " + e.getMessage());
        }
    }



}
