/*
 * Keeps the login password key in memory and in preferences under the key USER_PASSWORD_DEC_SAFE.
 * getPassword reads preferences only while the cached value is empty, and savePassword writes both
 * places.
 */
package com.evdalix.ekinglink.session;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.ekinglink.base.PreferenceUtils;

public class PushManager {
    private static PushManager instance;
    private String cachedPassword = "";

    public static PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * An empty cached value is read again from preferences on every call, so an empty stored value
     * never sticks in the cache.
     */
    public String getPassword(Context c) {
        if (TextUtils.isEmpty(cachedPassword)) {
            cachedPassword = PreferenceUtils.getString(c, "USER_PASSWORD_DEC_SAFE");
        }
        return cachedPassword;
    }

    public void savePassword(Context c, String password) {
        cachedPassword = password;
        PreferenceUtils.putString(c, "USER_PASSWORD_DEC_SAFE", password);
    }

}
