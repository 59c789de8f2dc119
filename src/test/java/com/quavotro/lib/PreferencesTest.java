/*
 * Tests the preference helpers on the Robolectric application context. It covers first-run flags
 * per id that outlive the helper object, an elapsed-time check against a stored timestamp, and
 * change notification for writes to the default shared preferences. Those writes are made both
 * directly and through the helper's own remove.
 */
package com.quavotro.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.quavotro.lib.pref.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void firstRunIsTrueOncePerIdAndKept() {
        Preferences pref = new Preferences(context);
        assertTrue(pref.isFirstRun(1));
        assertFalse(pref.isFirstRun(1));
        assertTrue(pref.isFirstRun(2));
        // A new instance still sees id 2 as already run, so the flag is stored, not held in the
        // object.
        assertFalse(new Preferences(context).isFirstRun(2));
    }

    @Test
    public void timeIsExceededWhenNothingStoredOrTheWindowPassed() {
        Preferences pref = new Preferences(context);
        long hour = 3600000L;
        // Nothing stored under the key counts as exceeded.
        assertTrue(Preferences.isTimeExceeded(pref, "t", hour));
        pref.setLong("t", System.currentTimeMillis() - hour / 2);
        assertFalse(Preferences.isTimeExceeded(pref, "t", hour));
        // By the time of the check the stored time is at least a full hour old, so an age equal to
        // the window counts as exceeded.
        pref.setLong("t", System.currentTimeMillis() - hour);
        assertTrue(Preferences.isTimeExceeded(pref, "t", hour));
        // A timestamp in the future counts as not exceeded.
        pref.setLong("t", System.currentTimeMillis() + hour);
        assertFalse(Preferences.isTimeExceeded(pref, "t", hour));
    }

    @Test
    public void changeListenerHearsWritesToTheDefaultStore() {
        List<String> keys = new ArrayList<>();
        // The override records each changed key with its value at the moment of notification, so
        // an entry ending in null shows a removal.
        Preferences pref = new Preferences(context) {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                keys.add(key + "=" + sharedPreferences.getString(key, null));
            }
        };
        pref.addChangeListener();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("key_open_browser_url", "a.org").commit();
        pref.remove("key_open_browser_url");
        // Idling the main looper runs any callbacks posted there before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The second entry shows that remove works on the same default store the listener watches.
        assertEquals(List.of("key_open_browser_url=a.org", "key_open_browser_url=null"), keys);
    }
}
