/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. There is no ad server:
 * initialisation completes and every load answers "no fill" through the failure callback.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
