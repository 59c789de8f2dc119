/*
 * Gives every AdMobListener callback an empty body, so a subclass can override only the events it
 * needs, for example just onAdMobReward.
 */
package com.quavotro.lib.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public class AdMobAdapter implements AdMobListener {
    @Override
    public void onAdMobLoaded(AdMob.Type type) {
        // ignore
    }

    @Override
    public void onAdMobFailed(AdMob.Type type, int errorCode) {
        // ignore
    }

    @Override
    public void onAdMobOpened(AdMob.Type type) {
        // ignore
    }

    @Override
    public void onAdMobClosed(AdMob.Type type) {
        // ignore
    }

    /**
     * AdMob never calls this callback, so overriding it has no effect there.
     */
    @Override
    public void onAdMobLeftApplication(AdMob.Type type) {
        // ignore
    }

    @Override
    public void onAdMobInitiated(AdMob.Type type) {
        // ignore
    }

    @Override
    public void onAdMobReward(RewardItem rewardItem) {
        // ignore
    }

    @Override
    public void onAdMobError(AdMob.Type type, int id) {
        // ignore
    }
}
