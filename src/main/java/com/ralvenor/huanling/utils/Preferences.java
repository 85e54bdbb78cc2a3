/*
 * Wraps the private "tz_preferences" SharedPreferences file; each getPrefer call builds a new
 * wrapper, but all read and write that one file.
 */
package com.ralvenor.huanling.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvenor.huanling.application.MyApplication;

public class Preferences {
    private final SharedPreferences preferences;

    private Preferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static Preferences getPrefer() {
        return new Preferences(MyApplication.getAppContext().getSharedPreferences("tz_preferences", Context.MODE_PRIVATE));
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a following get
        // already sees the value.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
