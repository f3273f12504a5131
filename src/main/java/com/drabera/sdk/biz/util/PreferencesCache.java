package com.drabera.sdk.biz.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences file (sign-in data kept for the unlock audit).
 */
public class PreferencesCache {

    private static final String PREFS_NAME = "drabera_sdk_cache";
    private static PreferencesCache instance;
    private final SharedPreferences prefs;

    private PreferencesCache(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PreferencesCache getInstance(Context context) {
        if (instance == null) {
            instance = new PreferencesCache(context);
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
