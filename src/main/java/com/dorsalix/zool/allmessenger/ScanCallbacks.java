/*
 * Holds the callback through which a finished scan delivers the installed messaging apps.
 */
package com.dorsalix.zool.allmessenger;

import java.util.LinkedList;

public interface ScanCallbacks {
    interface AppListCallback {
        void onAppsLoaded(LinkedList<AllMsgBean> apps);
    }
}
