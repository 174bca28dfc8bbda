/*
 * Preloads Facebook Audience Network interstitials into a list and shows the most recent one when
 * asked. If it cannot show one, it hands the request to AdManager with the next index of a
 * comma-separated network order. loadInterstitial goes through several checks before creating and
 * loading an ad: the AppUtils.isSocialAppInstalled check, a non-empty key, a 20-second throttle
 * and a cache-size cap. A loaded ad enters the list only from the onAdLoaded callback.
 * showInterstitial checks network and a config switch, then shows the head of loadedAds, or else
 * of fallbackAds, and records the show time.
 */
package com.fensavik.zoolother.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.fensavik.zoolother.ad.AdConfig;
import com.fensavik.zoolother.ad.AdManager;
import com.fensavik.zoolother.ad.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class InterstitialAdCache {


    /**
     * Static and starting at 0, so the first load call passes the throttle.
     */
    private static Long lastLoadTime = 0L;
    private static Long lastShowTime = 0L;
    private static InterstitialAdCache instance = null;

    /**
     * Newest first, because loaded ads are inserted at index 0. Unlike the banner and native
     * caches, no load time is kept, so nothing is pruned for age.
     */
    private List<InterstitialAd> loadedAds = new ArrayList<InterstitialAd>();
    private List<InterstitialAd> fallbackAds = new ArrayList<InterstitialAd>();

    public static InterstitialAdCache getInstance() {
        if (instance == null) {
            instance = new InterstitialAdCache();
        }

        return instance;
    }


    public void loadInterstitial(final Context context) {
        Log.v("facebook_inter_showe", "开始缓存facebook的ecpm ");
        // The whole load path is inside a try block, so a bad cache-size string or an SDK
        // exception is logged rather than thrown to the caller.
        try {
            // When this check fails, no ad is requested and the throttle timestamp is not touched.
            if (!AppUtils.isSocialAppInstalled(context, 0)) {
                Log.v("facebook_inter_showe", "apk ");
            } else {
                if (TextUtils.isEmpty(AdConfig.getFacebookInterstitialKey(context))) {
                    Log.v("facebook_inter_showe", "empty ");
                } else {
                    if (TextUtils.isEmpty(AdConfig.getFacebookInterstitialKey(context))) {
                        Log.v("facebook_inter_showe", "key ");
                    } else {
                        long curTime = System.currentTimeMillis();
                        // Skip loading again within 20 seconds of the last attempt.
                        if (lastLoadTime != null && Math.abs(curTime - lastLoadTime) <= 20 * 1000) {
                            return;
                        }
                        // Set before the size check, so a call refused by a full cache still
                        // restarts the 20-second window.
                        InterstitialAdCache.lastLoadTime = System.currentTimeMillis();
                        Log.v("facebook_inter_showe", "111");
                        // Example: with a cap of "1" and one ad already in the list, no new ad is
                        // requested.
                        if (loadedAds.size() < Integer.valueOf(AdConfig.getFacebookInterstitialCacheSize())) {
                            Log.v("facebook_inter_showe", "222");
                            final InterstitialAd interstitialAd = new InterstitialAd(context, AdConfig.getFacebookInterstitialKey(context));
                            interstitialAd.setAdListener(new InterstitialAdListener() {
                                @Override
                                public void onInterstitialDisplayed(Ad ad) {

                                }

                                @Override
                                public void onInterstitialDismissed(Ad ad) {

                                }

                                @Override
                                public void onError(Ad ad, AdError adError) {
                                    Log.v("facebook_inter_showe", "error:" + adError.getErrorMessage());
                                }

                                @Override
                                public void onAdLoaded(Ad ad) {
                                    // The captured final reference is what gets stored, and it
                                    // goes to the front so showInterstitial shows the newest ad.
                                    if (interstitialAd != null) {
                                        InterstitialAdCache.this.loadedAds.add(0, interstitialAd);
                                        Log.v("facebook_inter_showe", "成功" + loadedAds.size());
                                        Log.v("load_ad_fc_inter", "success  ");
                                    }
                                }

                                @Override
                                public void onAdClicked(Ad ad) {
                                }

                                @Override
                                public void onLoggingImpression(Ad ad) {

                                }
                            });

                            // Loading is asynchronous; the list grows only later, when onAdLoaded
                            // fires.
                            interstitialAd.loadAd();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.v("facebook_inter_showe", "eee " + e.getMessage());
        }
    }


    /**
     * order is this network's index in the comma-separated order string from AdConfig; a hand-off
     * calls AdManager with order + 1.
     */
    public void showInterstitial(Context context, int order, String placement) {
        Log.v("facebook_inter_show", "开始展示facebook的插屏");
        if (!AppUtils.isSocialAppInstalled(context,0)){
            // Hands off only when this is not the last entry. Example: with order "x,y,z", order 0
            // passes to 1, while order 2 stops and nothing is shown.
            if (order != AdConfig.getInterstitialAdOrder(context).split(",").length - 1) {
                AdManager.getInstance().showInterstitial(context, order + 1, placement);
                Log.v("facebook_inter_show", "order");
            }
        }else if (!AppUtils.isNetworkConnected(context)) {
            Log.v("facebook_inter_show", "net");
        } else if ("0".equals(AdConfig.getInterstitialAdSwitch(context))) {
            if (order != AdConfig.getInterstitialAdOrder(context).split(",").length - 1) {
                AdManager.getInstance().showInterstitial(context, order + 1, placement);
                Log.v("facebook_inter_show", "url");
            }
        } else {
            Log.v("facebook_inter_show", this.loadedAds.size() + ":::" + this.fallbackAds.size());

            // The head is shown and then removed, so each cached interstitial is shown at most
            // once.
            if (loadedAds != null && this.loadedAds.size() > 0 && this.loadedAds.get(0) != null) {
                Log.v("facebook_inter_show", "111");
                this.loadedAds.get(0).show();
                this.loadedAds.remove(0);
                // The show time is stored in the "interstitialAd" preferences under "show_time".
                SharedPreferences sharedPreferences = context.getSharedPreferences("interstitialAd", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putLong("show_time", System.currentTimeMillis());
                editor.apply();

                Log.v("facebook_inter_show", "222");
            } else if (fallbackAds != null && this.fallbackAds.size() > 0 && this.fallbackAds.get(0) != null) {
                Log.v("facebook_inter_show", "333");
                this.fallbackAds.get(0).show();
                this.fallbackAds.remove(0);
                SharedPreferences sharedPreferences = context.getSharedPreferences("interstitialAd", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putLong("show_time", System.currentTimeMillis());
                editor.apply();

                Log.v("facebook_inter_show", "555");
            } else {
                Log.v("facebook_inter_show", "666");
                int length = AdConfig.getInterstitialAdOrder(context).split(",").length;

                // Example: with three networks in the order, calls with order 0 or 1 move on, and
                // order 2 ends the chain without showing anything.
                if (order < length - 1) {
                    Log.v("facebook_inter_show", "777");
                    AdManager.getInstance().showInterstitial(context, order + 1, placement);
                }
            }
        }
    }
}
