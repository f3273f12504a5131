package com.evdalix.cordova.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The light-app container's own preferences (debug addresses, persistent variables of pages,
 * the account values of AccountStore). Missing strings read as "".
 */
public class PreferenceUtils {
    private static final String NAME = "cordova_preferences";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean contains(Context context, String key) {
        return prefs(context).contains(key);
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }
}
