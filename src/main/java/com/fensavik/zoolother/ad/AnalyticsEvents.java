/*
 * Holds the placement and source names that are passed along with ad requests, such as aboutSource
 * in MsgRate's native ad call. logEvent sends a named event with one key-value attribute through
 * Umeng's MobclickAgent.
 */
package com.fensavik.zoolother.ad;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class AnalyticsEvents {

    public static String interAdxPlacement = "inter_adx";
    public static String interAdxFallbackPlacement = "a_inter_adx";

    /**
     * The Alt fields below hold the same strings as these two, so events under either pair carry
     * identical values.
     */
    public static String aboutInPlacement = "about_in";
    public static String aboutOutPlacement = "about_out";

    public static String aboutInAltPlacement = "about_in";
    public static String aboutOutAltPlacement = "about_out";


    /**
     * Source tags naming where an ad request came from; they are handed to AdManager and on to the
     * caches.
     */
    public static String fromNotifySource = "from_notify";
    public static String fromFreeAppSource = "from_freeapp";
    public static String fromShortcutSource = "from_shortcut";
    public static String homeSource = "home";
    public static String tableSource = "table";
    public static String thirdSource = "third";
    public static String gameSource = "game";
    public static String exitSource = "exit";
    public static String aboutSource = "about";

    public static String boosterSource = "booster";
    public static String lockSource = "lock";

    public static String batterySource="battery";
    public static String wifiSource="wifi";
    public static String weatherSource="weather";


    public static void logEvent(Context context, String eventName, String key, String value) {
        // A new map on each call, so each event carries exactly one attribute.
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        MobclickAgent.onEvent(context, eventName, map);
    }
}
