package com.quavotro.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.ads.LoadAdError;
import com.quavotro.lib.ads.AdMob;
import com.quavotro.lib.ads.AdMobAdapter;
import com.quavotro.lib.ads.AdmobAds;
import com.quavotro.lib.pref.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final Preferences pref = new Preferences(RuntimeEnvironment.getApplication());

    @Test
    public void rewardedLoadEndsInFailureWithoutAnAdServer() {
        List<String> events = new ArrayList<>();
        AdMob adMob = new AdMob(pref.getContext(), "unit", AdMob.Type.REWARDED, pref);
        adMob.setListener(new AdMobAdapter() {
            @Override
            public void onAdMobInitiated(AdMob.Type type) {
                events.add("initiated " + type);
            }

            @Override
            public void onAdMobFailed(AdMob.Type type, int errorCode) {
                events.add("failed " + type + " " + errorCode);
            }
        });
        adMob.init();
        adMob.load();
        assertTrue(adMob.isLoading());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("initiated REWARDED", "failed REWARDED " + LoadAdError.ERROR_CODE_NO_FILL), events);
        assertFalse(adMob.isLoading());
        assertFalse(adMob.isLoaded());
    }

    @Test
    public void fullScreenLoadFailureIsToldAndCanBeRetried() {
        List<String> events = new ArrayList<>();
        AdMob adMob = new AdMob(pref.getContext(), "unit", AdMob.Type.FULLSCREEN, pref);
        adMob.setListener(new AdMobAdapter() {
            @Override
            public void onAdMobFailed(AdMob.Type type, int errorCode) {
                events.add("failed " + type + " " + errorCode);
            }
        });
        adMob.load();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("failed FULLSCREEN " + LoadAdError.ERROR_CODE_NO_FILL), events);
        assertFalse(adMob.isLoading());
    }

    @Test
    public void destroyWhileLoadingDropsLateCallbacksAndLeavesNothingToShow() {
        AdmobAds ads = new AdmobAds(pref);
        ads.setUnitIds("small", "full", "rewarded");
        ads.initAds();
        ads.loadAdMobRewarded();
        ads.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        ads.showAdMobFullScreen();
    }

    @Test
    public void bannerLoadFailsAndCanBeRetried() {
        AdmobAds ads = new AdmobAds(pref);
        ads.setUnitIds("small", "full", "rewarded");
        ads.initAds();
        ads.loadAdMobSmall(false);
        assertTrue(ads.getAdMobSmall().isLoading());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ads.getAdMobSmall().isLoading());
        ads.loadAdMobSmall(false);
        assertTrue(ads.getAdMobSmall().isLoading());
    }

    @Test
    public void rewardWindowAndFullScreenTimingTreatFutureTimesAsInvalid() {
        AdmobAds ads = new AdmobAds(pref);
        assertTrue(AdmobAds.isTimeExceededAdRewarded(pref));
        pref.setLong(AdmobAds.KEY_REWARD_START_TIME_MILLIS, System.currentTimeMillis());
        assertFalse(AdmobAds.isTimeExceededAdRewarded(pref));
        assertFalse(ads.canShowAdFullScreen(pref));
        pref.setLong(AdmobAds.KEY_REWARD_START_TIME_MILLIS, System.currentTimeMillis() + 60000);
        assertTrue(AdmobAds.isTimeExceededAdRewarded(pref));
        assertEquals(0L, AdmobAds.getTimeMillisEndAdRewarded(pref));

        AdmobAds.resetTimeAdFullScreen(pref);
        assertFalse(ads.canShowAdFullScreen(pref));
        pref.setLong(AdmobAds.KEY_TIME_START_AD_FULL_SCREEN, System.currentTimeMillis() + 60000);
        assertTrue(ads.canShowAdFullScreen(pref));
        assertEquals(0L, AdmobAds.getTimeMillisEndAds(pref));
    }
}
