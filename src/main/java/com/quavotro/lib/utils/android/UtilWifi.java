/*
 * Reports on, toggles and holds the device's Wi-Fi connection through the platform WifiManager and
 * ConnectivityManager. An instance keeps a WifiManager obtained where possible from the
 * application context. It also keeps a reusable list of key/value rows that getWifiInfo rebuilds
 * on each call, and an optional Wi-Fi lock taken by lock and dropped by unlock. The static helpers
 * need only a Context: they read the hotspot state by reflection, format IPv4 ints, map RSSI to a
 * level and frequency to a channel, and read the current SSID. Row values are display strings with
 * units, keyed by the KEY_ constants.
 */
package com.quavotro.lib.utils.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.format.Formatter;

import com.quavotro.lib.security.android.Permissions;
import com.quavotro.lib.utils.core.UtilNetwork;
import com.quavotro.lib.utils.core.UtilString;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Locale;

@SuppressWarnings("unused")
public class UtilWifi {

    public static final String KEY_SSID = "SSID";
    public static final String KEY_SIGNAL_LEVEL = "LEVEL";
    public static final String KEY_MAC = "MAC";
    public static final String KEY_BSSID = "BSSID";
    public static final String KEY_IP = "IP";
    public static final String KEY_SERVER_ADDRESS = "SERVER_ADDRESS";
    public static final String KEY_DNS1 = "DNS1";
    public static final String KEY_DNS2 = "DNS2";
    public static final String KEY_GATEWAY = "GATEWAY";
    public static final String KEY_NETMASK = "NETMASK";
    public static final String KEY_LINK_SPEED = "LINK_SPEED";
    public static final String KEY_NETWORK_ID = "NETWORK_ID";
    public static final String KEY_FREQUENCY = "FREQUENCY";
    public static final String KEY_CHANNEL = "CHANNEL";
    private Context context;

    private WifiManager wifiManager;

    /**
     * Rows of {key, value} that getWifiInfo returns directly, so a later call clears and refills a
     * list the caller may still hold.
     */
    private ArrayList<String[]> array = new ArrayList<>();
    private Permissions perms;
    private String messagePermissions;
    private String messageLocationEnabledNeeded;
    /**
     * Active network last read by isWifiConnecting or isWifiConnected; each of those calls
     * overwrites it.
     */
    private NetworkInfo networkInfo;

    /**
     * Fallback address used by getBroadcastAddressHotspot when no interface address is found.
     */
    public static final String DEFAULT_IP_HOTSPOT = "192.168.43.1";
    /**
     * volatile makes the latest value of the lock reference visible across threads.
     */
    public volatile WifiManager.WifiLock wifiLock;

    public UtilWifi(Context context) {
        this(context, null);
    }

    /**
     * perms may be null; it is only stored here and can be replaced through setPermissions.
     */
    public UtilWifi(Context context, Permissions perms) {
        this.wifiManager = createWifiManager(context, perms);
    }

