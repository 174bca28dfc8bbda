/*
 * Holds identifier strings for Facebook and AdMob, with one app id and one field per ad format or
 * screen. The fields are public, static and not final, so any code can reassign them at runtime.
 */
package com.fensavik.zoolother.ad;

public class AdUnitIds {

    /**
     * The app-level id, apart from the per-placement ids below.
     */
    public static String facebookAppId = "YOUR_FACEBOOK_APP_ID";

    public static String facebookBannerPlacement = "YOUR_FACEBOOK_PLACEMENT_ID_1";
    public static String facebookNativePlacement = "YOUR_FACEBOOK_PLACEMENT_ID_2";
    public static String facebookInterstitialPlacement = "YOUR_FACEBOOK_PLACEMENT_ID_3";

    public static String facebookRewardPlacement = "YOUR_FACEBOOK_PLACEMENT_ID_4";
    public static String facebookExitPlacement = "YOUR_FACEBOOK_PLACEMENT_ID_5";


    /**
     * AdMob unit ids, one per format or screen.
     */
    public static String admobBannerUnit = "YOUR_ADMOB_AD_UNIT_ID_1";
    public static String admobNativeUnit = "YOUR_ADMOB_AD_UNIT_ID_2";
    public static String admobInterstitialUnit = "YOUR_ADMOB_AD_UNIT_ID_3";
    public static String admobAppOpenUnit = "YOUR_ADMOB_AD_UNIT_ID_4";
    public static String admobRewardUnit = "YOUR_ADMOB_AD_UNIT_ID_5";

    public static String admobExitUnit = "YOUR_ADMOB_AD_UNIT_ID_6";
    public static String admobSplashUnit = "YOUR_ADMOB_AD_UNIT_ID_7";
    public static String admobTableUnit = "YOUR_ADMOB_AD_UNIT_ID_8";
    public static String admobAboutUnit = "YOUR_ADMOB_AD_UNIT_ID_9";
    public static String admobBoosterUnit = "YOUR_ADMOB_AD_UNIT_ID_10";


}
