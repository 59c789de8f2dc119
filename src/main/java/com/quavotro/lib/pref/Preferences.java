package com.quavotro.lib.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.quavotro.lib.utils.core.UtilDate;

/**
 * Wraps the app's default SharedPreferences, the store the settings screen writes, with typed
 * getters and setters, first-run flags and time checks.
 */
public class Preferences implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = Preferences.class.getSimpleName();
    /**
     * Prefix of the keys that remember which first-run ids were already asked for.
     */
    private static final String KEY_PREFIX_FIRST_RUN = "key_first_run_";

    private final Context context;
    private final SharedPreferences sharedPreferences;

    public Preferences(Context pContext) {
        context = pContext;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(pContext);
    }

    public Context getContext() {
        return context;
    }

    public boolean getBoolean(String pKey, boolean pDefault) {
        return sharedPreferences.getBoolean(pKey, pDefault);
    }

    public int getInt(String pKey, int pDefault) {
        return sharedPreferences.getInt(pKey, pDefault);
    }

    public long getLong(String pKey, long pDefault) {
        return sharedPreferences.getLong(pKey, pDefault);
    }

    public String getString(String pKey, String pDefault) {
        return sharedPreferences.getString(pKey, pDefault);
    }

    public void setBoolean(String pKey, boolean pValue) {
        sharedPreferences.edit().putBoolean(pKey, pValue).apply();
    }

    public void setInt(String pKey, int pValue) {
        sharedPreferences.edit().putInt(pKey, pValue).apply();
    }

    public void setLong(String pKey, long pValue) {
        sharedPreferences.edit().putLong(pKey, pValue).apply();
    }

    public void setString(String pKey, String pValue) {
        sharedPreferences.edit().putString(pKey, pValue).apply();
    }

    public void remove(String pKey) {
        sharedPreferences.edit().remove(pKey).apply();
    }

    /**
     * True only the first time it is asked for a given id; the answer is kept in the store, so
     * later calls, also after a restart, give false.
     */
    public boolean isFirstRun(int pId) {
        String key = KEY_PREFIX_FIRST_RUN + pId;
        if (sharedPreferences.getBoolean(key, false)) {
            return false;
        }
        setBoolean(key, true);
        return true;
    }

    /**
     * True when the time stored under pKey is at least pMillis ago; nothing stored counts as
     * exceeded, and a time in the future as not exceeded.
     */
    public static boolean isTimeExceeded(Preferences pPreferences, String pKey, long pMillis) {
        return UtilDate.isTimeElapsed(pPreferences.getLong(pKey, 0L), pMillis, true);
    }

    /**
     * Registers this object for changes of the store; SharedPreferences keeps listeners weakly, so
     * the caller must keep a reference to it.
     */
    public void addChangeListener() {
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Called for each changed key once addChangeListener has run; subclasses override it.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences pSharedPreferences, String pKey) {
        Log.d(TAG, "onSharedPreferenceChanged: " + pKey);
    }
}
