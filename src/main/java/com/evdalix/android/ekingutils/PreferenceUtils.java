/*
 * Wraps named private SharedPreferences files, writing and reading single values whose type is
 * chosen from the runtime class of the value or default passed in.
 */
package com.evdalix.android.ekingutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类
 */
public class PreferenceUtils {

    public static void putPreference(Context context,  String preferenceName, String key, Object value) {
        SharedPreferences.Editor edit = getPreferences(context, preferenceName).edit();
        // The key is removed first, so a value of an unsupported type, such as null or a Double,
        // deletes the entry instead of storing anything.
        edit.remove(key);
        if (value instanceof String) {
            edit.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            edit.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            edit.putInt(key, (Integer) value);
        } else if (value instanceof Float) {
            edit.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            edit.putLong(key, (Long) value);
        }
        // commit writes synchronously before the method returns.
        edit.commit();
    }

    /**
     * 获取内容
     */
    public static Object getPreference(Context context,  String preferenceName, String key, Object defValue) {
        SharedPreferences settings = getPreferences(context, preferenceName);
        // The default's type picks the getter, so it must match the stored type, or the getter
        // throws ClassCastException. A null or unsupported default returns null without reading.
        if (defValue instanceof String) {
            return settings.getString(key, (String) defValue);
        } else if (defValue instanceof Boolean) {
            return settings.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            return settings.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Float) {
            return settings.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Long) {
            return settings.getLong(key, (Long) defValue);
        }
        return null;
    }

    /**
     * 获取文件偏好内容
     * @param context   上下文环境
     * @param preferenceName   文件偏好名称
     */
    public static SharedPreferences getPreferences(Context context,  String preferenceName) {
        return context.getSharedPreferences(preferenceName,Context.MODE_PRIVATE);
    }
}
