/*
 * Sets up the app at process start. It starts MsgService, stores two timestamps in preferences,
 * and initializes analytics, the app's own init and ad configuration. Last, it triggers an ad
 * refresh.
 */
package com.dorsalix.zool;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.dorsalix.zool.allmessenger.MsgService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.fensavik.zoolother.ad.AdConfig;
import com.fensavik.zoolother.ad.AdRefresher;
import com.fensavik.zoolother.ad.AdUnitIds;
import com.fensavik.zoolother.base.BaseApplication;
import com.fensavik.zoolother.zool.ZoolInit;

public class ZoolApp extends BaseApplication {
    SharedPreferences batteryPrefs;

    @Override
    public void onCreate() {
        super.onCreate();
        // Started here, so it keeps running apart from ContainActivity's binding; that bind then
        // finds the service already up.
        startService(new Intent(this, MsgService.class));
        batteryPrefs = getSharedPreferences("batteryfile", Context.MODE_PRIVATE);
        // Overwritten with the current time on every process start.
        batteryPrefs.edit().putLong("showBatteryMillisTime",System.currentTimeMillis()).commit();
        //友盟统计
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        //zool初始化
        ZoolInit.init(getApplicationContext());
        AdConfig.setup(this);

        //FB统计
        //首先在FacebookSdk中进行sdk初始化
        FacebookSdk.sdkInitialize(appContext, AdUnitIds.facebookAppId);
        AppEventsLogger.activateApp(this);


        SharedPreferences preferences = getSharedPreferences("first_start",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Despite the key name, this is rewritten on every process start, so it holds the latest
        // start rather than the first. apply() saves it asynchronously.
        editor.putLong("first_time", System.currentTimeMillis());
        editor.apply();
        AdRefresher.refresh();
    }
}
