/*
 * Manages three AdMob ad slots (a full-screen ad, a rewarded ad and a SMART_BANNER banner), each
 * wrapped in an AdMob object that initAds creates once and that this class then loads, shows,
 * pauses and destroys. Callbacks from every slot are forwarded to a single optional AdMobListener.
 * Two start times kept in Preferences gate full-screen ads. Opening a full-screen ad starts a
 * 6-hour cooldown, and earning a reward starts a 48-hour period in which canShowAdFullScreen
 * refuses. setUnitIds must run before initAds, because the unit ids are read only when each slot
 * is created.
 */
package com.quavotro.lib.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.quavotro.lib.pref.Preferences;
import com.quavotro.lib.utils.core.UtilDate;
import com.quavotro.lib.utils.core.UtilString;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.concurrent.TimeUnit;

public class AdmobAds {
    private static final String TAG = "AdmobAds";
    /**
     * 6 hours is 21,600,000 ms. It is measured from KEY_TIME_START_AD_FULL_SCREEN, which is reset
     * each time a full-screen ad opens.
     */
    public static final long TIMEOUT_MILLIS_AD_FULL_SCREEN = TimeUnit.HOURS.toMillis(6);
    /**
     * 48 hours is 172,800,000 ms. It is measured from KEY_REWARD_START_TIME_MILLIS, which is
     * stored when a reward is earned; while this period runs, canShowAdFullScreen returns false.
     */
    public static final long TIMEOUT_MILLIS_REWARD = TimeUnit.HOURS.toMillis(48);
    public static final String KEY_REWARD_START_TIME_MILLIS = "key_reward_start";
    public static final String KEY_TIME_START_AD_FULL_SCREEN = "key_info1";

    /**
     * The only receiver of forwarded callbacks. Every callback checks it for null, so events that
     * arrive while no listener is set are dropped.
     */
    private AdMobListener listener;
    protected AdMob admobFullScreen, adMobRewarded;
    private boolean admobFullScreenLoaded;
    protected AdMob admobSmall;
    private final Context context;
    private final Preferences pref;
    private AdView adViewSmall;
    /**
     * Read only by the init methods when a slot is first created. setUnitIds therefore has to be
     * called before initAds, or after destroy, for new ids to take effect.
     */
    private String adUnitIdSmall, adUnitIdRewarded, adUnitIdFullScreen;

    public AdmobAds(Preferences pref) {
        this.pref = pref;
        this.context = pref.getContext();
    }

    public void setAdMobListener(AdMobListener listener) {
        this.listener = listener;
    }

    public void removeAdMobListener(AdMobListener listener) {
        // Clears only when the same instance is passed, so a component that detaches late does not
        // remove a listener registered after it.
        if (this.listener == listener) this.listener = null;
    }

    /**
     * Each init method skips a slot that already exists, so repeated calls keep the current ads.
     */
    public void initAds() {
        initAdMobFullScreen();
        initAdMobRewarded();
        initAdMobSmall();
    }

    public View getAdViewSmall() {
        return adViewSmall;
    }

    public AdMob getAdMobRewarded() {
        return adMobRewarded;
    }

    public AdMob getAdMobSmall() {
        return admobSmall;
    }

    public void showAdMobFullScreen() {
        // Does nothing while the slot is null, that is before initAds, after destroy, or when
        // creating the slot threw in its constructor.
        if (admobFullScreen != null) admobFullScreen.show(null);
    }

    public AdMob getAdMobFullScreen() {
        return admobFullScreen;
    }

    /**
     * Only the full-screen and banner slots are paused and resumed; the rewarded slot is left
     * alone here.
     */
    public void pauseAds() {
        if (admobFullScreen != null) admobFullScreen.onPause();
        if (admobSmall != null) admobSmall.onPause();
    }

    public void resumeAds() {
        if (admobFullScreen != null) admobFullScreen.onResume();
        if (admobSmall != null) admobSmall.onResume();
    }

    public void loadAdMobFullScreen(boolean force) {
        if (admobFullScreen == null) return;
        // Unless forced, a slot that is loading or already holds a loaded ad is not loaded again;
        // force=true starts a new load regardless.
        if (!force && (admobFullScreen.isLoading() || admobFullScreen.isLoaded())) {
            Log.w(TAG, "loadAdMobFullScreen: CANCEL - is loading or loaded!");
            return;
        }
        Log.d(TAG, "loadAdMobFullScreen");
        admobFullScreen.load();
    }

