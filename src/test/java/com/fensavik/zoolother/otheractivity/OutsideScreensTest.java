/*
 * Exercises the two screens the app shows outside itself. An SMS broadcast reaches the running
 * QueeService, which opens RenActivity; that screen's text depends on whether a stubbed contacts
 * provider holds the sender. Closing RenActivity, and the apps grid in AllActivity, lead on to
 * launches that are read back through Robolectric's started-activity queue. An extra launcher app
 * is installed, so the tests also show that only messaging apps are listed.
 */
package com.fensavik.zoolother.otheractivity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorsalix.zool.Other.WelcomeActivity;
import com.dorsalix.zool.PhoneTest;
import com.dorsalix.zool.R;
import com.fensavik.zoolother.util.AppLoader;
import com.fensavik.zoolother.zool.QueeService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11 and 12: the incoming-message screen and the apps grid shown outside the app. */
public class OutsideScreensTest extends PhoneTest {
    private static final String SENDER = "+31641600986";
    /** A GSM SMS-DELIVER from SENDER saying "hi". */
    private static final String PDU = "00040B911346610089F6000099309251619580" + "02E834";

    /** Android's address book, holding the one contact, Alice, whose number a test names. */
    public static class AddressBook extends ContentProvider {
        /**
         * Set before the provider is registered. When it is null, every query returns an empty
         * cursor, so no contact is found.
         */
        static String number;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The query ignores the uri and selection, so every query returns the same row, and
            // the app's own code must decide whether the number matches. The row's two values fill
            // the projection's columns in order, so MatrixCursor.addRow throws unless exactly two
            // columns are requested.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (number != null) cursor.addRow(new Object[]{"Alice", number});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Override
    protected void installMessengers() {
        // The base class's wait for exactly three apps still has to pass, so the scan must ignore
        // Notes even though it has a launcher activity.
        super.installMessengers();
        install("com.example.notes", "Notes");
    }

    /** QueeService running, an SMS arrives: the screen it opens. */
    private RenActivity smsArrives(String contactNumber) {
        AddressBook.number = contactNumber;
        // Registered under the contacts authority, so the app's address-book queries reach
        // AddressBook.
        Robolectric.setupContentProvider(AddressBook.class, "com.android.contacts");
        // Created before the broadcast, so the service is running when the SMS arrives.
        Robolectric.buildService(QueeService.class).create();
        byte[] pdu = new byte[PDU.length() / 2];
        // Each pair of hex digits becomes one byte, so the byte array is half the string's length.
        for (int i = 0; i < pdu.length; i++) pdu[i] = (byte) Integer.parseInt(PDU.substring(2 * i, 2 * i + 2), 16);
        // The pdus array and the 3gpp format are the extras that Telephony's SMS intents carry.
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu})
                .putExtra("format", "3gpp"));
        // Idling delivers the broadcast and runs whatever the receiver posts, including the
        // activity start.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(RenActivity.class.getName(), opened.getComponent().getClassName());
        // The start comes from outside an activity, which Android only allows with
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return Robolectric.buildActivity(RenActivity.class, opened).setup().get();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void smsShowsTheSenderAndCloseOpensTheAppsGrid() {
        // This number matches no part of the sender, so the sender is treated as unknown.
        RenActivity ren = smsArrives("020 7946 0018");
        assertEquals(SENDER, text(ren, R.id.text_number));
        assertEquals("Please add this number to the address book", text(ren, R.id.text_introduce));
        // The close button both starts the apps grid and finishes the SMS screen.
        ren.findViewById(R.id.img_off).performClick();
        assertEquals(AllActivity.class.getName(), shadowOf(ren).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ren.isFinishing());
    }

    @Test
    public void aContactWithTheSendersNumberIsImportant() {
        // The contact's number differs from the sender's only by spaces and the leading plus, and
        // it must still count as a match.
        assertEquals("Important contact", text(smsArrives("316 4160 0986"), R.id.text_introduce));
    }

    @Test
    public void appsGridShowsTheMessengersThreeARowAndTapLaunches() {
        AllActivity all = Robolectric.buildActivity(AllActivity.class).setup().get();
        RecyclerView grid = all.findViewById(R.id.item_install_app);
        // The grid needs an exact measure and layout before the RecyclerView creates any item
        // views; without them, findViewHolderForAdapterPosition returns null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Three items, not four: Notes is left out.
        assertEquals(3, grid.getAdapter().getItemCount());
        // The third cell is Viber, because the grid follows the scan order shown in the last test.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(VIBER, shadowOf(all).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void leavingTheAppsGridOpensTheSplashAtTheConfiguredRate() {
        // A rate of 100 makes leaving the grid always open the splash.
        app.getSharedPreferences("ad_config", Context.MODE_PRIVATE).edit().putString("welcomeRate", "100").commit();
        AllActivity all = Robolectric.buildActivity(AllActivity.class).setup().get();
        all.findViewById(R.id.back).performClick();
        Intent splash = shadowOf(all).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("outapp", splash.getStringExtra("from"));
        assertTrue(all.isFinishing());

        app.getSharedPreferences("ad_config", Context.MODE_PRIVATE).edit().putString("welcomeRate", "0").commit();
        AllActivity again = Robolectric.buildActivity(AllActivity.class).setup().get();
        // The back key takes the same leave path as the back button; at a rate of 0 no splash
        // starts, but the grid still finishes.
        again.onBackPressed();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(again.isFinishing());
    }

    @Test
    public void loaderListsOnlyTheInstalledMessagingAppsInScanOrder() {
        List<String> labels = new ArrayList<>();
        for (com.dorsalix.zool.allmessenger.AllMsgBean bean : AppLoader.getInstance(app).apps) labels.add(bean.getLabel());
        // Install order was Telegram, WhatsApp, Viber, Notes: the list follows the loader's own
        // scan order, and Notes is left out.
        assertEquals(Arrays.asList("WhatsApp", "Telegram", "Viber"), labels);
    }
}
