/*
 * A LinearLayout for an about screen whose rows hand off to other apps: one row opens a mail
 * composer for a fixed address, another opens a policy web page, and a third container is filled
 * with a native ad. The static inflate stores the context, inflates the layout and calls
 * bindViews, so the click handlers are in place before the view is returned. loadAd is a separate
 * call the host makes after inflation.
 */
package com.dorsalix.zool.about;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorsalix.zool.R;
import com.fensavik.zoolother.ad.AdManager;
import com.fensavik.zoolother.ad.AnalyticsEvents;
import com.fensavik.zoolother.base.BaseApplication;

public class About extends LinearLayout {

    private RelativeLayout emailRow;
    private RelativeLayout policyRow;
    private RelativeLayout adRow;
    /**
     * Static, so every instance shares it; each constructor and inflate overwrite it, and both
     * click handlers start activities with whatever context was stored last.
     */
    private static Context appContext;


    public About(Context context) {
        super(context);
        appContext = context;
    }

    public About(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context;
    }

    public About(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        appContext = context;
    }

    public static About inflate(Context context) {
        appContext = context;
        // The cast only holds if the layout's root element is this class.
        About about = (About) inflate(context, R.layout.about_activity, null);
        about.bindViews();
        return about;
    }

    public void bindViews() {
        emailRow = findViewById(R.id.about_email_us);
        policyRow = findViewById(R.id.about_policy);
        emailRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent emailIntent = new Intent(
                        Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", "support@mail.example", null));
                appContext.startActivity(emailIntent);
            }
        });
        policyRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://privacy.example/policy/"));
                appContext.startActivity(intent);
            }
        });
    }

    public void loadAd() {

        adRow = findViewById(R.id.rl_about_adx_native);
        AdManager.getInstance().showNative(BaseApplication.appContext, adRow, 0, AnalyticsEvents.thirdSource);
    }
}
