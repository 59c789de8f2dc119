/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. There is no ad server:
 * initialisation completes and every load answers "no fill" through the failure callback.
 */
package com.google.android.gms.ads;

public class AdSize {
    /** A banner as wide as the screen, its height chosen by the screen size. */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
