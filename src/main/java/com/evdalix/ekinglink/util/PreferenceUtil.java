/*
 * Wraps SharedPreferences storage of string, int and boolean values. Each call reopens the
 * per-user file by name and writes one key per commit. saveBoolean and getBooleanPref use the same
 * file and keys as putBoolean and getBoolean, so the two pairs can be mixed freely.
 */
package com.evdalix.ekinglink.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every method uses a file named "evdalixIm_" plus the current user id, so values are per user. They
 * are read and written under whichever user UserSession reports at call time.
 */
public class PreferenceUtil {

    /**
     * commit writes synchronously to disk before returning.
     */
    public static void putString(Context context , String key ,String value) {
        // The user id is read on every call. If it changes between a put and a later get, the get
        // opens a different file and returns the default.
        SharedPreferences  sp = context.getSharedPreferences("evdalixIm_"+UserSession.getUserId(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getString(Context context , String key) {
        SharedPreferences  sp = context.getSharedPreferences("evdalixIm_"+UserSession.getUserId(), Context.MODE_PRIVATE);
    // A missing key returns "" rather than null, so callers cannot tell an unset key from a stored
    // empty string.
    return sp.getString(key, "");
    }

    public static void putInt(Context context , String key ,int value) {
        SharedPreferences  sp = context.getSharedPreferences("evdalixIm_"+UserSession.getUserId(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getInt(Context context , String key,int defValue) {
        SharedPreferences  sp = context.getSharedPreferences("evdalixIm_"+UserSession.getUserId(), Context.MODE_PRIVATE);
        // If the key holds a value of another type, SharedPreferences.getInt throws
        // ClassCastException rather than returning defValue.
        return sp.getInt(key, defValue);
    }


    public static void putBoolean(Context context , String key ,boolean value) {
        SharedPreferences  sp = context.getSharedPreferences("evdalixIm_"+UserSession.getUserId(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBoolean(Context context , String key ,boolean defaultValue) {
        SharedPreferences  sp = context.getSharedPreferences("evdalixIm_"+UserSession.getUserId(), Context.MODE_PRIVATE);
        return sp.getBoolean(key, defaultValue);
    }

    /**
     * @param key 键
     * @param value 值
     */
    public static void saveBoolean(Context context,String key, boolean value) {

        // Activity.MODE_PRIVATE is the same inherited constant as Context.MODE_PRIVATE, so this
        // opens exactly the file that putBoolean writes.
        SharedPreferences share = context.getSharedPreferences(
                "evdalixIm_"+ UserSession.getUserId(), Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();

        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBooleanPref(Context context ,String key, boolean def) {
        SharedPreferences share = context.getSharedPreferences(
                "evdalixIm_"+ UserSession.getUserId(), Activity.MODE_PRIVATE);
        return share.getBoolean(key, def);
    }

}