    public void loadAdMobRewarded() {
        if (adMobRewarded == null) return;
        // This loader has no force flag, unlike the other two, so a rewarded ad is never reloaded
        // while one is loading or loaded.
        if (adMobRewarded.isLoaded() || adMobRewarded.isLoading()) {
            Log.w(TAG, "loadAdMobRewarded: CANCEL - is loading or loaded!");
            return;
        }
        adMobRewarded.load();
    }

    public void loadAdMobSmall(boolean force) {
        if (admobSmall == null) return;
        if (!force && (admobSmall.isLoading() || admobSmall.isLoaded())) {
            Log.w(TAG, "loadAdMobSmall:  CANCEL - is loading or loaded!");
            return;
        }
        admobSmall.load();
    }

    private void initAdMobSmall() {
        try {
            // The AdView is created once here and returned by getAdViewSmall, so it is null until
            // initAds has run.
            if (admobSmall == null) {
                adViewSmall = new AdView(context);
                adViewSmall.setAdSize(AdSize.SMART_BANNER);
                adViewSmall.setAdUnitId(adUnitIdSmall);
                admobSmall = new AdMob(context, adViewSmall, pref);
                admobSmall.setListener(new AdMobAdapter() {
                    @Override
                    public void onAdMobOpened(AdMob.Type type) {
                        super.onAdMobOpened(type);
                        if (listener != null) listener.onAdMobOpened(type);
                    }

                    @Override
                    public void onAdMobLoaded(AdMob.Type type) {
                        if (listener != null) listener.onAdMobLoaded(type);
                    }
                });
                admobSmall.init();
            }
        } catch (Throwable e) {
            Log.e(TAG, "initAdMobSmall: ", e);
        }
    }

    protected void initAdMobFullScreen() {
        try {
            if (admobFullScreen == null) {
                admobFullScreen = new AdMob(context, adUnitIdFullScreen, AdMob.Type.FULLSCREEN, pref);
                admobFullScreen.setListener(new AdMobAdapter() {
                    @Override
                    public void onAdMobLoaded(AdMob.Type type) {
                        Log.d(TAG, "onAdMobLoaded: type=" + type);
                        admobFullScreenLoaded = true;
                        if (listener != null) listener.onAdMobLoaded(type);
                    }

                    @Override
                    public void onAdMobOpened(AdMob.Type type) {
                        super.onAdMobOpened(type);
                        // Opening a full-screen ad restarts the 6-hour cooldown that
                        // canShowAdFullScreen checks.
                        resetTimeAdFullScreen(pref);
                        if (listener != null) listener.onAdMobOpened(type);
                    }

                    @Override
                    public void onAdMobClosed(AdMob.Type type) {
                        admobFullScreenLoaded = true;
                        Log.d(TAG, "onAdMobClosed: type=" + type);
                        if (listener != null) listener.onAdMobClosed(type);
                    }
                });
                admobFullScreen.init();
            }
        } catch (Throwable e) {
            Log.e(TAG, "initAdMobFullScreen: ", e);
        }
    }

    protected void initAdMobRewarded() {
        try {
            if (adMobRewarded == null) {
                adMobRewarded = new AdMob(context, adUnitIdRewarded, AdMob.Type.REWARDED, pref);
                adMobRewarded.setListener(new AdMobAdapter() {
                    @Override
                    public void onAdMobLoaded(AdMob.Type type) {
                        super.onAdMobLoaded(type);
                        Log.d(TAG, "onAdMobLoaded: type=" + type);
                        if (listener != null) listener.onAdMobLoaded(type);
                    }

                    @Override
                    public void onAdMobReward(RewardItem rewardItem) {
                        Log.d(TAG, "onAdMobReward");
                        // Stamps the reward time with the current clock. For the following 48
                        // hours isTimeExceededAdRewarded returns false, and full-screen ads are
                        // held back.
                        pref.setLong(KEY_REWARD_START_TIME_MILLIS, System.currentTimeMillis());
                        if (listener != null) listener.onAdMobReward(rewardItem);
                    }

                    @Override
                    public void onAdMobClosed(AdMob.Type type) {
                        Log.d(TAG, "onAdMobClosed: type=" + type);
                        super.onAdMobClosed(type);
                        if (listener != null) listener.onAdMobClosed(type);
                    }
                });
                adMobRewarded.init();
            }
        } catch (Throwable e) {
            Log.e(TAG, "initAdMobRewarded: ", e);
        }
    }

