package com.fensavik.zoolother.zool;

import android.content.Context;

import com.fensavik.zoolother.util.AppLoader;

/**
 * Library set-up at app start: the app list scan starts here, so it is ready before AllActivity
 * opens.
 */
public class ZoolInit {

    public static void init(Context context) {
        AppLoader.getInstance(context);
    }
}
