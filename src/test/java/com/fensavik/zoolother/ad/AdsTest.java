/*
 * Drives AdManager against the caches that the app start fills, using the stubbed ad SDKs. It
 * steers the choice by writing order and switch values into the ad_config preferences. It fakes
 * the passing of time by moving stored timestamps back. From the asserts, order entry 1 is
 * Facebook, 2 is adx and 3 is admob. Each test idles the main looper first, so that the preloads
 * posted at start have answered before anything is counted.
 */
package com.fensavik.zoolother.ad;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsalix.zool.PhoneTest;
import com.dorsalix.zool.R;
import com.fensavik.zoolother.ads.AdmobInterstitialCache;
import com.fensavik.zoolother.ads.AdmobNativeCache;
import com.fensavik.zoolother.ads.AdxInterstitialCache;
import com.fensavik.zoolother.ads.InterstitialAdCache;
import com.fensavik.zoolother.ads.NativeAdCache;
import com.fensavik.zoolother.ads.NativeAdManager;
import com.fensavik.zoolother.model.AdEntry;
import com.google.android.gms.ads.NativeExpressAdView;

import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: the caches that the app start preloads, served by the configured order. */
public class AdsTest extends PhoneTest {

    private void config(String key, String value) {
        // commit writes synchronously, so the very next AdManager call already reads the new
        // value.
        app.getSharedPreferences("ad_config", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /** The app's clock is the machine's: time passes here by moving the stored times back. */
    private void clearIntervalGate() {
        // A show time of 0 makes the last interstitial look long past, so the interval check
        // passes for the next show.
        app.getSharedPreferences("interstitialAd", Context.MODE_PRIVATE).edit().putLong("show_time", 0).commit();
    }

    private static void moveBack(Class<?> cache, String stamp, long millis) throws Exception {
        Field field = cache.getDeclaredField(stamp);
        field.setAccessible(true);
        // The stamp is a static field, set to now minus millis, as if the last load happened that
        // long ago.
        field.set(null, System.currentTimeMillis() - millis);
    }

    private long lastShown(String file, String key) {
        // Returns 0 when nothing has been shown yet, which is why the asserts compare against 0.
        return app.getSharedPreferences(file, Context.MODE_PRIVATE).getLong(key, 0);
    }

    @Test
    public void startPreloadsAndTheFirstNetworkOfTheOrderShows() {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, AdxInterstitialCache.getInstance().getCachedCount());
        assertEquals(2, AdmobInterstitialCache.getInstance().getCachedCount());

        // order 1,2,3: Facebook first
        AdManager.getInstance().showInterstitial(app, 0, AnalyticsEvents.homeSource);
        // Both other caches still hold their two ads, so the show was served by Facebook.
        assertTrue(lastShown("interstitialAd", "show_time") > 0);
        assertEquals(2, AdxInterstitialCache.getInstance().getCachedCount());
        assertEquals(2, AdmobInterstitialCache.getInstance().getCachedCount());

        RelativeLayout slot = new RelativeLayout(app);
        AdManager.getInstance().showNative(app, slot, 0, AnalyticsEvents.homeSource);
        assertEquals(View.VISIBLE, slot.getVisibility());
        TextView title = slot.findViewById(R.id.native_ad_title);
        // The title text equals the Facebook native placement id, which identifies the network
        // that filled the slot.
        assertEquals(AdUnitIds.facebookNativePlacement, title.getText().toString());
        assertTrue(lastShown("native_ad", "show_native_ad_time") > 0);
    }

    @Test
    public void eachInterstitialShowsOnceThenTheSlotGoesToTheNextSourceUpToTheLast() {
        shadowOf(Looper.getMainLooper()).idle();
        config("interstitialOrder", "2,3");
        // With order 2,3, adx serves each show and drops from 1 ad to 0, while admob keeps its 2.
        for (int left = 1; left >= 0; left--) {
            clearIntervalGate();
            AdManager.getInstance().showInterstitial(app, 0, AnalyticsEvents.homeSource);
            assertEquals(left, AdxInterstitialCache.getInstance().getCachedCount());
            assertEquals(2, AdmobInterstitialCache.getInstance().getCachedCount());
        }
        clearIntervalGate();
        // adx is now empty, so the slot passes to admob, which goes from 2 ads to 1.
        AdManager.getInstance().showInterstitial(app, 0, AnalyticsEvents.homeSource);
        assertEquals(1, AdmobInterstitialCache.getInstance().getCachedCount());

        // adx is the last source now: nothing further is tried
        config("interstitialOrder", "3,2");
        clearIntervalGate();
        // Starting at position 1 of 3,2 lands on adx, the last entry, so admob keeps its one ad.
        AdManager.getInstance().showInterstitial(app, 1, AnalyticsEvents.homeSource);
        assertEquals(1, AdmobInterstitialCache.getInstance().getCachedCount());
    }

    @Test
    public void withinTheIntervalTheSlotGoesToTheNextSource() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        config("interstitialOrder", "1,3");
        config("adxInterstitialInterval", "0");
        AdManager.getInstance().showInterstitial(app, 0, AnalyticsEvents.homeSource);
        assertEquals(2, AdmobInterstitialCache.getInstance().getCachedCount());

        // Facebook has an ad again, but its 30 s have not passed
        moveBack(InterstitialAdCache.class, "lastLoadTime", 21000);
        InterstitialAdCache.getInstance().loadInterstitial(app);
        shadowOf(Looper.getMainLooper()).idle();
        AdManager.getInstance().showInterstitial(app, 0, AnalyticsEvents.homeSource);
        // Facebook is loaded but still within its interval, so admob serves and drops to 1.
        assertEquals(1, AdmobInterstitialCache.getInstance().getCachedCount());

        app.getSharedPreferences("interstitialAd", Context.MODE_PRIVATE).edit()
                .putLong("show_time", System.currentTimeMillis() - 31000).commit();
        // Now that the last show is 31 s ago, Facebook serves and admob stays at 1.
        AdManager.getInstance().showInterstitial(app, 0, AnalyticsEvents.homeSource);
        assertEquals(1, AdmobInterstitialCache.getInstance().getCachedCount());
    }

