/*
 * Shows the splash screen and then opens ContainActivity, choosing a path from a "isFirst" flag
 * kept in the "file" preferences. On the first launch a worker thread paces a 0 to 100 percent
 * loading text, about 45 ms a step. Each update is posted to the main thread, which moves on when
 * the count hits 100. Later launches wait 800 ms and pick the interstitial source from the "from"
 * intent extra. In both paths the flag is written false before the splash ends.
 */
package com.dorsalix.zool.Other;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.dorsalix.zool.R;
import com.fensavik.zoolother.ad.AdConfig;
import com.fensavik.zoolother.ad.AdManager;
import com.fensavik.zoolother.ad.AnalyticsEvents;
import com.fensavik.zoolother.base.BaseApplication;

public class WelcomeActivity extends AppCompatActivity {

    private TextView loadingText;
    SharedPreferences prefs;

    /**
     * With 101 as the limit, the values 0 through 100 are shown. Reaching 100 triggers the move to
     * the main screen.
     */
    private int maxProgress = 101;//设置最大进度值
    /**
     * Changed only inside runnables on the main thread; the worker thread just reads it to decide
     * whether to keep posting.
     */
    private int progress = 0;//定义进度值
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wel_activity);
        prefs = getSharedPreferences("file", Context.MODE_PRIVATE);//实例化prefs,并设置私有访问权限
        boolean isFirst = prefs.getBoolean("isFirst", true);
        handler = new Handler();
        if (isFirst) {
            loadingText = findViewById(R.id.splash_tv_loading);
            // This thread only sleeps and posts; every text update runs on the main thread through
            // handler. It ends once the count is done or the splash is left.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The worker can post several runnables before the main thread runs any of
                    // them, so extra posts can pile up. The guard inside each runnable drops them.
                    while (progress < maxProgress && !isFinishing()) {
                        try {
                            Thread.sleep(45);//设置休眠时间
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Once progress passes 100, or the splash was left, the posted
                                // runnables do nothing.
                                if (progress < maxProgress && !isFinishing()) {
                                    loadingText.setText("Loading... " + progress
                                            + "%");
                                    // At 100: start the main screen, show the home interstitial,
                                    // then finish. Finishing makes isFinishing() true, which ends
                                    // the worker loop.
                                    if (progress == 100) {
                                        Intent home = new Intent(
                                                WelcomeActivity.this,
                                                ContainActivity.class);//实例化Intent
                                        startActivity(home);//通过启动其他Activity界面
                                        AdManager.getInstance().showInterstitial(BaseApplication.appContext,
                                                Integer.valueOf(AdConfig.getHomeIndex()), AnalyticsEvents.homeSource);
                                        finish();//退出后不能返回
                                    }
                                    progress++;
                                }
                            }
                        });
                    }
                }
            }).start();
        } else {
            // Returning users skip the counter and leave after a fixed 800 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent home = new Intent(WelcomeActivity.this,
                            ContainActivity.class);
                    startActivity(home);
                    // "outapp" uses the out-app index. "notify" and "shortcut" use the home index
                    // with their own analytics source. A missing or other extra falls through to
                    // the plain home source.
                    if ("outapp" .equals(getIntent().getStringExtra("from"))) {
                        AdManager.getInstance().showInterstitial(BaseApplication.appContext,
                                Integer.valueOf(AdConfig.getOutAppIndex()), AnalyticsEvents.fromFreeAppSource);
                    } else if("notify".equals(getIntent().getStringExtra("from"))){
                        AdManager.getInstance().showInterstitial(BaseApplication.appContext,
                                Integer.valueOf(AdConfig.getHomeIndex()), AnalyticsEvents.fromNotifySource);
                    } else if("shortcut".equals(getIntent().getStringExtra("from"))){
                        AdManager.getInstance().showInterstitial(BaseApplication.appContext,
                                Integer.valueOf(AdConfig.getHomeIndex()), AnalyticsEvents.fromShortcutSource);
                    } else {
                        AdManager.getInstance().showInterstitial(BaseApplication.appContext,
                                Integer.valueOf(AdConfig.getHomeIndex()), AnalyticsEvents.homeSource);
                    }
                    WelcomeActivity.this.finish();
                }
            }, 800);
        }
        // commit() writes synchronously before either delayed path runs. So the next launch takes
        // the short path even if this splash is left early.
        prefs.edit().putBoolean("isFirst", false).commit();
    }
}
