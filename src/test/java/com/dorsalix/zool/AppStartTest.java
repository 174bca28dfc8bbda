/*
 * Checks what app start-up leaves behind and how the splash screen hands over to the main screen,
 * in Robolectric with the app that PhoneTest provides. The first test reads start-up side effects:
 * a started service, preference files, the scanned app list and the interstitial cache. The other
 * two drive WelcomeActivity on a first and a later launch; the later one seeds preferences before
 * the activity is created, because the splash reads them while it starts.
 */
package com.dorsalix.zool;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.dorsalix.zool.Other.ContainActivity;
import com.dorsalix.zool.Other.WelcomeActivity;
import com.dorsalix.zool.allmessenger.MsgService;
import com.fensavik.zoolother.ads.AdxInterstitialCache;
import com.fensavik.zoolother.util.AppLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * app and waitFor come from PhoneTest.
 */
public class AppStartTest extends PhoneTest {

    @Test
    public void appStartRunsItsInits() {
        assertEquals(MsgService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(app.getSharedPreferences("batteryfile", Context.MODE_PRIVATE).contains("showBatteryMillisTime"));
        assertTrue(app.getSharedPreferences("first_start", Context.MODE_PRIVATE).contains("first_time"));
        // The scan's three apps, the same ones that MainScreenTest's grid shows.
        assertEquals(3, AppLoader.getInstance(app).apps.size());
        // the preload asked the ad SDK for one ecpm and one match interstitial
        assertEquals(2, AdxInterstitialCache.getInstance().getCachedCount());
    }

    @Test
    public void firstLaunchCountsToHundredThenOpensMainScreen() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Started with the launcher intent, the way a tap on the app icon would start it.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        TextView loading = welcome.findViewById(R.id.splash_tv_loading);
        // waitFor polls until the splash finishes itself; its counter runs on its own thread.
        waitFor(() -> welcome.isFinishing());
        assertEquals("Loading... 100%", loading.getText().toString());
        // the counter's thread has ended: nothing more reaches the main looper
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(100);
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ContainActivity.class.getName(), next.getComponent().getClassName());

        // The intent that the splash sent is used to build the main screen.
        ContainActivity main = Robolectric.buildActivity(ContainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Messenger", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        TabLayout tabs = main.findViewById(R.id.tl_title);
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) assertNotNull(tabs.getTabAt(i).getIcon());
    }

    @Test
    public void laterLaunchWaits800msAndFromPicksThePlacement() {
        // Clears the first-launch flag so the splash takes the timed path.
        app.getSharedPreferences("file", Context.MODE_PRIVATE).edit().putBoolean("isFirst", false).commit();
        // adx, the network that logs the placement
        app.getSharedPreferences("ad_config", Context.MODE_PRIVATE).edit().putString("interstitialOrder", "2").commit();
        // Only created, not resumed: the 800 ms delay is already counting after onCreate.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(app, WelcomeActivity.class).putExtra("from", "notify")).create().get();
        // At 799 ms, one millisecond short, nothing may have started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(799));
        assertNull(shadowOf(welcome).getNextStartedActivity());
        // The last millisecond runs the delayed start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(ContainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // The from extra "notify" has to show up in the analytics log line that ShadowLog
        // captured.
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.contains("from_notify=show")));
    }
}
