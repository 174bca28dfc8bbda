/*
 * An activity version of the about screen that shows a native ad on creation and wires three
 * controls: one closes the screen, one shares a store link to this app, and one opens a policy
 * page. Leaving by the close control, or pressing any key, also requests an interstitial ad
 * through AdManager.
 */
package com.dorsalix.zool.about;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorsalix.zool.R;
import com.fensavik.zoolother.ad.AdConfig;
import com.fensavik.zoolother.ad.AdManager;
import com.fensavik.zoolother.ad.AnalyticsEvents;
import com.fensavik.zoolother.base.BaseApplication;

public class LAboutActivity extends Activity {

    private ImageView exitButton;
    private RelativeLayout shareButton, policyButton;
    private RelativeLayout adContainer;

    /**
     * Builds a plain-text share carrying a store listing link made from this app's own package
     * name, and lets the user pick the target from a system chooser.
     */
    private void shareApp() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String packageName = getPackageName();
        String url = "https://play.google.com/store/apps/details?id="
                + packageName;
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "VideoCall");
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(shareIntent, "Shearing Option"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutactivity);
        adContainer = findViewById(R.id.rl_about_adx_native);
        AdManager.getInstance().showNative(BaseApplication.appContext, adContainer, 0, AnalyticsEvents.aboutSource);

        exitButton = findViewById(R.id.tuichu);
        // The view with the email id is used here as the share button, not for email.
        shareButton = findViewById(R.id.about_email_us);
        policyButton = findViewById(R.id.about_policy);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish only schedules the close, so the interstitial request that follows still
                // runs while the activity is on its way out.
                finish();
                AdManager.getInstance().showInterstitial(BaseApplication.appContext,
                        Integer.valueOf(AdConfig.getAdType()), AnalyticsEvents.aboutOutPlacement);
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareApp();
            }
        });
        policyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri url = Uri.parse("https://privacy.example/policy/");
                Intent intent = new Intent(Intent.ACTION_VIEW, url);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Runs for every key, not only Back, and before the default handling, which for Back
        // finishes the activity.
        AdManager.getInstance().showInterstitial(BaseApplication.appContext,
                Integer.valueOf(AdConfig.getAdType()), AnalyticsEvents.aboutOutPlacement);
        return super.onKeyDown(keyCode, event);
    }
}
