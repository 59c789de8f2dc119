package com.quavotro.lib.utils.android;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

public class UtilBattery {

    /**
     * True when the system leaves this app out of battery optimization (Doze); before M there was
     * no such optimization, so it is always true there.
     */
    public static boolean isIgnoringBatteryOptimizations(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }
}
