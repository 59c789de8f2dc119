package pl.daldazo.bestwifikeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.quavotro.lib.pref.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowService;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import pl.daldazo.bestwifikeeper.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class BWKKeepServiceTest {
    private ServiceController<BWKKeepService> controller;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(Phone.app());
        // Battery optimization starts ignored in every test; the state-text test flips it and
        // back.
        Phone.ignoreBatteryOptimizations(true);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // controller stays null in tests that start no service, such as the state-text test.
            controller.destroy();
        }
        BWKWidgetProvider.stopTurning();
    }

    /**
     * Polls every 50 ms for up to 20 seconds, idling the main looper after each sleep so work
     * posted there runs, and fails the test on timeout.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void startAndWaitForCheck() throws Exception {
        Phone.connectWifi("127.0.0.1");
        controller = Robolectric.buildService(BWKKeepService.class).create().startCommand(0, 1);
        // A positive success time marks the first completed check.
        waitFor(() -> prefs.getLong(Util.KEY_TIME_SUCCESS, -1) > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String get(String path) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:8080" + path).openConnection();
        // Codes of 400 and above are read from the error stream, so 404 bodies come back too; the
        // result is the code, a space, then the body.
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        return conn.getResponseCode() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String allowedOrigin(String origin) throws Exception {
        // Sends the state command with an Origin header over HTTP/1.1, discards the body and
        // returns only the Access-Control-Allow-Origin header, or null when it is absent.
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:8080/cmd/?id=-1")).header("Origin", origin).build();
        return HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build()
                .send(request, HttpResponse.BodyHandlers.discarding()).headers().firstValue("Access-Control-Allow-Origin").orElse(null);
    }

    @Test
    public void checksTheLinkThroughItsServerPostsEnabledAndOffersTheBrowserOnce() throws Exception {
        prefs.edit().putBoolean(Util.KEY_OPEN_BROWSER, true).commit();
        startAndWaitForCheck();
        // The foreground notification shows the keep state, and the wake lock is held while
        // keeping.
        assertEquals("Keeping : Enabled", Phone.text(Phone.notification(Util.ID_NOTIFY_FOREGROUND_SERVICE)));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Advancing the main clock by two seconds lets the delayed browser offer fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent main = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(BWKKeepService.ACTION_OPEN_BROWSER, main.getAction());
    }

    @Test
    public void serverAnswersStateAndSwitchesWifiOff() throws Exception {
        startAndWaitForCheck();
        // id -1 asks for the state, and the value is STATE_WIFI_CONNECTED because Wi-Fi is
        // connected.
        assertEquals("200 {\"response\":{\"request\":-1,\"result\":1,\"value\":\"" + BWKKeepService.STATE_WIFI_CONNECTED + "\"}}",
                get("/cmd/?id=-1"));
        // Clearing earlier starts leaves only the activity started by the id 0 command to check.
        shadowOf(Phone.app()).clearNextStartedActivities();

        assertTrue(get("/cmd/?id=0").startsWith("200 {\"response\":{\"request\":0,\"result\":1"));
        // from Android 10 an app can't switch Wi-Fi itself: the Wi-Fi settings are opened
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(Phone.app()).getNextStartedActivity().getAction());
        // Paths the server does not serve give status 404 with the body "404 Not found".
        assertEquals("404 404 Not found", get("/index.html"));
        assertEquals("404 404 Not found", get("/x.png"));
        // An origin ending in a slash is echoed back without the slash, while an origin from
        // another host gets no header.
        assertEquals("http://127.0.0.1:8080", allowedOrigin("http://127.0.0.1:8080/"));
        assertNull(allowedOrigin("http://example.com"));
    }

    /**
     * Android refuses the foreground start, as for a start from the background.
     */
    @Implements(Service.class)
    public static class ShadowRefusingService extends ShadowService {
        @Implementation
        protected void startForeground(int id, Notification notification) {
            throw new ForegroundServiceStartNotAllowedException("started from the background");
        }
    }

    @Test
    @Config(shadows = ShadowRefusingService.class)
    public void refusedForegroundStartStopsWithoutStartingToKeep() {
        controller = Robolectric.buildService(BWKKeepService.class).create().startCommand(0, 1);
        // The service stops itself and registers no receiver for keep-state changes.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertTrue(shadowOf(Phone.app()).getRegisteredReceivers().stream()
                .noneMatch(receiver -> receiver.getIntentFilter().hasAction(BWKKeepService.ACTION_KEEP_STATE_CHANGED)));
    }

    @Test
    public void batterySaveStopsTheServiceWithoutConnection() throws Exception {
        prefs.edit().putBoolean(Util.KEY_BATTERY_SAVE, true).commit();
        // Battery save is on and the network is disconnected.
        Phone.setNetwork(NetworkInfo.State.DISCONNECTED);
        controller = Robolectric.buildService(BWKKeepService.class).create().startCommand(0, 1);
        // Polls instead of asserting at once, so the stop may come after later work.
        waitFor(() -> shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void stateTextsFollowKeepAndBatteryOptimization() {
        Context context = Phone.app();
        Preferences pref = new Preferences(context);
        assertEquals("Error", BWKKeepService.getServiceText(context, BWKKeepService.STATE_FAILED));
        assertEquals("Disabled", BWKKeepService.getServiceText(context, BWKKeepService.STATE_WIFI_DISCONNECTED));
        assertEquals("Turning on…", BWKKeepService.getServiceText(context, BWKKeepService.STATE_CHECKING));
        assertEquals("Enabled", BWKKeepService.getServiceText(context, BWKKeepService.STATE_WIFI_CONNECTED));
        assertEquals("Waiting for a connection…", BWKKeepService.getServiceText(context, BWKKeepService.STATE_WIFI_CONNECTING));
        // The battery-optimization state has no text of its own here and falls back to "Unknown".
        assertEquals("Unknown", BWKKeepService.getServiceText(context, BWKKeepService.STATE_BATTERY_OPTIMIZATION_ON));

        // With keeping on and battery optimization ignored, the enabled state reads "Enabled".
        assertEquals("Enabled", BWKKeepService.createMessageKeepState(context, pref, BWKKeepService.STATE_ENABLED));
        Phone.ignoreBatteryOptimizations(false);
        // Once optimization is no longer ignored, the same state gives the
        // battery-optimization-off message.
        assertEquals(context.getString(R.string.message_battery_optimization_off),
                BWKKeepService.createMessageKeepState(context, pref, BWKKeepService.STATE_ENABLED));
        pref.setBoolean(Util.KEY_KEEP, false);
        // With keeping off and optimization not ignored, the text is "Disabled".
        assertEquals("Disabled", BWKKeepService.createMessageKeepState(context, pref, BWKKeepService.STATE_ENABLED));
        Phone.ignoreBatteryOptimizations(true);
        // With keeping off and optimization ignored, the text becomes the battery-optimization-on
        // message, so the result depends on both settings together.
        assertEquals(context.getString(R.string.message_battery_optimization_on),
                BWKKeepService.createMessageKeepState(context, pref, BWKKeepService.STATE_ENABLED));
    }
}
