/*
 * Gathers the app's shared constants (preference keys, notification ids, lock names) and static
 * settings that loadFromPreferences fills from Preferences, plus helpers used by services and
 * screens. The keep service is started and stopped here, and its WifiReceiver component is
 * switched on or off here. setServices combines stopping with clearing the success time and
 * switching the widget off. The rating prompt keeps its state in ratingCounter: canShowRatingInfo
 * advances it, confirmRating pins it to -1, and both write it back to Preferences.
 * loadFromPreferences should therefore run first so the counter continues from its stored value.
 * Other helpers open the browser, store, mail, Wi-Fi settings, dialogs and toasts.
 */
package pl.daldazo.bestwifikeeper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavotro.lib.pref.Preferences;
import com.quavotro.lib.utils.android.UtilSystemAndroid;

import java.util.regex.Pattern;

import pl.daldazo.bestwifikeeper.ui.MainActivity;
import pl.daldazo.bestwifikeeper.wifi.WifiReceiver;

public final class Util {
    private static final String TAG = "Util";

    public static final int ID_FIRST_RUN_MAIN_ACTIVITY = 1;
    public static final int ID_FIRST_RUN_WIDGET_PROVIDER = 2;
    private static final int ID_FIRST_RUN_ADMOB = 3;
    public static final int ID_FIRST_RUN_REWARD_DIALOG = 4;

    /**
     * Twenty seconds, in milliseconds.
     */
    public static final int TIMEOUT_REFRESH_WIFI = 20000;
    public static final String LOCK_MULTICAST = "pl.daldazo.bestwifikeeper.lock_multicast";
    public static final String LOCK_WAKE = "pl.daldazo.bestwifikeeper:wake_lock";

    public static final int ID_NOTIFY_WIFI_STATUS = 1791;
    public static final int ID_NOTIFY_FOREGROUND_SERVICE = 1792;

    /**
     * Four dot-separated octets, each limited to 0–255. [01]?\d\d? covers 0–199, including leading
     * zeros such as 007. 2[0-4]\d covers 200–249 and 25[0-5] covers 250–255.
     */
    private static final String PATTERN_IP = "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";
    private static final String PATTERN_URL = "^(([^:/?#]+):)?(//([^/?#]*))?([^?#]*)(\\?([^#]*))?(#(.*))?";

    public static final String KEY_RATING_COUNTER = "key_rating_counter";
    public static final String KEY_TIME_RATING = "key_time_rating";
    public static final String KEY_TIME_SUCCESS = "key_serviceSuccessTime";

    public static final String KEY_KEEP = "key_keep";
    public static final String KEY_BATTERY_SAVE = "key_battery_save";
    public static final String KEY_OPEN_BROWSER_URL = "key_open_browser_url";
    public static final String KEY_OPEN_BROWSER = "key_open_browser";
    public static final String KEY_SETTINGS_BROWSER = "key_settings_browser";

    public static final String KEY_CONFIRM_WIFI_ISSUE = "key_confirm_wifi_issue";
    public static final String KEY_PRO = "key_pro";

    public static final long FLAG_TIME_WIFI_CONNECTED = -1;
    public static final long FLAG_TIME_FIRST_RUN = 0;

    private static final String CHANNEL_ID_FOREGROUND_SERVICE = "pl.daldazo.bestwifikeeper.channel_id_foreground_service";
    private static final String CHANNEL_NAME_FOREGROUND_SERVICE = "Foreground service notification";

    public static final String EXTRA_NOTIFICATION_ID = ".notification_id";
    public static final String EXTRA_NOTIFICATION_VALUE = ".notification_value";
    public static final String EXTRA_INFO_WIFI_ISSUE = ".wifi_issue";


    private static final int MAX_RATING_COUNTER = 10;
    /**
     * Seven days, or 604,800,000 ms. This is the minimum gap canShowRatingInfo requires between
     * two rating prompts, checked against the time stored under KEY_TIME_RATING.
     */
    public static final long TIMEOUT_MILLIS_RATING = DateUtils.DAY_IN_MILLIS * 7;


