/*
 * Reads and writes one SharedPreferences file named after the package. The file handle and one
 * Editor are cached in static fields that later calls reuse. The first Context used fixes the
 * package name. The getters return the supplied default when a key is absent, and each write
 * commits synchronously.
 */
package com.evdalix.ekinglink.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PreferenceUtils {

	/**
	 * Empty until first use, then fixed to the first context's package name.
	 */
	private static String packageName = "";

	private static SharedPreferences.Editor editor = null;
	private static SharedPreferences preferences = null;

	public static String getPackageName(Context context) {
		if (TextUtils.isEmpty(packageName))
			packageName = context.getPackageName();
		return packageName;
	}

	public static boolean putString(Context context, String key, String value) {
		boolean flag = false;
		if (!TextUtils.isEmpty(key)) {
			if (editor == null)
				editor = getEditor(context);
			// Null or empty keys write nothing and return false; otherwise the result is commit's
			// success flag.
			editor.remove(key);
			editor.putString(key, value);
			flag = editor.commit();
		}
		return flag;
	}

	public static String getString(Context context, String key) {
		if (preferences == null)
			preferences = getPreferences(context);
		// A missing key returns an empty string.
		return preferences.getString(key, "");
	}

	public static void remove(Context context, String key) {
		if (editor == null)
			editor = getEditor(context);
		editor.remove(key);
		editor.commit();
	}

	public static SharedPreferences.Editor getEditor(Context context) {
		// Each call replaces the cached editor with a fresh one for the same file.
		editor = context.getSharedPreferences(getPackageName(context),
				Context.MODE_PRIVATE).edit();
		return editor;
	}

	public static SharedPreferences getPreferences(Context context) {
		preferences = context.getSharedPreferences(getPackageName(context),
				Context.MODE_PRIVATE);
		return preferences;
	}

	public static String getString(Context context, String key, String defValue) {
		if (preferences == null)
			preferences = getPreferences(context);
		return preferences.getString(key, defValue);
	}



	public static void putBoolean(Context context, String key, boolean value) {
		if (editor == null)
			editor = getEditor(context);
		editor.putBoolean(key, value);
		// The commit result is discarded, unlike in putString.
		editor.commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		if (preferences == null)
			preferences = getPreferences(context);
		return preferences.getBoolean(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		if (editor == null)
			editor = getEditor(context);
		editor.putInt(key, value);
		editor.commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		if (preferences == null)
			preferences = getPreferences(context);
		return preferences.getInt(key, defValue);
	}

	public static void putFloat(Context context, String key, float value) {
		if (editor == null)
			editor = getEditor(context);
		editor.putFloat(key, value);
		editor.commit();
	}

	public static float getFloat(Context context, String key, float defValue) {
		if (preferences == null)
			preferences = getPreferences(context);
		return preferences.getFloat(key, defValue);
	}
}
