/*
 * Static helpers: pixel to dp conversion, the app's version code as text, a check for any of a
 * fixed set of social packages, and whether a network is active. Each reads from the given Context
 * and keeps no state.
 */
package com.fensavik.zoolother.ad;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppUtils {


    public static int pxToDp(Context context, float px, int s) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest: 45 px at density 2.0 gives 22.5 plus
        // 0.5, so 23.
        return (int) (px / scale + 0.5f);
    }


    public static String getVersionCode(Context ctx) {
        PackageManager manager = ctx.getPackageManager();
        // Stays empty if the package is not found; concatenation turns the int code into text.
        String code = "";
        try {
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            code = code + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    public static boolean isSocialAppInstalled(Context context, int startFrom) {
        // Checked in this order; the first installed package returns true.
        String ids[] = {"com.facebook.katana","com.facebook.orca","com.facebook.lite","com.instagram.android","com.facebook.mlite","com.facebook.Mentions","com.whatsapp","com.whatsapp.wallpaper"};
        for (int i = 0; i < ids.length; i++) {
            String id = ids[i];
            try {
                // The flag also matches packages uninstalled with their data kept;
                // NameNotFoundException means the package is absent, and the loop moves on.
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(id, PackageManager.GET_UNINSTALLED_PACKAGES);
                if (info != null) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return false;
    }


    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means none is up, which gives false.
        if (null != activeNetworkInfo) {
            // Also true while a connection is still being set up.
            return activeNetworkInfo.isConnectedOrConnecting();
        }
        return false;
    }
}
