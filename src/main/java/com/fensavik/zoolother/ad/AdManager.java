/*
 * Picks which ad network serves an interstitial or native ad, from comma-separated orders that
 * AdConfig supplies. The priority indexes that order: "1", "2" and "3" select different caches,
 * and any other entry does nothing. For interstitials, the time since the last stored show is
 * checked against an interval; if it is too short, the call moves on to the next entry with
 * priority plus one. A priority past the end of the list ends the attempt, and any exception is
 * caught and dropped, so callers get no result.
 */
package com.fensavik.zoolother.ad;

import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

import com.fensavik.zoolother.ads.AdmobInterstitialCache;
import com.fensavik.zoolother.ads.AdmobNativeCache;
import com.fensavik.zoolother.ads.AdxInterstitialCache;
import com.fensavik.zoolother.ads.InterstitialAdCache;
import com.fensavik.zoolother.ads.NativeAdCache;
import com.fensavik.zoolother.ads.NativeAdManager;

public class AdManager {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static AdManager instance = null;

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void showInterstitial(Context context, int priority, String source) {

        try {
            // The default of 0 means that with no stored time every interval check passes.
            Long lastShowTime = context.getSharedPreferences("interstitialAd", Context.MODE_PRIVATE).getLong("show_time", 0);
            String interstitialOrder = AdConfig.getInterstitialOrder(context);
            // A value such as "3, 1" splits into "3" and " 1"; the trim below removes the space.
            String[] interstitialList = interstitialOrder.split(",");
            // This bound is also what stops the recursion below.
            if (priority < interstitialList.length) {
                Log.v("ad_all_interstitial", "select item: " + interstitialList[priority]);
                switch (interstitialList[priority].trim()) {
                    case "1":
                        // The interval is in seconds, so "30" gives 30000 ms; a value that is not
                        // a number throws and is swallowed by the catch.
                        if (Math.abs(System.currentTimeMillis() - lastShowTime) > (Integer.valueOf(AdConfig.getFbInterstitialInterval()) * 1000)) {
                            Log.v("ad_all_interstitial", "fb");
                            InterstitialAdCache.getInstance().showInterstitial(context, priority, source);
                        } else {
                            // Every entry compares against the same lastShowTime, so each
                            // recursion checks the next entry against its own interval.
                            showInterstitial(context, priority + 1, source);
                            Log.v("ad_all_interstitial", "fb other");
                        }
                        break;
                    case "2":
                        if (Math.abs(System.currentTimeMillis() - lastShowTime) > (Integer.valueOf(AdConfig.getAdxInterstitialInterval()) * 1000)) {
                            Log.v("ad_all_interstitial", "adx");
                            AdxInterstitialCache.getInstance().showAd(context,priority, source);
                        } else {
                            showInterstitial(context, priority + 1, source);
                            Log.v("ad_all_interstitial", "adx other");
                        }
                        break;
                    case "3":
                        if (Math.abs(System.currentTimeMillis() - lastShowTime) > (Integer.valueOf(AdConfig.getAdxInterstitialInterval()) * 1000)) {
                            Log.v("ad_all_interstitial", "admob");
                            AdmobInterstitialCache.getInstance().showAd(context,priority, source);
                        } else {
                            showInterstitial(context, priority + 1, source);
                            Log.v("ad_all_interstitial", "admob other");
                        }
                        break;
                }

            }
        } catch (Exception e) {

        }

    }

    public void showNative(Context context, RelativeLayout layout, int priority, String source) {
        // Any failure, including a null order string, ends here and no ad is placed.
        try {
            String adOrder = AdConfig.getNativeOrder(context);
            String[] adList = adOrder.split(",");
            // Unlike interstitials there is no time check and no recursion here; the priority is
            // passed on to the chosen cache.
            if (priority < adList.length) {
                Log.v("ad_all_native", "select item: " + adList[priority]);
                switch (adList[priority].trim()) {
                    case "1":
                        Log.v("ad_all_native", "fcbook");
                        NativeAdManager.getInstance().showAd(context, layout, priority, source);
                        break;
                    case "2":
                        Log.v("ad_all_native", "adx");
                        NativeAdCache.getInstance().showNativeAd(context, layout, priority, source);
                        break;
                    case "3":
                        Log.v("ad_all_native", "admob");
                        AdmobNativeCache.getInstance().showAd(context, layout, priority, source);
                        break;
                }
            }
        } catch (Exception e) {

        }
    }
}
