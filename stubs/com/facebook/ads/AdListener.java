/*
 * Stand-in for the Facebook Audience Network SDK (not rebuilt here): only the members this app calls.
 * A load reports loaded on the main looper when the placement id is non-empty; show() reports
 * displayed; the ad views are plain views.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);

    /** Answers a load on the main looper: loaded for a non-empty placement id, else no fill. */
    class Loader {
        static void load(final Ad ad, final String placementId, final AdListener listener, final Runnable markLoaded) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(placementId)) {
                        if (listener != null) listener.onError(ad, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
                        return;
                    }
                    markLoaded.run();
                    if (listener != null) listener.onAdLoaded(ad);
                }
            });
        }
    }
}
