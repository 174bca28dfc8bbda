/*
 * Stand-in for the Facebook SDK's app-events logger (an analytics service, not rebuilt here): only
 * the member this app calls. It logs.
 */
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public final class AppEventsLogger {
    public static void activateApp(Application application) {
        Log.i("AppEventsLogger", "activated " + application.getPackageName());
    }
}
