/*
 * A view showing installed messaging apps in a four-column grid, where tapping an icon launches
 * that app and then records the tap in ClickCounter. newInstance inflates the layout and passes
 * the list to setAppList, which loads ads and builds a fresh adapter on each call. Ads are
 * throttled by a timestamp kept in preferences, and the banner is held back on the very first run.
 */
package com.dorsalix.zool.allmessenger;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsalix.zool.R;
import com.fensavik.zoolother.ad.AdManager;
import com.fensavik.zoolother.ad.AnalyticsEvents;
import com.fensavik.zoolother.ads.FacebookBannerCache;
import com.fensavik.zoolother.base.BaseApplication;

import java.util.LinkedList;
import java.util.List;

public class MessengerFragment extends LinearLayout {
    private List<AllMsgBean> apps = new LinkedList<>();
    private Context context;
    private RecyclerView appList;
    private SharedPreferences firstRunPrefs;
    private SharedPreferences homePrefs;
    RelativeLayout fbAdContainer;
    private RelativeLayout adLayout;

    public MessengerFragment(Context context) {
        super(context);
        this.context = context;
    }

    public MessengerFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MessengerFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * The cast only holds if the messenger_list root element is this class.
     */
    public static MessengerFragment newInstance(Context context, List<AllMsgBean> apps) {
        MessengerFragment fragment = (MessengerFragment) inflate(context, R.layout.messenger_list, null);
        fragment.setAppList(apps);
        return fragment;
    }

    /**
     * Any failure here, such as a package with no launch intent, is caught by the click handler,
     * and the click is then not recorded.
     */
    private void launchApp(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        context.startActivity(intent);
    }

    private void setupList() {
        loadAds();
        if (context == null) {
            context.getApplicationContext();
        }
        // A fragment built directly by a constructor, with no inflated children, skips list setup.
        if (getChildCount() != 0) {
            setLayoutTransition(new LayoutTransition());
            appList = findViewById(R.id.rv_app_list);
            appList.setLayoutManager(new GridLayoutManager(getContext(), 4));
            appList.setItemAnimator(new DefaultItemAnimator());
            // The adapter counts items from the list passed in, while bindItem reads the
            // fragment's apps field; both are the same list because setAppList assigns the field
            // before building the adapter.
            AppListAdapter adapter = new AppListAdapter(apps, R.layout.messenger_item) {
                public void bindItem(ViewHolder holder, int position) {
                    TextView textView = holder.findView(R.id.tv_name);
                    ImageView imageView = holder.findView(R.id.iv_app);
                    textView.setText(apps.get(position).getLabel());
                    imageView.setImageDrawable(apps.get(position).getIcon());
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    bindItem((ViewHolder) holder, position);
                }
            };
            adapter.setOnItemClickListener(new AppListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // launch the app and count the click
                    try {
                        String packageName = apps.get(position).getPackageName();
                        launchApp(getContext(), packageName);
                        ClickCounter.recordClick(getContext(), packageName);
                    } catch (Exception e) {
                    }
                }
            });
            appList.setAdapter(adapter);
        }
    }

    public void loadAds() {
        homePrefs = BaseApplication.appContext.getSharedPreferences("home_native_file", Context.MODE_PRIVATE);
        // This is 0 when nothing is stored, so the first call always passes the 2-second check.
        long homeTime = homePrefs.getLong("home_native_file_time", 0L);
        // The timestamp is updated on every call, even when ads are skipped, so calls 1 second
        // apart keep suppressing ads: at 9000 and then 10000 ms the gap is 1000, which is not over
        // 2000.
        homePrefs.edit().putLong("home_native_file_time", System.currentTimeMillis()).commit();
        firstRunPrefs = BaseApplication.appContext.getSharedPreferences("home_native_file", Context.MODE_PRIVATE);
        Boolean first = firstRunPrefs.getBoolean("isfirst", true);
        // This reads the same file as above; isfirst is true only until the first call writes
        // false.
        firstRunPrefs.edit().putBoolean("isfirst", false).commit();
        // ads only when the last call was more than 2 seconds ago; the banner is skipped on the first run
        if (System.currentTimeMillis() - homeTime > 2000L) {
            if (!first) {
                adLayout = findViewById(R.id.rl_ad_layout);
                FacebookBannerCache.getInstance().showBanner(BaseApplication.appContext, adLayout, 0, AnalyticsEvents.homeSource);
            }
            fbAdContainer = findViewById(R.id.rl_main_fb_native);
            AdManager.getInstance().showNative(BaseApplication.appContext, fbAdContainer, 0, AnalyticsEvents.homeSource);
        }
    }


    /**
     * Each call reruns ad loading and replaces the adapter.
     */
    public void setAppList(List<AllMsgBean> apps) {
        this.apps = apps;
        setupList();
    }
}
