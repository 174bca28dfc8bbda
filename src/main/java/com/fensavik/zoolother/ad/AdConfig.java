/*
 * Reads ad settings as raw strings: no getter parses or checks a value, so callers get stored text
 * such as "1,2,3" for an order or "30" for an interval, and a malformed stored value reaches them
 * unchanged. Nothing in this class writes "ad_config"; a test writes "interstitialOrder" into it
 * directly to choose one network. The getters that take no context depend on setup having run:
 * until then appContext is null, and they throw a NullPointerException. Alias getters share a key,
 * so a value stored for one is seen by all of them.
 */
package com.fensavik.zoolother.ad;

import android.content.Context;

/**
 * Ad settings. Each getter returns a string from the private preferences file "ad_config", under
 * the key named after the getter, or its default. Getters without a context read through the one
 * that setup keeps. Getters that name one list read one key.
 */
public class AdConfig {
    /**
     * Default for both order keys: one string of three comma-separated entries.
     */
    private static final String ORDER = "1,2,3";
    /**
     * Default for every switch and for loadFlag, so an unset switch reads as "1".
     */
    private static final String SWITCH_ON = "1";
    /**
     * Default for the four index keys and for adType.
     */
    private static final String INDEX = "0";
    /**
     * Default for both interstitial intervals.
     */
    private static final String INTERVAL = "30";
    /**
     * Default for every cache size and cache limit key.
     */
    private static final String CACHE_SIZE = "2";

    /**
     * Held in a static field for the life of the process, so whatever context is passed stays
     * reachable; only the two-argument get reads it.
     */
    private static Context appContext;

    /**
     * A later call replaces the stored context, and null is not checked here.
     */
    public static void setup(Context context) {
        appContext = context;
    }

    /**
     * Opens the private file on every call; a value stored under the key wins over the default,
     * and a non-string value under that key makes getString throw ClassCastException.
     */
    private static String get(Context context, String key, String defValue) {
        return context.getSharedPreferences("ad_config", Context.MODE_PRIVATE).getString(key, defValue);
    }

    /**
     * Uses the context kept by setup and throws NullPointerException if setup has not run.
     */
    private static String get(String key, String defValue) {
        return get(appContext, key, defValue);
    }

    // orders: one key per list
    public static String getInterstitialOrder(Context context) {
        return get(context, "interstitialOrder", ORDER);
    }

    /**
     * Same key and default as getInterstitialOrder, so no separate key is ever read for it.
     */
    public static String getInterstitialAdOrder(Context context) {
        return getInterstitialOrder(context);
    }

    /**
     * A third name for the same interstitialOrder value.
     */
    public static String getInterstitialSources(Context context) {
        return getInterstitialOrder(context);
    }

    public static String getNativeOrder(Context context) {
        return get(context, "nativeOrder", ORDER);
    }

    /**
     * Reads nativeOrder, the same key as getNativeOrder.
     */
    public static String getNativeAdOrder(Context context) {
        return getNativeOrder(context);
    }

    // switches
    public static String getFacebookSwitch(Context context) {
        return get(context, "facebookSwitch", SWITCH_ON);
    }

    public static String getAdxSwitch(Context context) {
        return get(context, "adxSwitch", SWITCH_ON);
    }

    public static String getInterstitialSwitch(Context context) {
        return get(context, "interstitialSwitch", SWITCH_ON);
    }

    /**
     * Unlike the order aliases, this reads its own key, separate from interstitialSwitch, so the
     * two switches can hold different values.
     */
    public static String getInterstitialAdSwitch(Context context) {
        return get(context, "interstitialAdSwitch", SWITCH_ON);
    }

    public static String getNativeAdSwitch(Context context) {
        return get(context, "nativeAdSwitch", SWITCH_ON);
    }

    public static String getAdmobNativeSwitch(Context context) {
        return get(context, "admobNativeSwitch", SWITCH_ON);
    }

    public static String getFacebookBannerSwitch(Context context) {
        return get(context, "facebookBannerSwitch", SWITCH_ON);
    }

    /**
     * Shares the switch default "1" although it is not named a switch.
     */
    public static String getLoadFlag(Context context) {
        return get(context, "loadFlag", SWITCH_ON);
    }

    // indexes into the orders
    public static String getHomeIndex() {
        return get("homeIndex", INDEX);
    }

    public static String getOutAppIndex() {
        return get("outAppIndex", INDEX);
    }

    public static String getTableIndex() {
        return get("tableIndex", INDEX);
    }

    public static String getAboutIndex() {
        return get("aboutIndex", INDEX);
    }

    /**
     * adType is read with the index default "0".
     */
    public static String getAdType() {
        return get("adType", INDEX);
    }

    // intervals in seconds
    public static String getFbInterstitialInterval() {
        // The Facebook and AdX intervals are stored apart, and both default to "30".
        return get("fbInterstitialInterval", INTERVAL);
    }

