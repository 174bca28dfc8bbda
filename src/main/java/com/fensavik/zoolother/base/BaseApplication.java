/*
 * Application subclass that publishes itself in the static appContext field during onCreate;
 * before then the field is null.
 */
package com.fensavik.zoolother.base;

import android.app.Application;
import android.content.Context;

public class BaseApplication extends Application {

    public static Context appContext;

    public BaseApplication() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;

    }

}
