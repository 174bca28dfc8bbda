/*
 * Stand-in for the Google Mobile Ads SDK (not rebuilt here): only the members this app calls. A load
 * reports loaded on the main looper when the unit id is non-empty; show() reports opened.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class AdRequest {
    private static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    /** Answers a load on the main looper: loaded for a non-empty unit id, else an invalid request. */
    static void load(final String adUnitId, final AdListener listener, final Runnable markLoaded) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    if (listener != null) listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
                    return;
                }
                markLoaded.run();
                if (listener != null) listener.onAdLoaded();
            }
        });
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
