/*
 * Stand-in for the Facebook SDK's initialisation (not rebuilt here): only the member this app
 * calls. It logs.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    public static void sdkInitialize(Context context, String appId) {
        Log.i("FacebookSdk", "initialized for " + appId);
    }
}
