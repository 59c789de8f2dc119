package com.quavotro.lib.ui;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

/**
 * Gives WorkManager its configuration, so that it starts on first use.
 */
public class MyApplication extends Application implements Configuration.Provider
{
    // Public or private fields

    public static boolean canRestartMainActivity;
    public static boolean isActivityVisible;

    public static String CHANNEL_ID_MESSAGES = "channel_id_messages";
    public static String CHANNEL_NAME_MESSAGES = "Channel of messages";

    // Public methods

    public static void onActivityResume()
    {
        isActivityVisible = true;
    }

    public static void onActivityPause()
    {
        isActivityVisible = false;
    }

    @NonNull
    @Override public Configuration getWorkManagerConfiguration()
    {
        return new Configuration.Builder().build();
    }

}
