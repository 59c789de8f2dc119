package com.quavotro.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.quavotro.lib.telephony.TelephonyReflection;
import com.quavotro.lib.utils.android.UtilAudio;
import com.quavotro.lib.utils.android.UtilWifi;
import com.quavotro.lib.utils.core.ExceptionHandler;
import com.quavotro.lib.utils.core.UtilArray;
import com.quavotro.lib.utils.core.UtilDate;
import com.quavotro.lib.utils.core.UtilNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreHelpersTest {

    @Test
    public void wifiChannelsAndSignalLevels() {
        assertEquals(6, UtilWifi.convertFrequencyToChannel(2437));
        assertEquals(36, UtilWifi.convertFrequencyToChannel(5180));
        assertEquals(-1, UtilWifi.convertFrequencyToChannel(5900));
        assertEquals(0, UtilWifi.calculateSignalLevel(-100, 101));
        assertEquals(51, UtilWifi.calculateSignalLevel(-77, 101));
        assertEquals(100, UtilWifi.calculateSignalLevel(-40, 101));
        assertEquals("192.168.1.20:8080", UtilWifi.getWifiInet4Address(0x1401a8c0));
    }

    @Test
    public void privateAddressRangesAndIpLiterals() {
        assertTrue(UtilNetwork.isIpPrivate("10.1.2.3"));
        assertTrue(UtilNetwork.isIpPrivate("169.254.7.1"));
        assertTrue(UtilNetwork.isIpPrivate("172.31.255.1"));
        assertFalse(UtilNetwork.isIpPrivate("172.32.0.1"));
        assertTrue(UtilNetwork.isIpPrivate("192.168.0.9"));
        assertFalse(UtilNetwork.isIpPrivate("8.8.8.8"));
        assertFalse(UtilNetwork.isIpPrivate(""));
        assertEquals("10.0.0.1", UtilNetwork.formatIp(" 10.0.0.1\n"));
        assertTrue(UtilNetwork.isValidIp4Address("192.168.1.1"));
        assertFalse(UtilNetwork.isValidIp4Address("::1"));
        assertFalse(UtilNetwork.isValidIp4Address("localhost"));
        assertTrue(UtilNetwork.isValidIp6Address("::1"));
        assertFalse(UtilNetwork.isValidIp6Address("192.168.1.1"));
    }

    @Test
    public void unknownSsidIsNoName() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(context.getSystemService(WifiManager.class)).setConnectionInfo(info);
        assertNull(UtilWifi.getCurrentWiFiSsid(context));
        shadowOf(info).setSSID("home");
        assertEquals("\"home\"", UtilWifi.getCurrentWiFiSsid(context));
    }

    @Test
    public void failedSoundStillRestoresVolumeAndTheDoNotDisturbFilter() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        nm.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
        AudioManager am = context.getSystemService(AudioManager.class);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        UtilAudio audio = new UtilAudio(context, new Handler(Looper.getMainLooper()), am);
        assertFalse(audio.playSound(0, 100));
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, nm.getCurrentInterruptionFilter());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(NotificationManager.INTERRUPTION_FILTER_PRIORITY, nm.getCurrentInterruptionFilter());
    }

    @Test
    public void bubbleSortKeepsPairsTogether() {
        ArrayList<Long> times = new ArrayList<>(List.of(30L, 10L, 20L));
        ArrayList<String> names = new ArrayList<>(List.of("c", "a", "b"));
        UtilArray.sortBubble(times, names, false);
        assertEquals(List.of(10L, 20L, 30L), times);
        assertEquals(List.of("a", "b", "c"), names);
        UtilArray.sortBubble(times, names, true);
        assertEquals(List.of("c", "b", "a"), names);
    }

    @Test(expected = IllegalArgumentException.class)
    public void bubbleSortRejectsListsOfOtherSizes() {
        UtilArray.sortBubble(new ArrayList<>(List.of(1L, 2L)), new ArrayList<>(List.of("a", "b", "c")), false);
    }

    @Test
    public void volumeIndexAndPercentRound() {
        assertEquals(8, UtilAudio.calcVolumeIndex(50, 15));
        assertEquals(0, UtilAudio.calcVolumeIndex(0, 15));
        assertEquals(71, UtilAudio.calcVolumePercentage(5, 7));
    }

    @Test
    public void timeHelpers() {
        assertTrue(UtilDate.isTimeElapsed(0, 1000, true));
        assertFalse(UtilDate.isTimeElapsed(System.currentTimeMillis(), 60000));
        assertEquals(1000L, UtilDate.getTimeAfterMillis(0, 1500));
        assertEquals(2, UtilDate.getDays(129600000L));
    }

    @Test
    public void telephonyReflectionListsPublicMembers() {
        assertTrue(TelephonyReflection.printClassTelephony().contains("getNetworkOperatorName()"));
        assertEquals("", TelephonyReflection.printClass("no.such.Class"));
    }

    @Test
    public void uncaughtExceptionsReachTheListener() {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> seen = new ArrayList<>();
        ExceptionHandler handler = new ExceptionHandler();
        handler.setListener(seen::add);
        RuntimeException error = new RuntimeException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), error);
        Thread.setDefaultUncaughtExceptionHandler(previous);
        assertEquals(List.of(error), seen);
    }
}
