/*
 * Wraps one named SharedPreferences file; every instance reads and writes the same store, so a
 * fresh getInstance per call still sees earlier writes.
 */
package com.pelrirel.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelrirel.constants.Constants;

/**
 * The app's key-value store, kept in the preferences file Constants.SHARED_PREF_NAME.
 */
public class SharedPrefUtils {
    private final SharedPreferences preferences;

    private SharedPrefUtils(Context context) {
        // The application context is used so the wrapper holds no Activity.
        preferences = context.getApplicationContext().getSharedPreferences(Constants.SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPrefUtils getInstance(Context context) {
        return new SharedPrefUtils(context);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background.
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Removes every stored value, the login token included.
     */
    public void resetAll() {
        preferences.edit().clear().apply();
    }
}
