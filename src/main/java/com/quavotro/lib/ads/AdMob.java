/*
 * Wraps one ad slot from the Mobile Ads library, which by Type is a banner view, an interstitial
 * or a rewarded ad, and turns its load, show and close callbacks into AdMobListener calls. A
 * caller runs init() first, which for banners registers this object as the view's AdListener, then
 * load(), then show(activity) after the listener reports a load. The loading and visible flags,
 * the load and show counters and the reward flag are shared between caller threads and SDK
 * callbacks, and the sync lock guards them. Each show stores its time in Preferences under a key
 * for its type, and getTimeMillisShown() reads it back.
 */
package com.quavotro.lib.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quavotro.lib.pref.Preferences;
import com.quavotro.lib.utils.core.UtilDate;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class AdMob extends AdListener {
    /**
     * Key prefix for the last-shown time. The Type value is appended, so a banner's key ends in 0
     * and a rewarded ad's key ends in 2.
     */
    private static final String PREF_PREFIX_TIME_MILLIS_AD_SHOWN = "pptmas";
    private static final String TAG = AdMob.class.getSimpleName();
    /**
     * Lock object held by the public methods and most SDK callbacks while they read or change the
     * state fields below.
     */
    private Object sync;
    private AdView adView;
    private Context context;
    private String unitId;
    private AdMobListener listener;
    /**
     * Counts successful loads since construction and is never reset, so isLoaded() stays true
     * after the first load.
     */
    private int counterLoaded;
    /**
     * Counts shows of the current ad. Each load success or load failure resets it to zero.
     */
    private int counterShown;
    private RewardedAd rewardedAd;
    /**
     * Set by the interstitial load callback. show() uses it for FULLSCREEN, so a load must have
     * succeeded first.
     */
    InterstitialAd interstitialAd;
    /**
     * True from an open callback until the next close, show failure, load failure or load().
     */
    private boolean visible;
    /**
     * Set by load(). It is cleared by every load result, by open, close and show failure, by
     * init's completion callback and by a throwing load(). While it is set, load() returns early.
     */
    private boolean loading;
    private Preferences pref;
    private boolean rewardEarned;
    private Type type;

    /**
     * adView may be null for full-screen types. For SMALL, load() and isLoading() call methods on
     * it.
     */
    public AdMob(Context context, String unitId, Type type, AdView adView, Preferences pref) {
        sync = new Object();
        this.context = context;
        this.unitId = unitId;
        this.type = type;
        this.adView = adView;
        this.pref = pref;
    }

    public AdMob(Context context, String unitId, Type type, Preferences pref) {
        this(context, unitId, type, null, pref);
    }

    /**
     * Banner constructor that takes the unit id from the view itself and fixes the type to SMALL.
     */
    public AdMob(Context context, AdView adView, Preferences pref) {
        this(context, adView.getAdUnitId(), Type.SMALL, adView, pref);
    }

    public void setAdViewVisibility(int visibility) {
        if (adView != null) {
            adView.setVisibility(visibility);
        }
    }

    /**
     * Returns 0 when there is no banner view, for example after destroy().
     */
    public int getWidth() {
        return adView != null ? adView.getWidth() : 0;
    }

    public int getHeight() {
        return adView != null ? adView.getHeight() : 0;
    }

    public AdView getAdView() {
        return adView;
    }

    public void setAdView(AdView adView) {
        this.adView = adView;
    }

    /**
     * Forwards the host's resume to the banner view. Full-screen types have no view, so nothing
     * happens for them.
     */
    public void onResume() {
        synchronized (sync) {
            if (adView != null) {
                adView.resume();
            }
        }
    }

    public void onPause() {
        synchronized (sync) {
            if (adView != null) {
                adView.pause();
            }
        }
    }

    /**
     * Clears the listener first, so callbacks that arrive after destruction find no listener and
     * skip notifying.
     */
    public void destroy() {
        // After this block the banner view is null, so later view-guarded calls such as onResume()
        // or getWidth() do nothing.
        synchronized (sync) {
            setListener(null);
            if (adView != null) {
                adView.setAdListener(null);
                adView.destroy();
                adView = null;
            }
            if (rewardedAd != null) {
                rewardedAd = null;
            }
        }
    }

    public void setListener(AdMobListener listener) {
        this.listener = listener;
    }

    /**
     * Starts one asynchronous load for the configured type. visible is cleared because the new ad
     * is not on screen yet. Interstitial and rewarded results arrive through their own load
     * callbacks. Banner results reach onAdLoaded and onAdFailedToLoad on this object only after
     * init() has registered it as the view's listener.
     */
    public void load() {
        synchronized (sync) {
            try {
                if (loading) {
                    Log.w(TAG, "load: CANCEL - loading not finished");
                    return;
                }
                loading = true;
                visible = false;
                AdRequest adRequest = new AdRequest.Builder().build();
                if (type == Type.FULLSCREEN) {
                    InterstitialAd.load(context, unitId, adRequest,
                            new InterstitialAdLoadCallback() {
                                @Override
                                public void onAdLoaded(InterstitialAd interstitialAd) {
                                    super.onAdLoaded(interstitialAd);
                                    // Keeps the ad for show(), then reuses the banner bookkeeping
                                    // in onAdLoaded().
                                    AdMob.this.interstitialAd = interstitialAd;
                                    AdMob.this.onAdLoaded();
                                }

                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    super.onAdFailedToLoad(loadAdError);
                                    AdMob.this.onAdFailedToLoad(loadAdError);
                                }
                            });
                } else if (type == Type.REWARDED) {
                    loadAdRewarded(adRequest);
                } else if (type == Type.SMALL) {
                    adView.loadAd(adRequest);
                }
            } catch (Throwable e) {
                loading = false;
                Log.e(TAG, "load: ", e);
                if (listener != null) {
                    listener.onAdMobError(type, ERROR_ADMOB_LOAD);
                }
            }
        }
    }

    public boolean isRewardEarned() {
        synchronized (sync) {
            return rewardEarned;
        }
    }

    /**
     * Makes the same counter and flag updates as onAdLoaded and onAdFailedToLoad, under the same
     * lock, but for the rewarded ad's own callbacks.
     */
    private void loadAdRewarded(AdRequest adRequest) {
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                super.onAdLoaded(ad);
                Log.w(TAG, "onRewardedAdLoaded");
                synchronized (sync) {
                    rewardedAd = ad;
                    // A freshly loaded ad has not been shown, so its show count restarts.
                    counterShown = 0;
                    counterLoaded++;
                    loading = false;
                    if (listener != null) listener.onAdMobLoaded(type);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                Log.w(TAG, "onRewardedAdFailedToLoad: errorCode=" + adError.getCode());
                synchronized (sync) {
                    counterShown = 0;
                    loading = false;
                    if (listener != null) listener.onAdMobFailed(type, adError.getCode());
                }
            }
        };
        RewardedAd.load(context, unitId, adRequest, adLoadCallback);
    }

    /**
     * A banner reads as loading when either its view reports loading or the flag is set.
     * Full-screen types use only the flag.
     */
    public boolean isLoading() {
        synchronized (sync) {
            return type == Type.FULLSCREEN ? loading : type == Type.REWARDED ? loading : type == Type.SMALL && (adView.isLoading() || loading);
        }
    }

    /**
     * All three branches test counterLoaded > 0. Because that counter never resets, this is true
     * for any type once any load has succeeded.
     */
    public boolean isLoaded() {
        synchronized (sync) {
            return type == Type.FULLSCREEN ? counterLoaded > 0 : type == Type.REWARDED ? counterLoaded > 0 : counterLoaded > 0;
        }
    }

    public boolean isVisible() {
        synchronized (sync) {
            return visible;
        }
    }

    public int getCounterLoaded() {
        synchronized (sync) {
            return counterLoaded;
        }
    }

    public int getCounterShow() {
        synchronized (sync) {
            return counterShown;
        }
    }

    /**
     * True once the currently loaded ad has opened at least once.
     */
    public boolean wasShown() {
        synchronized (sync) {
            return counterShown > 0;
        }
    }

    /**
     * Sets ad audio muting for sleep time, then shows the stored interstitial or rewarded ad.
     * Banners are not handled here because they display inside their view. The FULLSCREEN or
     * REWARDED ad must have loaded before this call.
     */
    public void show(Activity activity) {
        synchronized (sync) {
            setAppMutedSleepTime();
            Log.d(TAG, "SHOW type=" + type);
            if (type == Type.FULLSCREEN) {
                interstitialAd.show(activity);
            } else if (type == Type.REWARDED) {
                // Cleared before each show, so the dismissal callback can tell whether this
                // particular show paid out.
                rewardEarned = false;
                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        Log.d(TAG, "onRewardedAdFailedToShow:" + adError.getCode());
                        // A failed show takes the ad off screen and passes the SDK code to
                        // onAdMobError, not onAdMobFailed.
                        loading = false;
                        visible = false;
                        if (listener != null) listener.onAdMobError(type, adError.getCode());
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        Log.d(TAG, "onRewardedAdOpened");
                        // Counts the show and records its time under this type's preference key.
                        setAsShown();
                        if (listener != null) listener.onAdMobOpened(type);
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        Log.d(TAG, "onRewardedAdClosed");
                        visible = false;
                        if (listener != null) listener.onAdMobClosed(type);
                        // If the user closes without earning the reward, init() and load() run
                        // again to prepare a new rewarded ad; after a reward no reload happens
                        // here. The lock is reentrant, so isRewardEarned(), init() and load() can
                        // take it again inside this block.
                        synchronized (sync) {
                            if (!isRewardEarned()) {
                                init();
                                load();
                            }
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }
                });
                rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem item) {
                        Log.d(TAG, "onUserEarnedReward");
                        // The flag is set before the listener runs, so an onAdMobReward handler
                        // that calls isRewardEarned() sees true.
                        synchronized (sync) {
                            rewardEarned = true;
                        }
                        if (listener != null) listener.onAdMobReward(item);
                    }
                });
            }
        }
    }

    /**
     * Mutes ad audio globally in the SDK when UtilDate reports sleep time and unmutes it
     * otherwise, on every show.
     */
    private void setAppMutedSleepTime() {
        boolean sleepTime = UtilDate.isSleepTime();
        Log.d(TAG, "setAppMutedSleepTime: " + sleepTime);
        MobileAds.setAppMuted(sleepTime);
    }

    /**
     * Marks the ad as on screen, increments counterShown and stores the current epoch
     * milliseconds. For example, a rewarded show writes the key "pptmas2".
     */
    private void setAsShown() {
        visible = true;
        counterShown++;
        Log.d(TAG, "setAsShown: type=" + type + ",counterShown=" + counterShown);
        pref.setLong(PREF_PREFIX_TIME_MILLIS_AD_SHOWN + type.getValue(), System.currentTimeMillis());
    }

    /**
     * Returns -1 when no show time has been stored for this type.
     */
    public long getTimeMillisShown() {
        return pref.getLong(PREF_PREFIX_TIME_MILLIS_AD_SHOWN + type.getValue(), -1L);
    }

    /**
     * Handles banner load success and is also reached from the interstitial load callback. It
     * clears loading, restarts the show count for the new ad and counts the load.
     */
    @Override
    public void onAdLoaded() {
        synchronized (sync) {
            loading = false;
            counterShown = 0;
            counterLoaded++;
            if (listener != null) {
                listener.onAdMobLoaded(type);
            }
        }
    }

    /**
     * Reached only as a banner view callback, since only banners register this object in init().
     */
    @Override
    public void onAdOpened() {
        Log.d(TAG, "onAdOpened: type=" + type);
        synchronized (sync) {
            loading = false;
            setAsShown();
            if (listener != null) {
                listener.onAdMobOpened(type);
            }
        }
    }

    /**
     * The load failure resets the show count and both flags, then passes the SDK error code to
     * onAdMobFailed.
     */
    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        super.onAdFailedToLoad(adError);
        Log.d(TAG, "onAdFailedToLoad: type=" + type + ", errorCode=" + adError.getCode());
        synchronized (sync) {
            counterShown = 0;
            loading = false;
            visible = false;
            if (listener != null) {
                listener.onAdMobFailed(type, adError.getCode());
            }
        }
    }

    @Override
    public void onAdClosed() {
        Log.d(TAG, "onAdClosed: type=" + type);
        synchronized (sync) {
            loading = false;
            visible = false;
            if (listener != null) {
                listener.onAdMobClosed(type);
            }
        }
    }

    /**
     * The completion callback clears loading and tells the listener. Only banners register this
     * object as the view listener; the other types use their own load callbacks.
     */
    public void init() {
        synchronized (sync) {
            try {
                MobileAds.initialize(context, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus status) {
                        loading = false;
                        Log.d(TAG, "onInitializationComplete: " + status);
                        if (listener != null) listener.onAdMobInitiated(type);
                    }
                });
                // Only a banner has a view to attach to, so adView must be non-null for SMALL at
                // this point.
                if (type == Type.SMALL) {
                    adView.setAdListener(this);
                }
            } catch (Throwable e) {
                Log.e(TAG, "init: ", e);
                listener.onAdMobError(type, ERROR_ADMOB_INIT);
            }
        }
    }

    /**
     * Removes the view with this id from rootView and adds a new banner with the same id, so
     * findViewById(id) afterwards returns the new one. The banner is pinned to the parent's
     * bottom-right with the given width. These RelativeLayout rules need rootView to lay out
     * RelativeLayout params.
     */
    public static AdView createAdSmall(Context context, ViewGroup rootView, int id, String unitId, int width) {
        AdView ad = rootView.findViewById(id);
        rootView.removeView(ad);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = width;
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ad = createAdSmall(context, id, unitId);
        rootView.addView(ad, params);
        return ad;
    }

    /**
     * Builds a visible smart-size banner with the given id and unit id, without attaching it to
     * any parent.
     */
    public static AdView createAdSmall(Context context, int id, String unitId) {
        AdView adView = new AdView(context);
        adView.setId(id);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(unitId);
        adView.setVisibility(View.VISIBLE);
        return adView;
    }

    /**
     * Ids passed to onAdMobError when starting a load or initialising throws.
     */
    public static final int ERROR_ADMOB_LOAD = 0;
    public static final int ERROR_ADMOB_INIT = 1;

    /**
     * Ad kind. getValue() supplies the numeric suffix of the show-time preference key.
     */
    public enum Type {
        SMALL(0),
        FULLSCREEN(1),
        REWARDED(2);

        private int value;

        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
