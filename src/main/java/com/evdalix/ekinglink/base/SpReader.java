package com.evdalix.ekinglink.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the build's switches from the application's meta-data in the manifest
 * (e.g. ISPRODUCT, ISTV, USE_SIG_AUTH).
 */
public class SpReader {

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.containsKey(key)) {
                return metaData.getBoolean(key, defValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }
}
