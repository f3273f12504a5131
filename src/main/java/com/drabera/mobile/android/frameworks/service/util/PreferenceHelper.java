/*
 * Stores and reads single SharedPreferences values in a named private preferences file, picking
 * the typed setter or getter from the runtime type of the value or of the default. DefaultValues
 * provides the defaults passed to getValue.
 */
package com.drabera.mobile.android.frameworks.service.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置文件管理
 * */
public class PreferenceHelper {

    public static void putValue(Context cxt, String prefName, String key, Object entity) {
        SharedPreferences pref = getPrefs(cxt, prefName);
        SharedPreferences.Editor editor =pref.edit();
        // The key is removed first, so a value of a type not handled below, for example a Double
        // or null, leaves the key deleted rather than unchanged.
        editor.remove(key);
        if(entity instanceof String){
            editor.putString(key, (String)entity);
        }else if(entity instanceof Boolean){
            editor.putBoolean(key, (Boolean)entity);
        }else if(entity instanceof Integer){
            editor.putInt(key, (Integer)entity);
        }else if(entity instanceof Float){
            editor.putFloat(key, (Float)entity);
        }else if(entity instanceof Long){
            editor.putLong(key, (Long)entity);
        }
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public static Object getValue(Context cxt, String prefName, String key, Object defaultVal) {
        SharedPreferences pref = getPrefs(cxt,prefName);
        if(defaultVal instanceof String){
            return pref.getString(key, (String)defaultVal);
        }else if(defaultVal instanceof Boolean){
            return pref.getBoolean(key, (Boolean)defaultVal);
        }else if(defaultVal instanceof Integer){
            return pref.getInt(key, (Integer)defaultVal);
        }else if(defaultVal instanceof Float){
            return pref.getFloat(key, (Float)defaultVal);
        }else if(defaultVal instanceof Long){
            return pref.getLong(key, (Long)defaultVal);
        }
        // A null default or an unhandled type such as Double returns null without reading.
        return null;
    }

    public static SharedPreferences getPrefs(Context cxt, String prefName) {
        SharedPreferences prefs = cxt.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return prefs;
    }
    
}
