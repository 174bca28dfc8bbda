package com.fensavik.zoolother.util;

import android.content.Context;

import com.dorsalix.zool.allmessenger.AllMsgBean;
import com.dorsalix.zool.allmessenger.AppScanner;
import com.dorsalix.zool.allmessenger.ScanCallbacks;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * One per process: the installed messaging apps, filled by AppScanner when its scan ends. Create
 * it on the main thread, where the scanner delivers its result.
 */
public class AppLoader {
    private static AppLoader instance = null;

    public final List<AllMsgBean> apps = new ArrayList<>();

    private AppLoader(Context context) {
        new AppScanner().scanInstalled(context, new ScanCallbacks.AppListCallback() {
            @Override
            public void onAppsLoaded(LinkedList<AllMsgBean> loaded) {
                apps.addAll(loaded);
            }
        });
    }

    public static AppLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AppLoader(context.getApplicationContext());
        }
        return instance;
    }
}