    public static String getAdxInterstitialInterval() {
        return get("adxInterstitialInterval", INTERVAL);
    }

    // percent of AllActivity exits that open the welcome screen
    public static String getWelcomeRate() {
        // Percent as a string; with nothing stored it is "50", and the caller has to turn it into
        // a number.
        return get("welcomeRate", "50");
    }

    // cache sizes
    public static String getFacebookInterstitialCacheSize() {
        return get("facebookInterstitialCacheSize", CACHE_SIZE);
    }

    /**
     * Limits A and B are separate keys with one default, matching placement ids A and B below.
     */
    public static String getNativeCacheLimitA() {
        return get("nativeCacheLimitA", CACHE_SIZE);
    }

    public static String getNativeCacheLimitB() {
        return get("nativeCacheLimitB", CACHE_SIZE);
    }

    public static String getAdxEcpmCacheSize() {
        return get("adxEcpmCacheSize", CACHE_SIZE);
    }

    public static String getAdxMatchCacheSize() {
        return get("adxMatchCacheSize", CACHE_SIZE);
    }

    public static String getAdmobEcpmCacheSize() {
        return get("admobEcpmCacheSize", CACHE_SIZE);
    }

    public static String getAdmobMatchCacheSize() {
        return get("admobMatchCacheSize", CACHE_SIZE);
    }

    public static String getAdxNativeEcpmCacheSize() {
        return get("adxNativeEcpmCacheSize", CACHE_SIZE);
    }

    public static String getAdxNativeNormalCacheSize() {
        return get("adxNativeNormalCacheSize", CACHE_SIZE);
    }

    public static String getAdmobNativeEcpmCacheLimit() {
        return get("admobNativeEcpmCacheLimit", CACHE_SIZE);
    }

    public static String getAdmobNativeNormalCacheLimit() {
        return get("admobNativeNormalCacheLimit", CACHE_SIZE);
    }

    public static String getAdxBannerEcpmCacheSize() {
        return get("adxBannerEcpmCacheSize", CACHE_SIZE);
    }

    public static String getAdxBannerNormalCacheSize() {
        return get("adxBannerNormalCacheSize", CACHE_SIZE);
    }

    // unit ids
    public static String getFacebookInterstitialKey(Context context) {
        // Unit ids default to the AdUnitIds constants until a value is stored under the key.
        return get(context, "facebookInterstitialKey", AdUnitIds.facebookInterstitialPlacement);
    }

    public static String getNativePlacementIdA(Context context) {
        return get(context, "nativePlacementIdA", AdUnitIds.facebookNativePlacement);
    }

    /**
     * Both A and B fall back to the same Facebook native placement until one of them is stored.
     */
    public static String getNativePlacementIdB(Context context) {
        return get(context, "nativePlacementIdB", AdUnitIds.facebookNativePlacement);
    }

    /**
     * The AdX and AdMob ecpm and match interstitial ids all fall back to the one AdMob
     * interstitial unit.
     */
    public static String getAdxEcpmInterstitialId(Context context) {
        return get(context, "adxEcpmInterstitialId", AdUnitIds.admobInterstitialUnit);
    }

    public static String getAdxMatchInterstitialId(Context context) {
        return get(context, "adxMatchInterstitialId", AdUnitIds.admobInterstitialUnit);
    }

    public static String getAdmobEcpmInterstitialId(Context context) {
        return get(context, "admobEcpmInterstitialId", AdUnitIds.admobInterstitialUnit);
    }

    public static String getAdmobMatchInterstitialId(Context context) {
        return get(context, "admobMatchInterstitialId", AdUnitIds.admobInterstitialUnit);
    }

    /**
     * The four native keys all fall back to one AdMob native unit.
     */
    public static String getAdxNativeEcpmKey(Context context) {
        return get(context, "adxNativeEcpmKey", AdUnitIds.admobNativeUnit);
    }

    public static String getAdxNativeNormalKey(Context context) {
        return get(context, "adxNativeNormalKey", AdUnitIds.admobNativeUnit);
    }

    public static String getAdmobNativeEcpmId(Context context) {
        return get(context, "admobNativeEcpmId", AdUnitIds.admobNativeUnit);
    }

    public static String getAdmobNativeNormalId(Context context) {
        return get(context, "admobNativeNormalId", AdUnitIds.admobNativeUnit);
    }

    /**
     * Both banner keys fall back to one AdMob banner unit.
     */
    public static String getAdxBannerEcpmKey(Context context) {
        return get(context, "adxBannerEcpmKey", AdUnitIds.admobBannerUnit);
    }

    public static String getAdxBannerNormalKey(Context context) {
        return get(context, "adxBannerNormalKey", AdUnitIds.admobBannerUnit);
    }
}
