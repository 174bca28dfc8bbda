/*
 * Stand-in for the Facebook Audience Network SDK (not rebuilt here): only the members this app calls.
 * A load reports loaded on the main looper when the placement id is non-empty; show() reports
 * displayed; the ad views are plain views.
 */
package com.facebook.ads;

public class AdError {
    static final int NO_FILL_ERROR_CODE = 1001;

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
