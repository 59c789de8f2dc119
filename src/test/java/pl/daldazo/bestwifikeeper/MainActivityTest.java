package pl.daldazo.bestwifikeeper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quavotro.lib.ui.CustomItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import pl.daldazo.bestwifikeeper.ui.ListViewInfo;
import pl.daldazo.bestwifikeeper.ui.MainActivity;
import pl.daldazo.bestwifikeeper.ui.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Sets the Wi-Fi readings that the screen's state text and detail list are checked
        // against.
        Phone.connectWifi("127.0.0.1");
        Phone.ignoreBatteryOptimizations(true);
    }

    @After
    public void tearDown() {
        // Stops the widget turning so nothing left running by one test reaches the next.
        BWKWidgetProvider.stopTurning();
    }

    @Test
    public void showsStateAndWifiDetailsStartsKeepingAndOpensSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work posted to the main looper during setup, so views hold their filled-in
        // values before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView tvInfo = activity.findViewById(R.id.tvInfo);
        assertEquals("Unknown", tvInfo.getText().toString());
        CustomItem first = ((ListViewInfo) activity.findViewById(R.id.lvInfo)).getAdapter().getItem(0);
        assertEquals("Signal level", first.title);
        assertEquals("88 %", first.summary);
        // Setting up the screen alone must start the keeping service, with no user action.
        assertEquals(BWKKeepService.class.getName(), shadowOf(Phone.app()).getNextStartedService().getComponent().getClassName());

        // The state broadcast is only queued here, and the idle on the next line delivers it to
        // the screen.
        BWKKeepService.sendBroadcastStateChanged(activity, BWKKeepService.STATE_ENABLED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Enabled", tvInfo.getText().toString());

        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        // The settings menu item must start SettingsActivity for a result, not as a plain
        // activity, so its answer comes back carrying the request code.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(SettingsActivity.REQUEST_CODE_SETTINGS, settings.requestCode);
        // receiveResult hands the result straight to the screen, so the state text can be checked
        // without idling the looper.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK,
                new Intent().putExtra(BWKKeepService.EXTRA_STATE, BWKKeepService.STATE_DISABLED));
        assertEquals("Disabled", tvInfo.getText().toString());
    }

    @Test
    public void openBrowserActionOpensConfiguredPageAfterYes() {
        // commit writes synchronously, and the stored address deliberately has no scheme.
        PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit()
                .putString(Util.KEY_OPEN_BROWSER_URL, "example.org").commit();
        ComponentName browser = new ComponentName("org.example.browser", "Browser");
        // Registers a browser activity with an http VIEW filter, so an intent to open the page has
        // an activity it can resolve to.
        shadowOf(Phone.app().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(Phone.app().getPackageManager()).addIntentFilterForActivity(browser, filter);

        // Launching with the open-browser action must show a confirmation dialog whose message is
        // the configured address.
        Intent intent = new Intent(Phone.app(), MainActivity.class).setAction(BWKKeepService.ACTION_OPEN_BROWSER);
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("example.org", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Drops activities started during setup, so the next started activity can only come from
        // the Yes button.
        shadowOf(Phone.app()).clearNextStartedActivities();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("http://example.org"), opened.getData());
    }

    @Test
    public void timeoutExtraShowsTheExplanationAlsoOnNewIntent() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Remembers whichever dialog setup left behind, so the check below proves a new dialog was
        // shown.
        Dialog before = ShadowDialog.getLatestDialog();
        Intent timeout = new Intent(Phone.app(), MainActivity.class).putExtra(MainActivity.EXTRA_TIMEOUT_DIALOG, true);
        // newIntent sends the extra to the screen that is already running, covering the path where
        // the screen is not created again.
        controller.newIntent(timeout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(true, dialog != before && dialog.isShowing());
        assertEquals(Phone.app().getString(R.string.warning_timeout_description),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
