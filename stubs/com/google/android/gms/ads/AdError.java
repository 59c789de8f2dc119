/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. There is no ad server:
 * initialisation completes and every load answers "no fill" through the failure callback.
 */
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
