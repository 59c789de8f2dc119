/*
 * Static helpers set up the phone's Wi-Fi, connectivity, battery-optimization and notification
 * state through Robolectric shadows, and read it back. connectWifi fills in the WifiManager
 * connection and DHCP info, then marks Wi-Fi as the active connected network through setNetwork.
 * Tests call these before building an activity so that the app reads the prepared values.
 */
package pl.daldazo.bestwifikeeper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

/**
 * Test helper: the phone's state that Robolectric, as the host, would get from the device.
 */
public final class Phone {
    /**
     * Private so the class is used only through its static methods.
     */
    private Phone() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Wi-Fi on and connected; the phone's address is ip, the DHCP gateway 192.168.1.1.
     */
    public static void connectWifi(String ip) throws Exception {
        // Signal -60 dBm, link speed 72 Mbps and 2437 MHz are the fixed readings that screen
        // expectations such as the signal percentage depend on.
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setRssi(-60);
        shadowOf(wifiInfo).setLinkSpeed(72);
        shadowOf(wifiInfo).setFrequency(2437);
        // InetAddress.getByName parses a literal address without a DNS lookup, and it throws for
        // text that cannot be resolved.
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName(ip));
        WifiManager wifiManager = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.gateway = 0x0101a8c0;
        dhcpInfo.netmask = 0x00ffffff;
        shadowOf(wifiManager).setDhcpInfo(dhcpInfo);
        // The connectivity manager must report Wi-Fi connected as well, or the app would see Wi-Fi
        // info with no active network.
        setNetwork(NetworkInfo.State.CONNECTED);
    }

    public static void setNetwork(NetworkInfo.State state) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Maps CONNECTED and CONNECTING to their detailed states, and every other state, such as
        // SUSPENDED or UNKNOWN, becomes DISCONNECTED.
        NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED
                : state == NetworkInfo.State.CONNECTING ? NetworkInfo.DetailedState.CONNECTING : NetworkInfo.DetailedState.DISCONNECTED;
        // Type Wi-Fi, subtype 0, available true, with the coarse state passed through unchanged.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0,
                true, state));
    }

    public static void ignoreBatteryOptimizations(boolean ignoring) {
        PowerManager pm = (PowerManager) app().getSystemService(Context.POWER_SERVICE);
        // The flag is set for this app's own package name only.
        shadowOf(pm).setIgnoringBatteryOptimizations(app().getPackageName(), ignoring);
    }

    public static Notification notification(int id) {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(id);
    }

    public static String text(Notification notification) {
        // String.valueOf turns a missing text into the string "null" rather than throwing.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
