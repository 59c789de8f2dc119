package com.quavotro.lib.utils.android;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

/**
 * System helpers that pick the call each Android version needs.
 */
public class UtilSystemAndroid {
    private static final String TAG = UtilSystemAndroid.class.getSimpleName();

    /**
     * Sends the broadcast with the given action to this package only, so that its receivers get it
     * from O on, where implicit broadcasts no longer reach manifest receivers.
     */
    public static void sendExplicitBroadcast(Context context, Intent intent, String action) {
        intent.setAction(action);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void registerBroadcastReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        registerBroadcastReceiver(context, receiver, filter, false);
    }

    /**
     * From Tiramisu (API 33) a receiver registered at run time must say whether other apps may
     * send to it.
     */
    public static void registerBroadcastReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, boolean exported) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, exported ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void unregisterBroadcastReceiver(Context context, BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }

    /**
     * From O a service started in the background must become a foreground service.
     */
    public static void startService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Builds a notification that opens the given activity, creating its channel from
     * detailsChannel {id, name} on O and later; it is not posted here.
     */
    public static Notification createNotification(Context context, NotificationManager notificationManager, Class activity,
                                                  int id, String title, String text, boolean ongoing, int icon, String[] detailsChannel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(detailsChannel[0], detailsChannel[1], NotificationManager.IMPORTANCE_LOW));
        }
        Intent intent = new Intent(context, activity);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(context, detailsChannel[0])
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(icon)
                .setOngoing(ongoing)
                .setContentIntent(pendingIntent)
                .build();
    }

    public static boolean canDrawScreenOverlay(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Outside an activity the new activity needs a task of its own.
     */
    public static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * @return true if the Wi-Fi settings screen was opened
     */
    public static boolean showSettingsWifi(Context context) {
        try {
            startActivity(context, new Intent(Settings.ACTION_WIFI_SETTINGS));
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "showSettingsWifi: ", e);
            return false;
        }
    }

    public static boolean isLocationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return locationManager.isLocationEnabled();
        }
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF) != Settings.Secure.LOCATION_MODE_OFF;
    }

    /**
     * Access to Do Not Disturb; before M there was no such policy, so it is granted there.
     */
    public static boolean isNotificationPolicyAccessGranted(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return nm.isNotificationPolicyAccessGranted();
    }

    /**
     * @return the version code of the installed package, or -1 if it is not installed
     */
    public static long getAppVersionCode(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName, 0);
        if (info == null) {
            return -1;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
    }

    /**
     * @return the version name of the installed package, or null if it is not installed
     */
    public static String getAppVersionName(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName, 0);
        return info != null ? info.versionName : null;
    }

    public static boolean isAppInstalled(Context context, String packageName, int flags) {
        return getPackageInfo(context, packageName, flags) != null;
    }

    private static PackageInfo getPackageInfo(Context context, String packageName, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
