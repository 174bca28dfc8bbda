/*
 * A value object for one installed app, holding its label, icon, package name and a click count,
 * filled from the package manager by fromPackage. Its natural order puts apps with more clicks
 * first, which the click-count sorting relies on.
 */
package com.dorsalix.zool.allmessenger;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public final class AllMsgBean implements Parcelable, Comparable {
    private String label; // app name
    private Drawable icon; // app icon
    private String packageName;
    private long clickCount;

    public AllMsgBean() {
    }

    /**
     * Reads the same two fields writeToParcel writes, in the same order; icon and packageName are
     * not parceled, so they come back null.
     */
    protected AllMsgBean(Parcel in) {
        label = in.readString();
        clickCount = in.readLong();
    }

    public static AllMsgBean fromPackage(Context context, String packageName) {
        AllMsgBean app = new AllMsgBean();
        try {
            final PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            app.label = String.valueOf(info.applicationInfo.loadLabel(pm));
            app.icon = info.applicationInfo.loadIcon(pm);
            app.clickCount = 0;
            app.packageName = packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return app;
    }

    public int compareByClicks(AllMsgBean other) {
        // Descending order: 5 clicks against 2 returns -1, so the 5-click app sorts first; equal
        // counts return 0.
        return clickCount < other.clickCount ? 1 : clickCount == other.clickCount ? 0 : -1;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setClickCount(long clickCount) {
        this.clickCount = clickCount;
    }

    public String getLabel() {
        return label;
    }

    public Drawable getIcon() {
        return icon;
    }

    @Override
    public int compareTo(Object o) {
        return compareByClicks((AllMsgBean) o);
    }

    public long getClickCount() {
        return clickCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeLong(clickCount);
    }

    public static final Creator<AllMsgBean> CREATOR = new Creator<AllMsgBean>() {
        @Override
        public AllMsgBean createFromParcel(Parcel in) {
            return new AllMsgBean(in);
        }

        @Override
        public AllMsgBean[] newArray(int size) {
            return new AllMsgBean[size];
        }
    };
}
