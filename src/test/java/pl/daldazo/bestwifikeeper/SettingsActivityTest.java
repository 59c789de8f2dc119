/*
 * Robolectric tests tap preferences on the settings screen as its list would. Turning the keep
 * switch off and on must stop and start the keeping service, update the stored flag and
 * Util.enableKeep, and set the result the main screen reads. Turning battery saving on must show a
 * warning, and turning it off must show none.
 */
package pl.daldazo.bestwifikeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pl.daldazo.bestwifikeeper.ui.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @After
    public void tearDown() {
        BWKWidgetProvider.stopTurning();
    }

    /**
     * A tap on the preference's row, as the list of the screen hands it on.
     */
    private static void click(SettingsActivity activity, String key) {
        // Finds the row by identity with the preference in the root adapter and passes its
        // position to onItemClick, the same way a real list tap reaches it.
        PreferenceScreen screen = activity.getPreferenceScreen();
        ListAdapter adapter = screen.getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == activity.findPreference(key)) {
                screen.onItemClick(null, null, i, 0);
            }
        }
        // Runs the work the tap posted, such as service starts and dialogs, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keepSwitchStopsAndStartsTheServiceAndReturnsState() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Settings", activity.getSupportActionBar().getTitle().toString());
        // The keep switch starts checked, so the first tap turns keeping off.
        assertTrue(((CheckBoxPreference) activity.findPreference(Util.KEY_KEEP)).isChecked());

        click(activity, Util.KEY_KEEP);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(Util.KEY_KEEP, true));
        assertFalse(Util.enableKeep);
        assertEquals(BWKKeepService.class.getName(), shadowOf(Phone.app()).getNextStoppedService().getComponent().getClassName());
        // The screen sets its result as soon as the switch changes, not when it closes, and the
        // main screen reads EXTRA_STATE from that result.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(BWKKeepService.STATE_DISABLED, shadowOf(activity).getResultIntent().getIntExtra(BWKKeepService.EXTRA_STATE, -1));

        click(activity, Util.KEY_KEEP);
        assertTrue(Util.enableKeep);
        assertEquals(BWKKeepService.class.getName(), shadowOf(Phone.app()).getNextStartedService().getComponent().getClassName());
        // After keeping is turned back on, the result extra must hold 0 rather than the
        // missing-value default of -1.
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra(BWKKeepService.EXTRA_STATE, -1));
    }

    @Test
    public void batterySaveWarnsOnlyWhenTurnedOn() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(activity, Util.KEY_BATTERY_SAVE);
        // The first tap turns battery saving on, and the dialog's message must be the battery-save
        // warning.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.battery_save_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();

        click(activity, Util.KEY_BATTERY_SAVE);
        // The second tap turns it off, and the latest dialog is still the dismissed one, so no new
        // warning appeared.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
