/*
 * Stand-in for the Umeng analytics agent (an analytics service, not rebuilt here): only the members
 * this app calls. Each call logs under the tag "MobclickAgent".
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class MobclickAgent {
    public static void setScenarioType(Context context, EScenarioType type) {
        Log.i("MobclickAgent", "scenario " + type);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Log.i("MobclickAgent", eventId + " " + map);
    }

    public enum EScenarioType {
        E_UM_NORMAL
    }
}
