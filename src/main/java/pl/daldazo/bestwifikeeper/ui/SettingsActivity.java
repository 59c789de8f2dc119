/*
 * Shows the preference screen inflated from R.layout.preferences and reacts to two of its
 * checkboxes. Toggling the keep option reports the new state to the caller through setResult,
 * stores it in Util.enableKeep, switches services through Util.setServices, clears notifications
 * and may toast a battery-optimization hint. Checking the battery-save option shows a warning
 * dialog. Any finish, including the up button, also launches MainActivity in a new task.
 */
package pl.daldazo.bestwifikeeper.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.view.MenuItem;

import com.quavotro.lib.ui.AppCompatPreferenceActivity;
import com.quavotro.lib.ui.UtilUI;
import com.quavotro.lib.utils.android.UtilBattery;

import pl.daldazo.bestwifikeeper.BWKKeepService;
import pl.daldazo.bestwifikeeper.R;
import pl.daldazo.bestwifikeeper.Util;

public class SettingsActivity extends AppCompatPreferenceActivity {
    public static final int REQUEST_CODE_SETTINGS = 8932;

    private CheckBoxPreference cbpKeep;
    private CheckBoxPreference cbpBatterySave;
    private CheckBoxPreference cbpOpenBrowser;
    private EditTextPreference etpOpenBrowser;
    private Notifications notifications;
    private UtilUI ui;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before the listeners are attached because the keep handler calls cancelAll on
        // it.
        notifications = BWKNotifications.create(this);

        ui = new UtilUI(this);
        // The action bar takes the toolbar color from BaseActivity, so this screen matches the
        // app's other screens.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(BaseActivity.getColorToolBar(this)));
        setTitle(R.string.settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run before any findPreference call; until the preferences are inflated the lookups
        // return null and the casts below would fail.
        addPreferencesFromResource(R.layout.preferences);

        cbpKeep = (CheckBoxPreference) findPreference(Util.KEY_KEEP);
        cbpKeep.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The checkbox has already toggled when the click listener runs, so isChecked is
                // the value the user just chose.
                boolean enable = cbpKeep.isChecked();
                // The caller receives STATE_UNKNOWN when keeping is switched on and STATE_DISABLED
                // when it is switched off.
                setResult(RESULT_OK, new Intent().putExtra(BWKKeepService.EXTRA_STATE, enable ? BWKKeepService.STATE_UNKNOWN : BWKKeepService.STATE_DISABLED));
                Util.enableKeep = enable;
                Util.setServices(SettingsActivity.this, enable);
                notifications.cancelAll();
                if (enable) {
                    // The two hints mirror each other: enabling keep while battery optimization
                    // still applies suggests turning it off, and disabling keep while the app is
                    // exempt suggests turning it back on.
                    if (!UtilBattery.isIgnoringBatteryOptimizations(SettingsActivity.this))
                        ui.toastLong(getString(R.string.message_battery_optimization_off));
                } else {
                    if (UtilBattery.isIgnoringBatteryOptimizations(SettingsActivity.this))
                        ui.toastLong(getString(R.string.message_battery_optimization_on));
                }
                // Returning true marks the click as handled.
                return true;
            }
        });

        cbpBatterySave = (CheckBoxPreference) findPreference(Util.KEY_BATTERY_SAVE);
        cbpBatterySave.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The warning is shown only when the option becomes checked; unchecking it stays
                // silent.
                if (cbpBatterySave.isChecked()) {
                    showDialogBatterySave();
                }
                return true;
            }
        });
    }

    private void showDialogBatterySave() {
        ui.showDialogInfo(getString(R.string.warning), getString(R.string.battery_save_message), getString(R.string.ok));
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Every menu item is reported as consumed, though only home acts.
        return true;
    }

    @Override
    public void finish() {
        // Because this override also runs for the up button, leaving settings always reopens
        // MainActivity; NO_HISTORY keeps that instance out of the back stack once the user leaves
        // it.
        super.finish();

        Intent i = new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(i);
    }

    /**
     * The key must name a preference in the inflated layout, since the result of findPreference is
     * used directly.
     */
    private void setSummary(String key, String summary) {
        findPreference(key).setSummary(summary);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
