/*
 * Registers an SMS-received receiver when the service is created and unregisters it when the
 * service is destroyed, so messages are handled only while it runs. The receiver runs on the main
 * thread, and delivery of this broadcast needs the RECEIVE_SMS permission, which the main screen
 * requests.
 */
package com.fensavik.zoolother.zool;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.fensavik.zoolother.otheractivity.RenActivity;

/**
 * While it runs, each incoming SMS opens RenActivity in a new task with the sender as "number".
 */
public class QueeService extends Service {

    private final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            // An intent that yields no messages starts nothing; for a multi-part message only the
            // first part's sender is used.
            if (messages == null || messages.length == 0 || messages[0] == null) {
                return;
            }
            Intent ren = new Intent(context, RenActivity.class);
            // Required because the context is the service, not an activity.
            ren.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ren.putExtra("number", messages[0].getOriginatingAddress());
            context.startActivity(ren);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered at runtime, so an SMS arrives here only while the service is alive.
        registerReceiver(smsReceiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(smsReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; the service is only started.
        return null;
    }
}
