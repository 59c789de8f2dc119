/*
 * Turns Wi-Fi broadcasts into app actions: state broadcasts for the keep service, Wi-Fi policy
 * changes, keep-service starts and widget icon updates. register binds an instance to the
 * enable-state, network-state and supplicant-state actions, and onReceive lazily creates the
 * preferences and notifications on the first broadcast. The field stateWifi holds the last enable
 * state seen, so a repeated enable state triggers nothing. A supplicant COMPLETED state marks the
 * connection as made and ends in the overridable onWifiConnected hook. The static helpers classify
 * an intent from its network info or its enable-state extra.
 */
package pl.daldazo.bestwifikeeper.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;

import com.quavotro.lib.pref.Preferences;
import com.quavotro.lib.utils.android.UtilWifi;
import com.quavotro.lib.utils.core.UtilString;

import pl.daldazo.bestwifikeeper.BWKKeepService;
import pl.daldazo.bestwifikeeper.BWKWidgetProvider;
import pl.daldazo.bestwifikeeper.R;
import pl.daldazo.bestwifikeeper.Util;
import pl.daldazo.bestwifikeeper.ui.BWKNotifications;
import pl.daldazo.bestwifikeeper.ui.Notifications;

public class WifiReceiver extends BroadcastReceiver {
    /**
     * Unlock broadcast of a third-party lock screen, treated like ACTION_USER_PRESENT.
     */
    private static final String ACTION_WIDGET_LOCKER_UNLOCKED = "com.teslacoilsw.widgetlocker.intent.UNLOCKED";

    /**
     * Starts at UNKNOWN, so the first ENABLED, ENABLING, DISABLING or DISABLED state received
     * counts as a change.
     */
    private int stateWifi = WifiManager.WIFI_STATE_UNKNOWN;
    private Preferences pref;
    private Notifications notifications;

    public WifiReceiver() {
        Log.d(getClass().getSimpleName(), "WifiReceiver constructor");
    }

    public int getStateWifi() {
        return stateWifi;
    }

    /**
     * Util.loadFromPreferences runs only when pref is first created, so later preference edits are
     * not reloaded by this instance.
     */
    private void initUtils(Context context) {
        if (pref == null) {
            pref = new Preferences(context);
            Util.loadFromPreferences(pref);
        }
        if (notifications == null)
            notifications = BWKNotifications.create(context);
    }

    /**
     * The receiver is registered at runtime, so it gets these three actions only while the context
     * keeps the registration.
     */
    public static void register(Context context, WifiReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        context.registerReceiver(receiver, filter);
    }

    /**
     * A null receiver is ignored; Android throws IllegalArgumentException if the receiver was
     * never registered.
     */
    public static void unregister(Context context, WifiReceiver receiver) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        initUtils(context);

        // If the broadcast has no Wi-Fi state extra, the last state is kept.
        int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, stateWifi);

        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey(WifiManager.EXTRA_WIFI_STATE)) {
                wifiState = extras.getInt(WifiManager.EXTRA_WIFI_STATE);
                // Example: two ENABLED broadcasts in a row trigger setWifiStateEnabled once,
                // because stateWifi already holds ENABLED the second time.
                if (wifiState != stateWifi) {
                    switch (wifiState) {
                        case WifiManager.WIFI_STATE_DISABLING:
                            BWKKeepService.sendBroadcastStateChanged(context, BWKKeepService.STATE_WIFI_DISCONNECTING);
                            break;
                        case WifiManager.WIFI_STATE_DISABLED:
                            setWifiDisconnected(context);
                            notifications.cancelAll();
                            break;
                        case WifiManager.WIFI_STATE_ENABLING:
                            BWKKeepService.sendBroadcastStateChanged(context, BWKKeepService.STATE_WIFI_CONNECTING);
                            break;
                        case WifiManager.WIFI_STATE_ENABLED:
                            setWifiStateEnabled(context);
                            break;
                        case WifiManager.WIFI_STATE_UNKNOWN:
                            break;
                    }
                }
            }

            // Runs for every broadcast; it does nothing unless the action is
            // SUPPLICANT_STATE_CHANGED.
            runActionSupplicantStateChanged(context, intent);
        }

        // Saved after handling so the next broadcast is compared against this state.
        stateWifi = wifiState;
    }

    private boolean runActionSupplicantStateChanged(Context context, Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        if (UtilString.isEmpty(action) || !action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION))
            return false;

        SupplicantState newState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);

        if (newState.equals(SupplicantState.COMPLETED))
            setWifiConnected(context);
        else if (newState.equals(SupplicantState.ASSOCIATING))
            ;
        else if (newState.equals(SupplicantState.DISCONNECTED))
            ;
        // True whenever the action matched, whatever the new supplicant state was.
        return true;
    }

    private void setWifiStateEnabled(Context context) {
        // Policy is set to true on enable and back to false in setWifiDisconnected.
        UtilWifi.setWifiPolicy(context, true);
        Util.startKeepService(context, false);
    }

    private boolean isActionUserPresent(Context context, Intent intent, Util util, UtilWifi wifi) {
        String action = intent.getAction();
        // Returns false for any other action; the keep service starts only for an unlock.
        if (!action.equals(Intent.ACTION_USER_PRESENT) && !action.equals(ACTION_WIDGET_LOCKER_UNLOCKED))
            return false;

        // An unset KEY_KEEP counts as enabled.
        boolean reconnect = pref.getBoolean(Util.KEY_KEEP, true);
        if (reconnect)
            Util.startKeepService(context, false);

        return true;
    }

    /**
     * Public so callers can force the disconnected handling: it broadcasts DISCONNECTED, clears
     * the policy and notifications, stops the widget animation and shows the off icon.
     */
    public void setWifiDisconnected(Context context) {
        BWKKeepService.sendBroadcastStateChanged(context, BWKKeepService.STATE_WIFI_DISCONNECTED);
        UtilWifi.setWifiPolicy(context, false);
        notifications.cancelAll();
        BWKWidgetProvider.stopTurning();
        BWKWidgetProvider.setIcon(context, R.drawable.icon_off);
    }

    private void setWifiConnected(Context context) {
        BWKKeepService.sendBroadcastStateChanged(context, BWKKeepService.STATE_WIFI_CONNECTED);
        boolean reconnect = pref.getBoolean(Util.KEY_KEEP, true);
        if (reconnect) {
            // Stores the FLAG_TIME_WIFI_CONNECTED value under KEY_TIME_SUCCESS, then starts and
            // notifies the keep service.
            pref.setLong(Util.KEY_TIME_SUCCESS, Util.FLAG_TIME_WIFI_CONNECTED);
            Util.startKeepService(context, false);
            BWKKeepService.notifyService(context);
        }
        // The hook runs even when keeping is off.
        onWifiConnected();
    }

    // Called once the supplicant completes a connection; subclasses may override.
    protected void onWifiConnected() {
    }

    public static boolean isConnectedIntent(Intent intent) {
        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        // A missing extra, another network type or a not-yet-connected Wi-Fi all give false.
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected();
    }

    public static boolean isDisconnectedIntent(Intent intent) {
        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (networkInfo != null) {
            NetworkInfo.State state = networkInfo.getState();
            return (state.equals(NetworkInfo.State.DISCONNECTING) || state.equals(NetworkInfo.State.DISCONNECTED)) && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }
        // Used only when there is no network info. A missing extra defaults to UNKNOWN and gives
        // false, while DISABLING or DISABLED gives true.
        int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
        return wifiState == WifiManager.WIFI_STATE_DISABLED || wifiState == WifiManager.WIFI_STATE_DISABLING;
    }
}
