/*
 * Checks URL validation, and the rating prompt's counting and time rules kept in Preferences.
 */
package pl.daldazo.bestwifikeeper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavotro.lib.pref.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void webAddressIsAValidUrl() {
        assertTrue(Util.isValidUrl("http://google.com"));
    }

    @Test
    public void ratingIsOfferedAfterTenCallsAndThenOnlyAfterSevenDays() {
        Preferences pref = new Preferences(Phone.app());
        // Loads Util's stored counters before counting, so the calls below start from the saved
        // state.
        Util.loadFromPreferences(pref);
        // Calls 1 to 10 return false and call 11 returns true.
        for (int i = 0; i < 10; i++) {
            assertFalse(Util.canShowRatingInfo(pref));
        }
        assertTrue(Util.canShowRatingInfo(pref));
        // Right after the prompt, 11 more calls stay false because the time rule now applies.
        for (int i = 0; i < 11; i++) {
            assertFalse(Util.canShowRatingInfo(pref));
        }
        // Backdating the rating time by exactly TIMEOUT_MILLIS_RATING makes the very next call
        // true.
        pref.setLong(Util.KEY_TIME_RATING, System.currentTimeMillis() - Util.TIMEOUT_MILLIS_RATING);
        assertTrue(Util.canShowRatingInfo(pref));

        Util.confirmRating(pref);
        Util.loadFromPreferences(pref);
        // Once rating is confirmed and reloaded, no number of calls offers it again.
        for (int i = 0; i < 12; i++) {
            assertFalse(Util.canShowRatingInfo(pref));
        }
    }
}