    @Test
    public void cachedAdsExpireAfterThirtyMinutes() {
        shadowOf(Looper.getMainLooper()).idle();
        config("nativeOrder", "1,2");
        long now = System.currentTimeMillis();
        // 29 minutes is just inside the 30-minute life of a cached ad, and 31 minutes is just past
        // it.
        for (AdEntry entry : NativeAdManager.adCacheA) entry.setLoadTime(now - 29 * 60000);
        for (AdEntry entry : NativeAdManager.adCacheB) entry.setLoadTime(now - 31 * 60000);
        RelativeLayout slot = new RelativeLayout(app);
        AdManager.getInstance().showNative(app, slot, 0, AnalyticsEvents.homeSource);
        // The slot took the ad from cache A, leaving it empty, and adx kept its 2.
        assertEquals(0, NativeAdManager.adCacheA.size());
        assertEquals(2, NativeAdCache.getInstance().getCachedCount());

        // A is used, B expired: the slot goes to adx
        AdManager.getInstance().showNative(app, slot, 0, AnalyticsEvents.homeSource);
        assertEquals(1, NativeAdCache.getInstance().getCachedCount());
    }

    @Test
    public void aNetworkLoadsAtMostOnceIn20Seconds() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        AdxInterstitialCache.getInstance().loadMatchAd(app);
        shadowOf(Looper.getMainLooper()).idle();
        // A load straight after the start's preload falls within 20 s and is skipped, so the count
        // stays at 2.
        assertEquals(2, AdxInterstitialCache.getInstance().getCachedCount());
        moveBack(AdxInterstitialCache.class, "lastMatchLoadTime", 21000);
        AdxInterstitialCache.getInstance().loadMatchAd(app);
        shadowOf(Looper.getMainLooper()).idle();
        // Once the stamp is 21 s old, the load goes ahead and adds a third ad.
        assertEquals(3, AdxInterstitialCache.getInstance().getCachedCount());
    }

    @Test
    public void aNetworkSwitchedOffHandsTheNativeSlotOn() {
        shadowOf(Looper.getMainLooper()).idle();
        config("nativeOrder", "2,3");
        config("nativeAdSwitch", "0");
        RelativeLayout slot = new RelativeLayout(app);
        AdManager.getInstance().showNative(app, slot, 0, AnalyticsEvents.homeSource);
        // The switched-off first network keeps its two ads, and admob, next in the order, fills
        // the slot.
        assertEquals(2, NativeAdCache.getInstance().getCachedCount());
        assertEquals(1, AdmobNativeCache.getInstance().getAvailableCount());
        // An admob native arrives as a NativeExpressAdView wrapped in a FrameLayout, the slot's
        // first child.
        assertTrue(((FrameLayout) slot.getChildAt(0)).getChildAt(0) instanceof NativeExpressAdView);
    }
}
