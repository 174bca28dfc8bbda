/*
 * Drives the main screen and the screens around it in Robolectric: the about menu and page, the
 * app grid, click statistics, the ongoing notification and shortcut, and the exit screen. Delayed
 * work runs by idling the main looper, sometimes for a set time, so timing rules such as the
 * four-second permission request are checked on both sides of the deadline. Lists get a fixed 480
 * by 800 layout before their rows are read, because a RecyclerView creates no rows until it is
 * laid out. Taps store counts in the click_app preferences, and the statistics tests read them
 * back in the same test.
 */
package com.dorsalix.zool;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorsalix.zool.Other.ContainActivity;
import com.dorsalix.zool.Other.WelcomeActivity;
import com.dorsalix.zool.about.LAboutActivity;
import com.dorsalix.zool.allmessenger.AllMsgBean;
import com.dorsalix.zool.allmessenger.ClickCounter;
import com.dorsalix.zool.allmessenger.MsgService;
import com.dorsalix.zool.arate.MsgRate;
import com.fensavik.zoolother.seeactivity.TuikActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends PhoneTest {

    /**
     * Runs what is already due on the main looper without moving the clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Finds a list on the main screen and lays it out so its rows exist.
     */
    private static RecyclerView list(ContainActivity main, int id) {
        return layOut((RecyclerView) main.findViewById(id));
    }

    /**
     * Exact specs force a full layout at 480x800; without it, getChildAt and
     * findViewHolderForAdapterPosition return null.
     */
    private static RecyclerView layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /**
     * The position must be laid out, or the holder lookup returns null and this throws.
     */
    private static void tap(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutMenuItemOpensAboutScreenAndPermissionsAreAskedAfterFourSeconds() {
        ContainActivity main = openMainScreen();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertEquals("About", toolbar.getMenu().getItem(0).getTitle());
        // Fires the first menu item the way a tap on the toolbar would.
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
        assertEquals(LAboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // At 3.9 s nothing has been asked; 0.2 s more crosses the four-second mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertNull(shadowOf(main).getLastRequestedPermission());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // 326 is the code that comes back to the permission result callback for this request.
        assertEquals(326, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains("android.permission.RECEIVE_SMS"));
    }

    @Test
    public void gridShowsInstalledMessengersFourARowAndTapLaunchesAndCounts() {
        ContainActivity main = openMainScreen();
        RecyclerView grid = list(main, R.id.rv_app_list);
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The scan's three messengers fill one row of four.
        assertEquals(3, grid.getAdapter().getItemCount());
        // in the scan's order
        assertEquals("WhatsApp", text(grid.getChildAt(0), R.id.tv_name));
        assertEquals("Telegram", text(grid.getChildAt(1), R.id.tv_name));
        assertEquals("Viber", text(grid.getChildAt(2), R.id.tv_name));

        // Position 1 is Telegram in scan order: the tap launches its package and stores a count of
        // 1 under its package name.
        tap(grid, 1);
        assertEquals(TELEGRAM, shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(1, main.getSharedPreferences("click_app", Context.MODE_PRIVATE).getLong(TELEGRAM, 0));
    }

    @Test
    public void statisticsListClickedAppsMostClickedFirstOnResume() {
        // Built directly instead of through openMainScreen, so that the test can pause and resume
        // it.
        org.robolectric.android.controller.ActivityController<ContainActivity> controller =
                Robolectric.buildActivity(ContainActivity.class).setup();
        idle();
        ContainActivity main = controller.get();
        RecyclerView grid = list(main, R.id.rv_app_list);
        // One Telegram tap and two Viber taps give counts of 1 and 2, 3 in all.
        tap(grid, 1);
        tap(grid, 2);
        tap(grid, 2);
        // Statistics are rebuilt on resume, so the taps show only after a pause and resume.
        controller.pause().resume();
        idle();

        RecyclerView clicked = list(main, R.id.rv_click_apps);
        assertEquals(2, clicked.getAdapter().getItemCount());
        assertEquals("Viber", text(clicked.getChildAt(0), R.id.tv_name));
        assertEquals("* 2", text(clicked.getChildAt(0), R.id.tv_count));
        assertEquals("Telegram", text(clicked.getChildAt(1), R.id.tv_name));
        assertEquals("* 1", text(clicked.getChildAt(1), R.id.tv_count));
        assertEquals("3", ((TextView) main.findViewById(R.id.tv_click_count)).getText().toString());
        // the ring: 2 and 1 of 358 degrees, each arc followed by a 1-degree gap
        assertArrayEquals(new float[]{-90f, 238.67f, 149.67f, 119.33f}, RulesTest.arcs(main.findViewById(R.id.pv_content)), 0.01f);
    }

    @Test
    public void statisticsAskedBeforeTheScanEndsListTheClickedAppsOnceItEnds() throws Exception {
        // The service is created directly, so its scan has only just begun when getApps is called.
        MsgService early = Robolectric.buildService(MsgService.class).create().get();
        // Called before the scan ends; the returned value is ignored.
        early.getApps();
        // One click on Viber is recorded before the scan delivers its apps.
        ClickCounter.recordClick(app, VIBER);
        // Waits until all three scanned apps are pending.
        waitFor(() -> early.getPendingApps().size() == 3);
        // Once the scan ends, only the one clicked app is listed.
        assertEquals(1, early.getApps().size());
    }

    @Test
    public void statisticsTakeAShorterListLater() {
        List<AllMsgBean> two = Arrays.asList(AllMsgBean.fromPackage(app, TELEGRAM), AllMsgBean.fromPackage(app, VIBER));
        // A statistics view built outside the main screen, starting from two apps.
        MsgRate rate = MsgRate.create(app, two);
        // Replaced by a list holding only Viber, so Telegram's row must go.
        rate.setAnalysis(two.subList(1, 2));
        RecyclerView clicked = layOut((RecyclerView) rate.findViewById(R.id.rv_click_apps));
        assertEquals(1, clicked.getChildCount());
        assertEquals("Viber", text(clicked.getChildAt(0), R.id.tv_name));
    }

    @Test
    public void aboutPageMailsAndOpensThePolicy() {
        ContainActivity main = openMainScreen();
        ((ViewPager) main.findViewById(R.id.vp_content)).setCurrentItem(2);
        idle();
        main.findViewById(R.id.about_email_us).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        // Mail goes out as a mailto SENDTO intent, and the policy opens as an https view.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        main.findViewById(R.id.about_policy).performClick();
        Intent policy = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https", policy.getData().getScheme());
    }

    @Test
    public void aboutScreenSharesTheStoreLinkOpensThePolicyAndExits() {
        // The standalone about screen uses the same view ids, but its first button shares a link
        // instead of mailing.
        LAboutActivity about = Robolectric.buildActivity(LAboutActivity.class).setup().get();
        about.findViewById(R.id.about_email_us).performClick();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the store page for the app's package.
        assertEquals("https://play.google.com/store/apps/details?id=com.dorsalix.zool",
                share.getStringExtra(Intent.EXTRA_TEXT));
        about.findViewById(R.id.about_policy).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());
        // The exit button finishes the screen and records show_time in the interstitialAd
        // preferences.
        about.findViewById(R.id.tuichu).performClick();
        assertTrue(about.isFinishing());
        assertTrue(app.getSharedPreferences("interstitialAd", Context.MODE_PRIVATE).contains("show_time"));
    }

    @Test
    public void ongoingNotificationAndShortcutOpenTheSplash() throws Exception {
        openMainScreen();
        // 123 is the notification id that the main screen posts.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(123);
        // assertEquals on flags requires FLAG_ONGOING_EVENT to be the only flag set.
        assertEquals(Notification.FLAG_ONGOING_EVENT, notification.flags);
        // Inflates the RemoteViews into a real view so that its click can be fired.
        View content = notification.contentView.apply(app, new FrameLayout(app));
        content.findViewById(R.id.relative_1).performClick();
        idle();
        // The notification opens the splash with from set to "notify", the value AppStartTest
        // finds in the log.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("notify", opened.getStringExtra("from"));

        Intent install = null;
        // The last INSTALL_SHORTCUT broadcast wins; if none was sent, install stays null and the
        // next assertion throws.
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(broadcast.getAction())) install = broadcast;
        }
        assertEquals("Messenger", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(WelcomeActivity.class.getName(), shortcut.getComponent().getClassName());
        assertEquals("shortcut", shortcut.getStringExtra("from"));
    }

    @Test
    public void backKeyOpensExitScreenWhoseExitClosesTheMainScreen() {
        ContainActivity main = openMainScreen();
        // Back arrives as a key down, and the main screen answers by starting the exit screen for
        // a result.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TuikActivity.class.getName(), forResult.intent.getComponent().getClassName());

        // Built from the very intent the main screen sent, so it answers that request.
        TuikActivity exit = Robolectric.buildActivity(TuikActivity.class, forResult.intent).setup().get();
        exit.findViewById(R.id.exit_ok).performClick();
        assertTrue(exit.isFinishing());
        assertEquals(100, shadowOf(exit).getResultCode());
        // The two activities were built separately, so the result is handed back by hand.
        shadowOf(main).receiveResult(forResult.intent, shadowOf(exit).getResultCode(), null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void exitScreenCancelKeepsTheMainScreen() {
        ContainActivity main = openMainScreen();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        TuikActivity exit = Robolectric.buildActivity(TuikActivity.class, forResult.intent).setup().get();
        exit.findViewById(R.id.exit_cancel).performClick();
        assertTrue(exit.isFinishing());
        // Cancel sets no result, so the main screen gets RESULT_CANCELED and stays.
        shadowOf(main).receiveResult(forResult.intent, shadowOf(exit).getResultCode(), null);
        assertFalse(main.isFinishing());
    }
}
