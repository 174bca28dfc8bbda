/*
 * Stand-in for the Google Mobile Ads SDK (not rebuilt here): only the members this app calls. A load
 * reports loaded on the main looper when the unit id is non-empty; show() reports opened.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
