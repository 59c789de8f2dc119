/*
 * Events that AdMob reports for one ad slot, each tagged with its Type. errorCode and id carry SDK
 * codes or AdMob's ERROR_ADMOB_* constants.
 */
package com.quavotro.lib.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface AdMobListener {
    void onAdMobLoaded(AdMob.Type type);

    void onAdMobFailed(AdMob.Type type, int errorCode);

    void onAdMobOpened(AdMob.Type type);

    void onAdMobClosed(AdMob.Type type);

    void onAdMobLeftApplication(AdMob.Type type);

    void onAdMobInitiated(AdMob.Type type);

    void onAdMobReward(RewardItem rewardItem);

    void onAdMobError(AdMob.Type type, int id);
}