    /**
     * These static settings hold their initial values until loadFromPreferences runs, and every
     * caller in the process sees the same values.
     */
    public static boolean enableKeep = true;
    public static boolean enableBatterySave;
    public static String urlOpenBrowser = "http://google.com";
    public static boolean enableOpenBrowser;
    /**
     * Number of canShowRatingInfo calls since the last prompt. -1 means the user confirmed rating,
     * and prompts stop for good.
     */
    public static int ratingCounter;
    public static boolean widgetEnabled;

    /**
     * Metoda tworzy powiadomienie Foreground gdy Android jest w wersji 8 lub nowszej.
     */
    public static void startForeground(@NonNull Service pService, @NonNull NotificationManager pNotificationManager, @NonNull Handler pHandler) {
        // Foreground-service notifications need a channel, which exists only from Android 8 (API
        // 26), so older versions return without going foreground.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        String title = pService.getString(R.string.app_name);
        String msg = pService.getString(R.string.please_wait);
        int icon = R.drawable.icon_notify;
        // Channel id and display name are handed over as a pair to the library helper that builds
        // the notification.
        String[] detailsChannel = new String[]{CHANNEL_ID_FOREGROUND_SERVICE, CHANNEL_NAME_FOREGROUND_SERVICE};

        Notification notification = UtilSystemAndroid.createNotification(pService, pNotificationManager, MainActivity.class,
                ID_NOTIFY_FOREGROUND_SERVICE, title, msg, true, icon, detailsChannel);
        // Posts the notification under ID_NOTIFY_FOREGROUND_SERVICE and ties it to the service's
        // foreground state.
        pService.startForeground(ID_NOTIFY_FOREGROUND_SERVICE, notification);
    }


    /**
     * Wczytaj ustawienia globalne z preferencji.
     */
    public static void loadFromPreferences(@NonNull Preferences pPreferences) {
        ratingCounter = pPreferences.getInt(KEY_RATING_COUNTER, 0);
        // The defaults match the field initializers and BaseActivity.isKeepOn, so a fresh install
        // keeps the service on, with battery saving and browser opening off.
        enableKeep = pPreferences.getBoolean(KEY_KEEP, true);
        enableBatterySave = pPreferences.getBoolean(KEY_BATTERY_SAVE, false);
        urlOpenBrowser = pPreferences.getString(KEY_OPEN_BROWSER_URL, urlOpenBrowser);
        enableOpenBrowser = pPreferences.getBoolean(KEY_OPEN_BROWSER, false);
    }

