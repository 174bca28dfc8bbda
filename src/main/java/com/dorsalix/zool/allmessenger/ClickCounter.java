/*
 * Keeps per-app click counts in the private preferences file "click_app", keyed by package name,
 * and derives from an installed-app list the apps clicked at least once, most clicked first.
 * sortApps stores the given list and returns a new sorted list; refreshSorted rebuilds that same
 * list object, so a caller holding it sees updated counts.
 */
package com.dorsalix.zool.allmessenger;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ClickCounter {
    private List<AllMsgBean> sortedApps = new LinkedList<>();
    private List<AllMsgBean> installedApps = new LinkedList<>();

    public static void recordClick(Context context, String packageName) {
        SharedPreferences prefs = context.getSharedPreferences("click_app", Context.MODE_PRIVATE);
        long oldCount = getClickCount(context, packageName);
        // The read and the increment are separate steps, so a stored 3 becomes 4; apply writes to
        // disk asynchronously.
        prefs.edit().putLong(packageName, oldCount + 1).apply();
    }

    private static long getClickCount(Context context, String packageName) {
        SharedPreferences prefs = context.getSharedPreferences("click_app", Context.MODE_PRIVATE);
        return prefs.getLong(packageName, 0);
    }

    // keeps only apps clicked at least once, most clicked first
    private void rebuildSorted(Context context) {
        sortedApps.clear();
        for (AllMsgBean app : installedApps) {
            long clicks = getClickCount(context, app.getPackageName());
            if (clicks != 0) {
                app.setClickCount(clicks);
                sortedApps.add(app);
            }
        }
        Collections.sort(sortedApps);
    }

    public List<AllMsgBean> sortApps(Context context, List<AllMsgBean> apps) {
        installedApps = apps;
        sortedApps = new LinkedList<>();
        rebuildSorted(context);
        return sortedApps;
    }

    public void refreshSorted(Context context) {
        if (installedApps != null) {
            rebuildSorted(context);
        }
    }

}
