/*
 * Tests device info encoding under Robolectric. It covers a binary encode and decode round trip,
 * and a pipe-separated text form whose model name itself holds a pipe. It also checks an id that
 * is a stable 40-character lowercase hex string and the rejection of text with too few fields.
 */
package com.quavotro.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.quavotro.lib.pref.Preferences;
import com.quavotro.lib.utils.android.UtilDeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class UtilDeviceInfoTest {
    private final UtilDeviceInfo info = new UtilDeviceInfo(new Preferences(RuntimeEnvironment.getApplication()));

    @Test
    public void binaryFormRoundTrips() {
        // The expected package name and version values are those of the app build the tests run
        // against.
        UtilDeviceInfo.DeviceInfo decoded = info.decode(info.encode(RuntimeEnvironment.getApplication()));
        assertEquals("pl.daldazo.bestwifikeeper", decoded.getAppPackageName());
        assertEquals(188, decoded.getAppVersionCode());
        assertEquals("3.0.188", decoded.getAppVersionName());
        assertEquals(Build.VERSION.SDK_INT, decoded.getOsSdk());
        assertEquals(info.getId()[1], decoded.getDeviceId());
        assertEquals(Build.MODEL, decoded.getDeviceModel());
    }

    @Test
    public void textFormRoundTripsAPipeInTheModel() {
        ShadowBuild.setModel("Phone|X");
        String text = info.toString(RuntimeEnvironment.getApplication());
        // The text form splits into ten pieces on pipes, yet parse still recovers the model
        // "Phone|X" intact.
        assertEquals(10, text.split("\\|").length);
        UtilDeviceInfo.DeviceInfo parsed = info.parse(text);
        assertEquals("Phone|X", parsed.getDeviceModel());
        assertEquals(Build.MANUFACTURER, parsed.getDeviceManufacturer());
        assertEquals("3.0.188", parsed.getAppVersionName());
    }

    @Test
    public void idIsAStableSha1() {
        String[] id = info.getId();
        // Forty lowercase hex digits is the length of a SHA-1 digest written in hex.
        assertTrue(id[1].matches("[0-9a-f]{40}"));
        assertEquals(id[1], info.getId()[1]);
    }

    @Test(expected = IllegalArgumentException.class)
    public void textWithMissingFieldsIsRejected() {
        // Three pipe-separated fields are too few, so parse throws IllegalArgumentException.
        info.parse("1|pl.daldazo.bestwifikeeper|188");
    }
}
