/*
 * Tests the home-screen widget. The widget's background follows keep-state broadcasts. A tap with
 * keeping off posts a dismissible notice asking to turn keeping on; a tap with keeping on starts
 * the keep service and opens Wi-Fi settings. ShadowHomeScreen passes a provider-wide update on to
 * each widget, so broadcast changes show up in the views. Tear-down stops widget turning after
 * every test.
 */
package pl.daldazo.bestwifikeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.RemoteViews;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class BWKWidgetProviderTest {

    @After
    public void tearDown() {
        BWKWidgetProvider.stopTurning();
    }

    /**
     * Puts the widget on the home screen and taps its icon.
     */
    private static View tapWidget() {
        ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(Phone.app()));
        // createWidget inflates the widget layout and binds it to the provider.
        int widgetId = manager.createWidget(BWKWidgetProvider.class, R.layout.widget);
        manager.getViewFor(widgetId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The view is fetched again after the tap, so it reflects any update the tap made.
        return manager.getViewFor(widgetId);
    }

    /**
     * The home screen's part that Robolectric leaves out: an update for the provider reaches each
     * of its widgets.
     */
    @Implements(AppWidgetManager.class)
    public static class ShadowHomeScreen extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Forwards to the overload that takes ids, using every id bound to the provider.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    @Config(shadows = ShadowHomeScreen.class)
    public void onlyTheFailedKeepStateMarksTheWidgetFailed() {
        ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(Phone.app()));
        int widgetId = manager.createWidget(BWKWidgetProvider.class, R.layout.widget);
        BWKKeepService.sendBroadcastStateChanged(Phone.app(), BWKKeepService.STATE_CHECKING);
        // getCreatedFromResId reports which drawable built the background: the checking state
        // leaves it off the error icon, and the failed state puts it on.
        assertNotEquals(R.drawable.icon_error, shadowOf(manager.getViewFor(widgetId).getBackground()).getCreatedFromResId());
        BWKKeepService.sendBroadcastStateChanged(Phone.app(), BWKKeepService.STATE_FAILED);
        assertEquals(R.drawable.icon_error, shadowOf(manager.getViewFor(widgetId).getBackground()).getCreatedFromResId());
    }

    @Test
    public void tapWithKeepingOffAsksToTurnItOn() {
        PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit().putBoolean(Util.KEY_KEEP, false).commit();
        tapWidget();
        Notification notice = Phone.notification(Util.ID_NOTIFY_FOREGROUND_SERVICE);
        assertEquals(Phone.app().getString(R.string.turn_on_keeping), Phone.text(notice));
        // Without the ongoing flag the notice can be dismissed.
        assertEquals(0, notice.flags & Notification.FLAG_ONGOING_EVENT);
    }

    @Test
    public void tapWithKeepingOnStartsKeepingAndSwitchesWifiOff() throws Exception {
        Phone.connectWifi("127.0.0.1");
        tapWidget();
        // the last start is the tap's; putting the widget on a connected phone started one before
        Intent service = null;
        // Drains the queue of started services and keeps only the last one.
        for (Intent next; (next = shadowOf(Phone.app()).getNextStartedService()) != null; ) {
            service = next;
        }
        assertEquals(BWKKeepService.class.getName(), service.getComponent().getClassName());
        // The tap passes 3; the default of 1 means a missing extra would fail the check.
        assertEquals(3, service.getIntExtra(BWKKeepService.EXTRA_MAX_COUNTER_IDLE, 1));
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(Phone.app()).getNextStartedActivity().getAction());
    }
}
