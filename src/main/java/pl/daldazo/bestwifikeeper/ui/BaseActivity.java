/*
 * Base activity whose onCreate creates the notification helper, the preference wrapper and the UI
 * helper used by subclasses, then registers a receiver for BWKKeepService broadcasts. Keep-state
 * and service-status intents are unpacked and passed to the empty hooks onServiceKeepStateChanged
 * and onServiceStatusChanged, which subclasses override. The receiver stays registered from
 * onCreate until onDestroy, so the hooks also fire while the activity is stopped.
 */
package pl.daldazo.bestwifikeeper.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.quavotro.lib.pref.Preferences;
import com.quavotro.lib.ui.UtilUI;
import com.quavotro.lib.utils.android.UtilSystemAndroid;

import pl.daldazo.bestwifikeeper.BWKKeepService;
import pl.daldazo.bestwifikeeper.R;
import pl.daldazo.bestwifikeeper.Util;

public class BaseActivity extends AppCompatActivity {

    protected BroadcastReceiver br;

    protected Notifications notifications;

    protected Preferences pref;
    protected UtilUI ui;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notifications = BWKNotifications.create(this);
        pref = new Preferences(this);
        ui = new UtilUI(this);
        registerBroadcastService();
    }

    protected boolean isKeepOn() {
        // Reads the stored value directly rather than Util.enableKeep, so it is current even if
        // loadFromPreferences has not run. The default of true matches Util.
        return pref.getBoolean(Util.KEY_KEEP, true);
    }

    public static int getColorToolBar(Context pContext) {
        return pContext.getColor(R.color.background_toolbar);
    }

    @Override
    public View onCreateView(View parent, String name, @NonNull Context context, @NonNull AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    private void registerBroadcastService() {
        br = new BroadcastReceiver() {

            @Override
            public void onReceive(Context pContext, Intent pIntent) {
                if (pIntent != null) {
                    String action = pIntent.getAction();
                    if (BWKKeepService.ACTION_KEEP_STATE_CHANGED.equals(action)) {
                        // A missing state extra yields STATE_UNKNOWN, and a missing status extra
                        // below is treated as true.
                        int value = pIntent.getIntExtra(BWKKeepService.EXTRA_STATE, BWKKeepService.STATE_UNKNOWN);
                        onServiceKeepStateChanged(pContext, value);
                    } else if (BWKKeepService.ACTION_SERVICE_STATUS_CHANGED.equals(action)) {
                        boolean value = pIntent.getBooleanExtra(BWKKeepService.EXTRA_SERVICE_STATUS, true);
                        onServiceStatusChanged(value);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter(BWKKeepService.ACTION_KEEP_STATE_CHANGED);
        filter.addAction(BWKKeepService.ACTION_SERVICE_STATUS_CHANGED);
        UtilSystemAndroid.registerBroadcastReceiver(this, br, filter, false);
    }

    private void unregisterBroadcastService() {
        // br is null only if registration never happened. Unregistering here in onDestroy pairs
        // with registering in onCreate.
        if (br != null) {
            unregisterReceiver(br);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterBroadcastService();
        super.onDestroy();
    }

    protected void onServiceKeepStateChanged(Context pContext, int pValue) {
    }

    protected void onServiceStatusChanged(boolean pStart) {
    }
}
