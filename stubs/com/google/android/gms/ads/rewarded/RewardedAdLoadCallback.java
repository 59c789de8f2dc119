/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. There is no ad server:
 * initialisation completes and every load answers "no fill" through the failure callback.
 */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd rewardedAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
