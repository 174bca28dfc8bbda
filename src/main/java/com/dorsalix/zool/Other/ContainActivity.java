/*
 * Runs the main screen: a three-page ViewPager tied to a TabLayout, whose pages are built only
 * after MsgService binds and hands over its message lists. onCreate binds the service first, then
 * finds views, sets the toolbar, starts QueeService and schedules a permission request four
 * seconds later. Selecting a page loads that page's ads and, for pages 0 and 2, shows an
 * interstitial. The back key opens TuikActivity for a result, and a result code of 100 finishes
 * this activity. onResume refreshes the statistics page once the service has connected.
 */
package com.dorsalix.zool.Other;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dorsalix.zool.R;
import com.dorsalix.zool.about.About;
import com.dorsalix.zool.about.LAboutActivity;
import com.dorsalix.zool.about.NotificationHelper;
import com.dorsalix.zool.allmessenger.AllMsgBean;
import com.dorsalix.zool.allmessenger.MessengerFragment;
import com.dorsalix.zool.allmessenger.MsgService;
import com.dorsalix.zool.arate.MsgRate;
import com.fensavik.zoolother.ad.AdConfig;
import com.fensavik.zoolother.ad.AdManager;
import com.fensavik.zoolother.ad.AnalyticsEvents;
import com.fensavik.zoolother.ads.AdmobInterstitialCache;
import com.fensavik.zoolother.base.BaseApplication;
import com.fensavik.zoolother.seeactivity.TuikActivity;
import com.fensavik.zoolother.zool.QueeService;

import java.util.ArrayList;
import java.util.List;

public class ContainActivity extends AppCompatActivity {

