package com.dorsalix.zool.allmessenger;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.LinkedList;
import java.util.List;

/**
 * Bound service holding the scanned app list. Clients reach it through MsgBinder.
 */
public class MsgService extends Service {
    private List<AllMsgBean> cachedApps;
    private ClickCounter appCounter;
    private List<AllMsgBean> pendingApps = new LinkedList<>();

    public MsgService() {
        appCounter = new ClickCounter();
    }

    public List<AllMsgBean> getPendingApps() {
        return pendingApps;
    }

    /**
     * The first call sorts pendingApps and caches the result. Later calls re-sort that same list
     * in place. pendingApps stays one list, so a first call that comes before the scan finishes
     * sees the apps on a later call.
     */
    public List<AllMsgBean> getApps() {
        if (cachedApps == null) {
            cachedApps = appCounter.sortApps(this, pendingApps);
        } else {
            appCounter.refreshSorted(this);
        }
        return cachedApps;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MsgBinder();
    }

    public class MsgBinder extends Binder {
        public MsgService getService() {
            return MsgService.this;
        }
    }

    @Override
    public void onCreate() {
        // The scan starts when the service is created and finishes asynchronously.
        AppScanner appScanner = new AppScanner();
        appScanner.scanInstalled(this, new ScanCallbacks.AppListCallback() {
            @Override
            public void onAppsLoaded(LinkedList<AllMsgBean> apps) {
                // Runs on the scanner's handler thread, which is the main thread here because
                // onCreate built the scanner.
                pendingApps.addAll(apps);
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }


}
