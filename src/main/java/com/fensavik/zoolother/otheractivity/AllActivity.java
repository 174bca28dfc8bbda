/*
 * Shows the installed apps from AppLoader in a three-column grid, launches whichever app is
 * tapped, and places a banner plus interstitial ads. onCreate inflates the layout, binds views,
 * copies the loaded apps into the list that the adapter and click handler both index, and wires
 * the back control. Both the back key and the back control end in showWelcome, which may open
 * another screen before finishing this one. onResume asks for another interstitial unless the
 * activity was started with a "from" extra of "receive", and only once 18 seconds have passed
 * since the stored show time.
 */
package com.fensavik.zoolother.otheractivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsalix.zool.allmessenger.AllMsgBean;
import com.dorsalix.zool.allmessenger.AppListAdapter;
import com.fensavik.zoolother.ResourceIds;
import com.fensavik.zoolother.ad.AdConfig;
import com.fensavik.zoolother.ad.AdManager;
import com.fensavik.zoolother.ads.BannerAdCache;
import com.fensavik.zoolother.base.AppActivity;
import com.fensavik.zoolother.base.BaseApplication;
import com.fensavik.zoolother.util.AppLoader;
import com.fensavik.zoolother.zool.AfterLiveService;

import java.util.ArrayList;
import java.util.Random;

public class AllActivity extends AppActivity {


    RecyclerView appList;
    TextView backButton;
    RelativeLayout adBanner;

    private ArrayList<AllMsgBean> apps;

    /**
     * getLaunchIntentForPackage gives null for a package without a launcher entry; any exception
     * raised while starting it is swallowed by the item click listener's catch block.
     */
    private void launchApp(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        context.startActivity(intent);
    }

    /**
     * Must run after setContentView, because findViewById searches the inflated layout; called
     * earlier, all three fields would be null.
     */
    private void bindViews() {
        backButton = findViewById(ResourceIds.id.back);
        adBanner = findViewById(ResourceIds.id.adsBanner);
        appList = findViewById(ResourceIds.id.item_install_app);

    }

    // Opens the welcome screen with the configured probability, then closes this screen
    public void showWelcome() {
        Class<?> clz;
        try {
            // nextInt(100) + 1 ranges over 1 to 100, so a rate of 30 opens the welcome screen on
            // 30 of 100 draws, 0 never, and 100 always; a non-numeric rate throws
            // NumberFormatException, which this catch does not handle.
            if (new Random().nextInt(100) + 1 <= Integer.valueOf(AdConfig.getWelcomeRate())) {
                // Because the class is looked up by name, its absence only raises
                // ClassNotFoundException, after which this screen still finishes.
                clz = Class
                        .forName("com.dorsalix.zool.Other.WelcomeActivity");
                Intent intent = new Intent(AllActivity.this, clz);
                intent.putExtra("from", "outapp");
                startActivity(intent);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }


        finish();
    }

    @Override
    public void onBackPressed() {
        // The superclass handling runs first, then showWelcome still gets its chance to open the
        // welcome screen.
        super.onBackPressed();
        showWelcome();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutIds.act_notify);
        // The service is started only below Android O; on O and later this step is skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // 唤醒
            startService(new Intent(this, AfterLiveService.class));
        }
        bindViews();
        // The click handler and bindItem both read positions from this list, so it must hold the
        // same items the adapter was given.
        apps = new ArrayList<>();
        apps.addAll(AppLoader.getInstance(this).apps);
        appList.setLayoutManager(new GridLayoutManager(this, 3));
        appList.setItemAnimator(new DefaultItemAnimator());
        AppListAdapter adapter = new AppListAdapter(apps, ResourceIds.LayoutIds.item_messenger_list) {

            // Fills one cell's label and icon from the app at the position the RecyclerView asks
            // for.
            public void bindItem(AppListAdapter.ViewHolder viewHolder, int position) {
                TextView labelView = viewHolder
                        .findView(ResourceIds.id.tv_name);
                ImageView iconView = viewHolder
                        .findView(ResourceIds.id.iv_app);
                labelView.setText(apps.get(position).getLabel());
                iconView.setImageDrawable(apps.get(position).getIcon());
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Assumes every holder was created by AppListAdapter, since it is cast to
                // AppListAdapter.ViewHolder before binding.
                bindItem((AppListAdapter.ViewHolder) holder, position);
            }
        };
        adapter.setOnItemClickListener(new AppListAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Any failure, such as a package with no launch intent, is dropped silently and
                // the tap does nothing.
                try {
                    String packageName = apps.get(position).getPackageName();
                    launchApp(AllActivity.this, packageName);
                } catch (Exception e) {
                }
            }
        });
        appList.setAdapter(adapter);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWelcome();
            }
        });
        BannerAdCache.getInstance().showBanner(BaseApplication.appContext, adBanner);

        AdManager.getInstance().showInterstitial(BaseApplication.appContext, 1, "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calling equals on the literal means a missing "from" extra counts as not "receive" and
        // goes on to the time check.
        if (!"receive".equals(getIntent().getStringExtra("from"))) {

            // Show another interstitial only if the last one is more than 18 seconds old
            SharedPreferences preferences = getSharedPreferences(
                    "interstitialAd", MODE_PRIVATE);
            Long time = preferences.getLong("show_time", 0);
            // A missing "show_time" defaults to 0, giving a huge gap, so the ad is requested; a
            // value stored 10,000 ms ago gives 10000, which is not above 18000, so it is skipped.
            Long elapsed = Math.abs(System.currentTimeMillis() - time);
            if (elapsed > 18000) {
                AdManager.getInstance().showInterstitial(BaseApplication.appContext, 1, "");
            }

        }
    }

}