    /**
     * Returns true when no reward period is running, and delegates the elapsed check to UtilDate
     * with the 48-hour window. A stored start later than the current clock, as after the device
     * clock is set back, is removed and treated as expired, so a bad start time cannot keep the
     * period open.
     */
    public static boolean isTimeExceededAdRewarded(Preferences pref) {
        long startMillis = pref.getLong(KEY_REWARD_START_TIME_MILLIS, 0L);
        boolean b = UtilDate.isTimeElapsed(startMillis, TIMEOUT_MILLIS_REWARD, true);
        if (b) return true;
        if (startMillis > System.currentTimeMillis()) {
            Log.w(TAG, "isTimeExceededAdRewarded: DETECT INVALID TIME");
            pref.remove(KEY_REWARD_START_TIME_MILLIS);
            return true;
        }
        return false;
    }

    public static long getTimeMillisEndAdRewarded(Preferences pref) {
        long startMillis = pref.getLong(KEY_REWARD_START_TIME_MILLIS, 0L);
        // A missing or removed key reads as 0 and gives 0 instead of an end time. Otherwise the
        // result is the end time UtilDate derives from the start and the 48-hour window.
        if (startMillis > 0) return UtilDate.getTimeAfterMillis(startMillis, TIMEOUT_MILLIS_REWARD);
        return 0;
    }

    public static long getTimeMillisEndAds(Preferences pref) {
        long startMillis = pref.getLong(KEY_TIME_START_AD_FULL_SCREEN, 0L);
        // Works the same way for the full-screen cooldown with its 6-hour window; 0 means no
        // cooldown start is stored.
        if (startMillis > 0) return UtilDate.getTimeAfterMillis(startMillis, TIMEOUT_MILLIS_AD_FULL_SCREEN);
        return 0;
    }

    /**
     * Checks two gates in order. A running reward period refuses at once; otherwise the
     * full-screen cooldown decides. If the cooldown is still running but its stored start lies in
     * the future, the start is removed and the ad is allowed. The date formatting below only feeds
     * the debug log.
     */
    public boolean canShowAdFullScreen(Preferences pref) {
        boolean b = isTimeExceededAdRewarded(pref);
        if (!b) {
            Log.w(getClass().getSimpleName(), "canShowAdFullScreen: CANCEL - reward!");
            return false;
        }
        boolean exceeded = Preferences.isTimeExceeded(pref, KEY_TIME_START_AD_FULL_SCREEN, TIMEOUT_MILLIS_AD_FULL_SCREEN);
        if (!exceeded) {
            long timeStart = pref.getLong(KEY_TIME_START_AD_FULL_SCREEN, 0L);
            if (timeStart > System.currentTimeMillis()) {
                Log.w(getClass().getSimpleName(), "canShowAdFullScreen: INVALID TIME AD FULL_SCREEN");
                pref.remove(KEY_TIME_START_AD_FULL_SCREEN);
                exceeded = true;
            }
            String formated = UtilString.formatDateTime(timeStart, true);
            Log.d(getClass().getSimpleName(), "canShowAdFullScreen: " + formated);
        }
        Log.d(getClass().getSimpleName(), "canShowAdFullScreen: " + exceeded);
        return exceeded;
    }

    /**
     * Stores the current time as the cooldown start; the full-screen open callback calls this.
     */
    public static void resetTimeAdFullScreen(Preferences pref) {
        Log.d(TAG, "resetTimeAdFullScreen");
        pref.setLong(KEY_TIME_START_AD_FULL_SCREEN, System.currentTimeMillis());
    }

    /**
     * Each slot is destroyed and set to null, so afterwards every load, show, pause and resume
     * call does nothing until initAds recreates the slots with the current unit ids.
     */
    public void destroy() {
        if (admobFullScreen != null) {
            admobFullScreen.destroy();
            admobFullScreen = null;
        }
        if (admobSmall != null) {
            admobSmall.destroy();
            admobSmall = null;
        }
        if (adMobRewarded != null) {
            adMobRewarded.destroy();
            adMobRewarded = null;
        }
    }

    public void setUnitIds(String smallBanner, String interstitial, String videoRewarded) {
        this.adUnitIdSmall = smallBanner;
        this.adUnitIdFullScreen = interstitial;
        this.adUnitIdRewarded = videoRewarded;
    }
}