    /**
     * Drops what is still pending on the service's own handler, a cancel of the foreground
     * notification among it, so nothing runs after a restart or stop.
     */
    public static void removeRunnableCancelNotificationForegroundService(@NonNull Handler pHandler) {
        pHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Returns versionName, or something like "2.1 (57)" with the version code appended. It returns
     * null when versionName is null or any exception occurs, so callers must handle null.
     */
    public static String getVersionName(@NonNull Context pContext, boolean pWithVersionCode) {
        try {
            PackageInfo pkgInfo = pContext.getPackageManager()
                    .getPackageInfo(pContext.getPackageName(), 0);
            String version = pkgInfo.versionName;
            if (version != null && pWithVersionCode) {
                version += " (" + pkgInfo.versionCode + ")";
            }
            return version;
        } catch (Throwable pThrowable) {
            return null;
        }
    }

    /**
     * Synchronized on the Util class so that concurrent setters run one at a time. The log line
     * records each change.
     */
    public static synchronized void setWidgetEnabled(boolean pEnabled) {
        Util.widgetEnabled = pEnabled;
        Log.d(TAG, "setWidgetEnabled: " + pEnabled);
    }

    /**
     * Example: a stored counter of 10 becomes 11, which exceeds MAX_RATING_COUNTER. If
     * Preferences.isTimeExceeded also returns true for KEY_TIME_RATING, the method returns true,
     * resets the counter to 0 and stores the current time. If the time check fails, the counter is
     * still saved as 11 and the check repeats on the next call. Because of &&, the time check only
     * runs once the counter passes 10.
     */
    public static boolean canShowRatingInfo(@NonNull Preferences pPreferences) {
        Log.d(TAG, "canShowRatingInfo:" + ratingCounter);
        boolean result = false;
        // -1 is the value set by confirmRating. Returning before the increment keeps it from
        // becoming 0 and restarting the count.
        if (ratingCounter == -1) {
            return false;
        }
        ratingCounter++;
        if (ratingCounter > MAX_RATING_COUNTER && Preferences.isTimeExceeded(pPreferences, KEY_TIME_RATING, TIMEOUT_MILLIS_RATING)) {
            result = true;
            ratingCounter = 0;
            pPreferences.setLong(KEY_TIME_RATING, System.currentTimeMillis());
        }
        // Saved on every call, not only on reset, so the count survives process restarts.
        pPreferences.setInt(KEY_RATING_COUNTER, ratingCounter);

        return result;
    }

    /**
     * Pins the counter to -1 both in memory and in storage, so canShowRatingInfo returns false
     * from now on.
     */
    public static void confirmRating(@NonNull Preferences pPreferences) {
        ratingCounter = -1;
        pPreferences.setInt(KEY_RATING_COUNTER, -1);
    }

    public static boolean isPermissionScreenOverlayNeeded(Context pContext) {
        // True only on Android 10 (API 29) or newer when overlay drawing is not yet granted. Older
        // versions never report it as needed.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !UtilSystemAndroid.canDrawScreenOverlay(pContext));
    }

    /**
     * @return true jeśli użytkownik potwierdził problem z siecią WiFi
     */
    public boolean isWifiIssueConfirmed(Preferences pPreferences) {
        return pPreferences.getBoolean(KEY_CONFIRM_WIFI_ISSUE, false);
    }

    /**
     * Zapisuje lub usuwa potwierdzenie problemu z siecią WiFi.
     */
    public void setWifiIssueConfirmation(Preferences pPreferences, boolean pEnabled) {
        // Disabling removes the key instead of storing false. isWifiIssueConfirmed then falls back
        // to its default of false, which gives the same result.
        if (pEnabled) {
            pPreferences.setBoolean(KEY_CONFIRM_WIFI_ISSUE, true);
        } else {
            pPreferences.remove(KEY_CONFIRM_WIFI_ISSUE);
        }
    }

    public static void setWiFiReceiver(@NonNull Context pContext, boolean pEnable) {
        // Enables or disables the manifest-declared WifiReceiver at package level. DONT_KILL_APP
        // keeps the running process alive during the change, and the setting persists until it is
        // changed again.
        int state = pEnable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        ComponentName receiver = new ComponentName(pContext, WifiReceiver.class);
        PackageManager pm = pContext.getPackageManager();

        pm.setComponentEnabledSetting(receiver, state, PackageManager.DONT_KILL_APP);
    }

    public static void openMarketUrl(@NonNull Context pContext, String pPackageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pPackageName));
        // NEW_TASK lets a non-Activity context start the store. NO_HISTORY keeps the store page
        // off the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        pContext.startActivity(intent);
    }

    public static void openBrowser(@NonNull Context pContext, String pUrl) {
        // Every failure, including a null pUrl, lands in the catch below and is only logged, so
        // callers never see an exception.
        try {
            // Sprawdzamy, czy URL ma prefiks: jeśli nie, dodajemy go
            if (!pUrl.startsWith("http://") && !pUrl.startsWith("https://")) {
                pUrl = "http://" + pUrl;
            }

            // Tworzymy intent do otwarcia strony internetowej
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


            // Sprawdzamy, czy istnieje aplikacja obsługująca intent
            if (intent.resolveActivity(pContext.getPackageManager()) != null) {
                pContext.startActivity(intent);
            } else {
                Log.e(TAG, "No browser application available to handle the intent.");
            }
        } catch (Throwable pThrowable) {
            Log.e(TAG, "openBrowser error:", pThrowable);
        }
    }

    public static void openMail(@NonNull Context pContext, String pAddressTo, String pSubject, String pMessage) {
        Intent emailIntent = new Intent(Intent.ACTION_VIEW);
        // Subject, body and recipient go into the mailto query exactly as given, e.g.
        // mailto:?subject=S&body=B&to=T.
        Uri data = Uri.parse("mailto:" + "?subject=" + pSubject + "&body=" + pMessage + "&to=" + pAddressTo);
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.setData(data);
        pContext.startActivity(emailIntent);
    }


    public static void startKeepService(@Nullable Context pContext, boolean pForce) {
        // Starts the service when keep is enabled or pForce overrides it. A null context is
        // silently ignored.
        if ((enableKeep || pForce) && pContext != null) {
            UtilSystemAndroid.startService(pContext, new Intent(pContext, BWKKeepService.class));
        }
    }

    /**
     * @param pStart true if service shall be started
     */
    public static void setServices(@NonNull Context pContext, boolean pStart) {
        // Starting respects enableKeep, with no force. Stopping also clears KEY_TIME_SUCCESS,
        // because resetTime is true, and switches the widget to its off state.
        if (pStart) {
            startKeepService(pContext, false);
        } else {
            stopBWKKeepService(pContext, true);
            BWKWidgetProvider.setWidgetOff(pContext);
        }
    }

    public static void stopBWKKeepService(@Nullable Context pContext, boolean resetTime) {
        if (pContext != null) {
            pContext.stopService(new Intent(pContext, BWKKeepService.class));
            if (resetTime) {
                // Removes the key from the default SharedPreferences. apply() writes the change
                // asynchronously.
                PreferenceManager.getDefaultSharedPreferences(pContext).edit().
                        remove(KEY_TIME_SUCCESS).apply();
            }
        }
    }

    public static boolean isValidIpAddress(String pIpAddress) {
        final Pattern pattern = Pattern.compile(PATTERN_IP);
        return pattern.matcher(pIpAddress).matches();
    }

    public static boolean isValidUrl(String pUrl) {
        final Pattern pattern = Pattern.compile(PATTERN_URL);
        return pattern.matcher(pUrl).matches();
    }

    public static void showWirelessSettings(@NonNull Context pContext) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        UtilSystemAndroid.startActivity(pContext, intent);
    }

    public void showDialog(Activity pActivity, String pTitle, String pMessage,
                           final DialogInterface.OnClickListener pListenerPositive, final DialogInterface.OnClickListener pListenerNegative) {
        // Posting to the UI thread lets callers use this from any thread, since the builder and
        // show() must run there.
        pActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dlg = new AlertDialog.Builder(pActivity);
                // Not cancelable, so the back key and taps outside cannot dismiss it, and one of
                // the buttons must be pressed.
                dlg.setCancelable(false);
                dlg.setTitle(pTitle);
                dlg.setMessage(pMessage);
                // A negative listener selects a Yes/No dialog. Without one, only an OK button is
                // shown, wired to the positive listener.
                if (pListenerNegative != null) {
                    // Yes No dlg
                    dlg.setPositiveButton(pActivity.getString(R.string.yes), pListenerPositive);
                    dlg.setNegativeButton(pActivity.getString(R.string.no), pListenerNegative);
                } else {
                    // Ok dlg
                    dlg.setPositiveButton(pActivity.getString(R.string.ok), pListenerPositive);
                }
                dlg.show();
            }
        });
    }

    public static void showToast(Context pContext, String pMessage, boolean pLongToast) {
        // A null context is ignored, so callers need not check it.
        if (pContext != null) {
            Toast.makeText(pContext, pMessage, pLongToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }
}