    /**
     * Below O_MR1 this always returns true. From O_MR1 on it reports whether location is enabled,
     * which the platform needs before it reveals the SSID.
     */
    public static boolean isLocationEnabledForSsid(Context context) {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) ||
                UtilSystemAndroid.isLocationEnabled(context);
    }

    /**
     * From N on the application context replaces the given one when available. The WifiManager is
     * looked up only if none is set yet.
     */
    private WifiManager createWifiManager(Context context, Permissions perms) {
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context appContext = context.getApplicationContext();
            if (appContext != null) {
                this.context = appContext;
            }
        }
        this.perms = perms;
        if (wifiManager == null) {
            wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        }
        return wifiManager;
    }

    /**
     * Any exception from pingSupplicant is printed and reported as false, as is a missing
     * WifiManager.
     */
    public boolean pingAccessPoint(Context context) {
        boolean pingSuccess = false;
        try {
            if (wifiManager != null) {
                pingSuccess = wifiManager.pingSupplicant();
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        return pingSuccess;
    }

    /**
     * Adds rows in a fixed order: signal level, link speed, network ID, frequency and channel, IP,
     * then the DHCP rows. Fields reported as unknown (non-positive speed or frequency, network ID
     * -1, address 0) are skipped. Without a WifiManager the list is returned unchanged.
     */
    public ArrayList<String[]> getWifiInfo() {
        if (wifiManager != null) {
            array.clear();
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            // With 101 levels the level lies in 0..100. For example, RSSI -70 gives (30*100)/45 =
            // 66, shown as "66 %".
            int level = calculateSignalLevel(wifiInfo.getRssi(), 101);
            float levelF = ((float) level) / 100;
            levelF = levelF * 100;
            int levelI = (int) levelF;
            array.add(new String[]{KEY_SIGNAL_LEVEL, levelI + " %"});

            int value = wifiInfo.getLinkSpeed();
            if (value > 0) {
                array.add(new String[]{KEY_LINK_SPEED, value + " Mbps"});
            }
            value = wifiInfo.getNetworkId();
            if (value != -1) {
                array.add(new String[]{KEY_NETWORK_ID, String.valueOf(value)});
            }
            value = wifiInfo.getFrequency();
            if (value > 0) {
                array.add(new String[]{KEY_FREQUENCY, value + " MHz"});
                // Frequencies outside the known 2.4 and 5 GHz ranges, such as 5955, give -1, and
                // then no channel row is added.
                int channel = convertFrequencyToChannel(value);
                if (channel != -1) {
                    array.add(new String[]{KEY_CHANNEL, String.valueOf(channel)});
                }
            }
            value = wifiInfo.getIpAddress();
            // Addresses with the last octet >= 128 are negative ints; 0 means no address
            if (value != 0) {
                array.add(new String[]{KEY_IP, getIpAddress(value)});
            }
            getDhcpInfo();
        }
        return array;
    }

    public Permissions getPermissions() {
        return perms;
    }

    public void setPermissions(Permissions perms) {
        this.perms = perms;
    }

    /**
     * Appends DHCP server, DNS1, DNS2, gateway and netmask after the connection rows, skipping any
     * that are 0. It is called only from getWifiInfo, after that method has checked wifiManager.
     */
    private void getDhcpInfo() {
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();

        int value = dhcpInfo.serverAddress;
        if (value != 0) {
            array.add(new String[]{KEY_SERVER_ADDRESS, getIpAddress(value)});
        }
        value = dhcpInfo.dns1;
        if (value != 0) {
            array.add(new String[]{KEY_DNS1, getIpAddress(value)});
        }
        value = dhcpInfo.dns2;
        if (value != 0) {
            array.add(new String[]{KEY_DNS2, getIpAddress(value)});
        }
        value = dhcpInfo.gateway;
        if (value != 0) {
            array.add(new String[]{KEY_GATEWAY, getIpAddress(value)});
        }
        value = dhcpInfo.netmask;
        if (value != 0) {
            array.add(new String[]{KEY_NETMASK, getIpAddress(value)});
        }
    }

    /**
     * @return {@code true} if Wi-Fi is enabled
     */
    public boolean isWifiEnabled() {
        if (wifiManager != null) {
            return wifiManager.isWifiEnabled();
        } else {
            return false;
        }
    }

    /**
     * @return {@code true} if service and driver is up
     */
    public static boolean isWiFiEnabled(Context context) {
        // A device without the Wi-Fi service has no WifiManager, which counts as disabled.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi counts as enabled only when connection info is available and isWifiEnabled is
        // true.
        return wifiManager != null && wifiManager.getConnectionInfo() != null && wifiManager.isWifiEnabled();
    }

    /**
     * @return {@code true} if the Wi-Fi hotspot is enabled
     */
    public static boolean isWiFiApEnabled(Context context) {
        // Any failure of the reflective call, such as the method being absent or blocked, is
        // reported as hotspot off.
        try {
            if (isWiFiApEnabledReflect(context)) {
                return true;
            }
        } catch (Throwable e) {}
        return false;
    }
    
    /**
     * Invokes WifiManager's non-public isWifiApEnabled by reflection and throws if it cannot be
     * found or called; isWiFiApEnabled wraps this and turns any throw into false.
     */
    public static boolean isWiFiApEnabledReflect(Context context) throws Throwable {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        Method method = wifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
        method.setAccessible(true);
        return (Boolean) method.invoke(wifiManager);
    }

    /**
     * Returns WIFI_STATE_UNKNOWN when no WifiManager is available.
     */
    public int getWifiState() {
        if (wifiManager != null) {
            return wifiManager.getWifiState();
        } else {
            return WifiManager.WIFI_STATE_UNKNOWN;
        }
    }

    /**
     * Below Q this writes the sleep policy and calls setWifiEnabled directly. From Q on, or when
     * that call fails, the Wi-Fi settings screen is opened if showSettingsIfFailed is set, and its
     * outcome becomes the result. Otherwise the result is false.
     */
    public boolean setWifi(Context context, boolean enable, boolean showSettingsIfFailed) {
        boolean isSuccess = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && wifiManager != null) {
            // setWifiPolicy swallows its own errors, so the toggle below runs whatever happens
            // there.
            setWifiPolicy(context, enable);
            isSuccess = wifiManager.setWifiEnabled(enable);
        }
        if (!isSuccess && showSettingsIfFailed) {
            isSuccess = UtilSystemAndroid.showSettingsWifi(context);
        }
        return isSuccess;
    }

    /**
     * When no address is assigned the platform reports 0, which formats as 0.0.0.0. The result is
     * null only without a WifiManager.
     */
    public String getWifiIpAddress() {
        String ipAddress = null;
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int value = wifiInfo.getIpAddress();
            ipAddress = getIpAddress(value);
        }
        return ipAddress;
    }

    public static String getIpAddress(int ip) {
        return Formatter.formatIpAddress(ip);
    }

    /**
     * True only while the active network is Wi-Fi and in the CONNECTING state.
     */
    public boolean isWifiConnecting(Context context) {
        boolean isWifi = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI &&
                networkInfo.getState() == NetworkInfo.State.CONNECTING) {
                // wifi
                isWifi = true;
            }
        }
        return isWifi;
    }

    /**
     * True only when the active network is Wi-Fi and connected. A Wi-Fi link that is not the
     * active network reports false.
     */
    public boolean isWifiConnected(Context context) {
        boolean isWifi = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                // wifi
                isWifi = networkInfo.isConnected();
            }
        }
        return isWifi;
    }

    /**
     * True when the radio is on but the supplicant is scanning, disconnected, inactive or has its
     * interface disabled, meaning Wi-Fi is on but not associated. False when Wi-Fi is in any other
     * state or there is no WifiManager.
     */
    public boolean isNetworkDisabled() {
        boolean check = false;
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (
                wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED &&
                (
                    wifiInfo.getSupplicantState() == SupplicantState.SCANNING ||
                    wifiInfo.getSupplicantState() == SupplicantState.DISCONNECTED ||
                    wifiInfo.getSupplicantState() == SupplicantState.INACTIVE ||
                    wifiInfo.getSupplicantState() == SupplicantState.INTERFACE_DISABLED
                )
            ) {
                check = true;
            }
        }
        return check;
    }

    public static String getWifiInet4Address(int ip) {
        return String.format(Locale.getDefault(), "%d.%d.%d.%d:8080",
                (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));
    }

    /**
     * Any exception, such as lacking permission to write global settings, is swallowed, so the
     * setting may stay unchanged without notice.
     */
    public static void setWifiPolicy(Context context, boolean awake) {
        try {
            if (awake) {
                Settings.Global.putInt(context.getContentResolver(),
                        Settings.Global.WIFI_SLEEP_POLICY,
                        Settings.Global.WIFI_SLEEP_POLICY_NEVER);
            }
            else {
                Settings.Global.putInt(context.getContentResolver(),
                        Settings.Global.WIFI_SLEEP_POLICY, Settings.Global.WIFI_SLEEP_POLICY_DEFAULT);
            }
        } catch (Throwable e) {}
    }

    /**
     * The lock is created only once, and later tags are ignored while it exists. If
     * high-performance mode is refused, a full-mode lock is created instead.
     */
    private void createLock(final String tag) {
        if (wifiLock == null) {
            try {
                wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, tag);
            } catch (Throwable e) {
                wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, tag);
            }
        }
    }

    /**
     * The lock is not reference-counted, so a single release frees it however often lock was
     * called. A lock that is already held is left as it is.
     */
    public void lock(final String tag) {
        createLock(tag);
        if (wifiLock != null && !wifiLock.isHeld()) {
            wifiLock.setReferenceCounted(false);
            wifiLock.acquire();
        }
    }

    /**
     * Clearing the reference after release makes the next lock call create a fresh lock with that
     * call's tag.
     */
    public void unlock() {
        if (wifiLock != null) {
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
            wifiLock = null;
        }
    }

    /**
     * 2.4 GHz: 2437 MHz gives (2437-2412)/5+1 = channel 6; 5 GHz: 5180 gives (5180-5170)/5+34 =
     * 36; -1 outside these ranges. 2484 is channel 14.
     */
    public static int convertFrequencyToChannel(int freq) {
        // 2484 is checked first because the general 2.4 GHz formula would give (2484-2412)/5+1 =
        // 15.
        if (freq == 2484) {
            return 14;
        } else if (freq >= 2412 && freq <= 2484) {
            // Integer division rounds down between channel centres: 2415 gives 3/5+1 = 1.
            return (freq - 2412) / 5 + 1;
        } else if (freq >= 5170 && freq <= 5825) {
            return (freq - 5170) / 5 + 34;
        } else {
            return -1;
        }
    }

    /**
     * Returns null unless the Wi-Fi network is connected and a non-empty, known SSID is reported.
     */
    public static String getCurrentWiFiSsid(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo(TYPE_WIFI) is null on a device without Wi-Fi.
        NetworkInfo wifiNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // The SSID is returned as the platform gives it, which usually includes surrounding
            // quotes; the platform's placeholder for an unknown SSID is no name.
            if (wifiInfo != null && !UtilString.isEmpty(wifiInfo.getSSID())
                    && !WifiManager.UNKNOWN_SSID.equals(wifiInfo.getSSID())) {
                return wifiInfo.getSSID();
            }
        }
        return null;
    }

    /**
     * When the hotspot is on, takes a local address from UtilNetwork or falls back to
     * DEFAULT_IP_HOTSPOT, then derives the broadcast address from it. Returns null when the
     * hotspot is off or no address could be obtained.
     */
    @SuppressWarnings("unused")
    public static InetAddress getBroadcastAddressHotspot(Context context) {
        InetAddress broadcast = null;
        InetAddress netAddress = null;
        if (isWiFiApEnabled(context)) {
            netAddress = UtilNetwork.getInetAddress(false, false);
            if (netAddress == null) {
                try {
                    // A literal IPv4 string is parsed directly, without a DNS lookup.
                    netAddress = InetAddress.getByName(DEFAULT_IP_HOTSPOT);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
            }
            if (netAddress != null) {
                broadcast = UtilNetwork.getBroadcast(netAddress);
            }
        }
        return broadcast;
    }

    public void setMessagePermissions(String messagePermissions) {
        this.messagePermissions = messagePermissions;
    }

    public void setMessageLocationEnabledNeeded(String messageLocationEnabledNeeded) {
        this.messageLocationEnabledNeeded = messageLocationEnabledNeeded;
    }

    /**
     * Maps an RSSI value linearly onto {@code numLevels} levels between -100 and -55 dBm.
     */
    public static int calculateSignalLevel(int rssi, int numLevels) {
        // Clamped at both ends: -100 dBm or lower gives 0, and -55 or higher gives numLevels-1.
        // Between them the mapping is linear and truncated, so -77 with 5 levels gives (23*4)/45 =
        // 2.
        final int MIN_RSSI = -100;
        final int MAX_RSSI = -55;
        if (rssi <= MIN_RSSI) {
            return 0;
        } else if (rssi >= MAX_RSSI) {
            return numLevels - 1;
        } else {
            float inputRange = (MAX_RSSI - MIN_RSSI);
            float outputRange = (numLevels - 1);
            return (int) (((float) (rssi - MIN_RSSI) * outputRange) / inputRange);
        }
    }
}
