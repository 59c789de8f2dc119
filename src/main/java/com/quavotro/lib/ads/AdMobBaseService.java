/*
 * Base Android service whose creation builds the notification helper, a main-looper Handler, a
 * change-listening Preferences and a UtilWifi helper, leaving them in protected fields for
 * subclasses to use. Binding is refused, so the service can only be started.
 */
package com.quavotro.lib.ads;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import com.quavotro.lib.pref.Preferences;
import com.quavotro.lib.utils.android.UtilWifi;

import pl.daldazo.bestwifikeeper.ui.BWKNotifications;
import pl.daldazo.bestwifikeeper.ui.Notifications;

public class AdMobBaseService extends Service {
    protected Notifications notifications;
    protected Handler handler;
    protected Preferences pref;
    protected UtilWifi wifi;

    @Override
    public void onCreate() {
        super.onCreate();
        notifications = BWKNotifications.create(this);
        handler = new Handler(getMainLooper());
        pref = new Preferences(this) {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                super.onSharedPreferenceChanged(sharedPreferences, key);
            }
        };
        // Registers the preference listener so the onSharedPreferenceChanged override above
        // receives changes.
        pref.addChangeListener();
        wifi = new UtilWifi(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding.
        return null;
    }
}
