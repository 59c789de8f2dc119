/*
 * Robolectric tests send Wi-Fi broadcasts to the app and check which keeping-service starts and
 * which state broadcasts follow. setUp records the EXTRA_STATE of every keep-state broadcast in
 * order, so tests can compare the exact sequence. Each broadcast is followed by a main-looper idle
 * so that receivers run before the assertions.
 */
package pl.daldazo.bestwifikeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiReceiverTest {
    /**
     * Filled by the receiver from setUp in the order the broadcasts arrive, with -1 for a
     * broadcast that has no state extra.
     */
    private final List<Integer> states = new ArrayList<>();

    @Before
    public void setUp() {
        // a broadcast can be the first thing a new app process does: Util still holds its defaults
        Util.enableKeep = true;
        // Registered as not exported, which newer API levels require when an app registers a
        // receiver at runtime.
        Phone.app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getIntExtra(BWKKeepService.EXTRA_STATE, -1));
            }
        }, new IntentFilter(BWKKeepService.ACTION_KEEP_STATE_CHANGED), Context.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void tearDown() {
        BWKWidgetProvider.stopTurning();
    }

    private static void send(Intent intent) {
        Phone.app().sendBroadcast(intent);
        // sendBroadcast only queues delivery, and the idle runs the app's receivers and the
        // recorder above.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wifiEnabledStartsKeeping() {
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        assertEquals(BWKKeepService.class.getName(), shadowOf(Phone.app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void wifiEnabledWithKeepingOffStartsNothing() {
        // With keeping turned off in preferences, the same Wi-Fi-enabled broadcast must start no
        // service.
        PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit().putBoolean(Util.KEY_KEEP, false).commit();
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        assertNull(shadowOf(Phone.app()).getNextStartedService());
    }

    @Test
    public void supplicantCompletedResetsSuccessTimeAndStartsKeeping() {
        // Seeds a success time so the test can see it reset to -1.
        PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit().putLong(Util.KEY_TIME_SUCCESS, 123L).commit();
        // The cast to Parcelable picks the putExtra overload that stores the supplicant state.
        send(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.COMPLETED));
        assertEquals(-1L, PreferenceManager.getDefaultSharedPreferences(Phone.app()).getLong(Util.KEY_TIME_SUCCESS, 0));
        assertEquals(BWKKeepService.class.getName(), shadowOf(Phone.app()).getNextStartedService().getComponent().getClassName());
        // Only one state broadcast, Wi-Fi connected, may be sent for this event.
        assertEquals(List.of(BWKKeepService.STATE_WIFI_CONNECTED), states);
    }

    @Test
    public void wifiSwitchingOnOffBroadcastsItsStatesWithoutStartingKeeping() {
        // Enabling, disabling and disabled map to connecting, disconnecting and disconnected, in
        // that order, and none of them starts the service.
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLING));
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLING));
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        assertEquals(List.of(BWKKeepService.STATE_WIFI_CONNECTING, BWKKeepService.STATE_WIFI_DISCONNECTING,
                BWKKeepService.STATE_WIFI_DISCONNECTED), states);
        assertNull(shadowOf(Phone.app()).getNextStartedService());
    }
}
