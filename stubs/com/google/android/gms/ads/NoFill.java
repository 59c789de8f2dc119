/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. There is no ad server:
 * initialisation completes and every load answers "no fill" through the failure callback.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Answers a load with "no fill" on the main thread, where the SDK delivers its callbacks. */
public final class NoFill {
    private NoFill() {
    }

    public interface Callback {
        void onAdFailedToLoad(LoadAdError error);
    }

    public static void post(Callback callback) {
        new Handler(Looper.getMainLooper()).post(
                () -> callback.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill")));
    }
}
