/*
 * Shows a native ad in the exit slot and offers to leave or stay; the screen that started it for a
 * result decides what to do from the code it gets back.
 */
package com.fensavik.zoolother.seeactivity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.fensavik.zoolother.ResourceIds;
import com.fensavik.zoolother.ad.AdManager;
import com.fensavik.zoolother.ad.AnalyticsEvents;
import com.fensavik.zoolother.base.AppActivity;
import com.fensavik.zoolother.base.BaseApplication;

/**
 * Exit screen: its exit button returns result 100, which closes the screen that opened it; cancel
 * just goes back.
 */
public class TuikActivity extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold exit_native_ad, exit_ok and exit_cancel, or the lookups below
        // return null.
        setContentView(ResourceIds.LayoutIds.activity_tuik);
        RelativeLayout adLayout = findViewById(ResourceIds.id.exit_native_ad);
        // Passes the application context rather than this activity.
        AdManager.getInstance().showNative(BaseApplication.appContext, adLayout, 0, AnalyticsEvents.exitSource);
        findViewById(ResourceIds.id.exit_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before finish so that the result reaches the caller.
                setResult(100);
                finish();
            }
        });
        findViewById(ResourceIds.id.exit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set, so the caller gets RESULT_CANCELED (0), and the main screen
                // stays open, as MainScreenTest checks.
                finish();
            }
        });
    }
}