    /**
     * Checked one by one in askPermissions; only those not yet granted are gathered and asked for
     * together under request code 326.
     */
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_SMS
    };
    private Toolbar toolbar;
    private ViewPager viewPager;
    /**
     * Page views in tab order: messages at 0, rate statistics at 1, about at 2. onPageSelected and
     * onResume cast by these indices, so reordering here means changing those casts. The entries
     * stay null until setupViewPager runs after the service connects.
     */
    private View[] pages = new View[3];
    private TabLayout tabLayout;

    private SharedPreferences settingsPrefs;
    private SharedPreferences.Editor settingsEditor;

    private MsgService msgService;
    private ServiceConnection serviceConnection;
    private Context context;

    /**
     * Both lists are assigned only in onServiceConnected; onResume treats a non-null analysisList
     * as proof that the pages exist.
     */
    private List<AllMsgBean> messageList;
    private List<AllMsgBean> analysisList;
    private DrawerLayout drawerLayout;

    /**
     * Created during construction on the main thread, so posted work such as the delayed
     * permission check runs on the main thread.
     */
    private Handler handler = new Handler();

    private List<String> pendingPermissions = new ArrayList<>();

    /**
     * Waits 4000 ms after onCreate, then checks each entry of PERMISSIONS. Below API 23 nothing is
     * requested, since those permissions are granted at install time.
     */
    private void askPermissions() {
        Log.v("requestPermission", "start");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= 23) {
                    for (String permission : PERMISSIONS) {
                        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                            pendingPermissions.add(permission);
                    }
                    // When every permission is already granted, nothing is requested and only a
                    // log line is written.
                    if (pendingPermissions.size() > 0)
                        ActivityCompat.requestPermissions(ContainActivity.this,
                                pendingPermissions.toArray(new String[pendingPermissions.size()]), 326);
                    else
                        Log.v("requestPermission", "已获取权限");
                }
            }
        }, 4000);

    }


    /**
     * BIND_AUTO_CREATE creates MsgService if it is not running. The pager cannot be set up in
     * onCreate because its pages need the service's lists, so setup waits for onServiceConnected.
     */
    private void bindMsgService() {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // The cast holds only when MsgService returns its own MsgBinder, which means the
                // service runs in this process.
                MsgService.MsgBinder binder = (MsgService.MsgBinder) iBinder;
                msgService = binder.getService();
                messageList = msgService.getPendingApps();
                analysisList = msgService.getApps();
                setupViewPager();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }
        };
        bindService(new Intent(this, MsgService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * serviceConnection is null only if bindMsgService never ran, so unbinding is skipped then.
     */
    private void unbindMsgService() {
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
    }

    /**
     * Must run before setupToolbar and before the connection callback uses viewPager and
     * tabLayout. The callback is delivered on the main thread, so it cannot arrive until onCreate
     * has returned and these fields are set.
     */
    private void findViews() {
        toolbar = findViewById(R.id.toolbar);
        viewPager = findViewById(R.id.vp_content);
        tabLayout = findViewById(R.id.tl_title);
    }

    private void setupToolbar() {
        toolbar.setTitle(getResources().getString(R.string.app_name));
        setSupportActionBar(toolbar);

        // Kept for onBackPressed, which closes this drawer.
        drawerLayout = findViewById(R.id.drawer_layout);

    }

    /**
     * Builds the three pages from the service lists and binds them to the pager and tabs. The
     * adapter hands back the page views themselves, so each view is created once here and re-added
     * whenever the pager needs it again.
     */
    private void setupViewPager() {
        pages[0] = MessengerFragment.newInstance(this, messageList);
        pages[1] = MsgRate.create(this, analysisList);
        pages[2] = About.inflate(this);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Adds the prebuilt view and returns it as the page key, which isViewFromObject
                // then matches by identity.
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only detaches the view; the array keeps it for reuse.
                container.removeView(pages[position]);
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // onPageSelected receives the newly selected position. The casts below depend on the page
        // order in pages.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                Log.v("page", "::" + position);
                // Page 0: interstitial with the home index and the home source, then the messenger
                // page reloads its ads.
                if (position == 0) {
                    AdManager.getInstance().showInterstitial(BaseApplication.appContext,
                            Integer.valueOf(AdConfig.getHomeIndex()), AnalyticsEvents.homeSource);
                    ((MessengerFragment) pages[position]).loadAds();
                } else if (position == 1) {
                    ((MsgRate) pages[position]).loadStatisticAd();
                    // Page 1: the statistics page loads its ad and the interstitial cache preloads
                    // another, with no interstitial shown here.
                    AdmobInterstitialCache.getInstance().loadEcpmAd(BaseApplication.appContext);
                } else if (position == 2) {
                    ((About) pages[position]).loadAd();
                    // Page 2: the about page loads its ad, then an interstitial with the table
                    // index and the third-page source.
                    AdManager.getInstance().showInterstitial(BaseApplication.appContext,
                            Integer.valueOf(AdConfig.getTableIndex()), AnalyticsEvents.thirdSource);
                }

            }
        });
        // Creates one tab per adapter page, so tabs 0 to 2 exist while pages has three entries. A
        // missing tab throws an exception naming it.
        tabLayout.setupWithViewPager(viewPager);

        TabLayout.Tab tab0 = tabLayout.getTabAt(0);
        if (tab0 != null) tab0.setIcon(R.drawable.ic_nav_sms);
        else throw new NullPointerException("tab0");
        TabLayout.Tab tab1 = tabLayout.getTabAt(1);
        if (tab1 != null) tab1.setIcon(R.drawable.ic_nav_statistical);
        else throw new NullPointerException("tab1");
        TabLayout.Tab tab2 = tabLayout.getTabAt(2);
        if (tab2 != null) tab2.setIcon(R.drawable.ic_nav_about);
        else throw new NullPointerException("tab2");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts to the result code only, whatever the request code. TuikActivity, started from
        // onKeyDown, is the activity launched for a result here, so returning 100 from it closes
        // this screen.
        switch (resultCode) {
            case 100:
                finish();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this method only closes an open drawer and never finishes the
        // activity itself.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contain_activity);

        context = this;
        //UI 打造沉浸式状态栏 开始
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From Lollipop the layout extends under the status and navigation bars, which are
            // drawn transparent. On KitKat only a translucent status flag is available.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                View decorView = window.getDecorView();
                // LAYOUT_FULLSCREEN lets content draw beneath the status bar. LAYOUT_STABLE keeps
                // the insets fixed when the bars change visibility.
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
//设置状态栏颜色
                window.setStatusBarColor(Color.TRANSPARENT);
//设置导航栏颜色
                window.setNavigationBarColor(Color.TRANSPARENT);
            } else {
                Window window = getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                attributes.flags |= flagTranslucentStatus;
                window.setAttributes(attributes);

            }
        }
        //UI 打造沉浸式状态栏 结束

        NotificationHelper.addShortcut(this, R.drawable.kuaijie_icon, 0);
        // Binding starts first, but the connection callback still lands only after onCreate has
        // finished.
        bindMsgService();
        findViews();
        setupToolbar();
        settingsPrefs = getSharedPreferences("setting", Context.MODE_PRIVATE);
        settingsEditor = settingsPrefs.edit();
        // Posts the app notification each time this screen is created.
        NotificationHelper.showNotification(context, 0);
        startService(new Intent(this, QueeService.class));
        // Last step, so the four-second delay counts from the end of setup.
        askPermissions();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The About item opens LAboutActivity, then shows an interstitial with the about index.
        // Returning true marks the click as handled.
        menu.add("About")
                .setIcon(R.drawable.about)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Intent it = new Intent(context, LAboutActivity.class);
                        startActivity(it);
                        AdManager.getInstance().showInterstitial(BaseApplication.appContext,
                                Integer.valueOf(AdConfig.getAboutIndex()), AnalyticsEvents.aboutInPlacement);
                        return true;
                    }
                })
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding made in onCreate.
        unbindMsgService();
    }

    /**
     * The back key is consumed here and opens TuikActivity with request code 1, so the screen does
     * not close directly. It finishes only when that activity returns result code 100.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //得到返回操作
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(context, TuikActivity.class);
            startActivityForResult(intent, 1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only logs: on the first denied permission under code 326 it writes one line and stops
     * checking. Nothing is requested again.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //requestCode即所声明的权限请求码，permissions所请求的权限名称数组，grantResults授权结果
        if (permissions != null) {
            switch (requestCode) {
                case 326:
                    // grantResults is parallel to permissions, so index i reports the outcome for
                    // permissions[i].
                    for (int i = 0; i < permissions.length; i++) {  //依次检测请求的权限
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            Log.v("requestPermission", "权限被拒绝！");
                            break;
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When analysisList is set, the pages exist and pages[1] is the MsgRate page. The list is
        // fetched again from the service so data changed while paused is shown. Before the service
        // connects this step is skipped.
        if (analysisList != null)
            ((MsgRate) pages[1]).setAnalysis(msgService.getApps());
    }
}
