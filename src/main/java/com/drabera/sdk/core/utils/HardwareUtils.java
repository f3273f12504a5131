package com.drabera.sdk.core.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Device fingerprint sent as the IAM header "imei": the Android id joined to the build's
 * manufacturer and model, with every character other than letters and digits filtered out.
 */
public class HardwareUtils {

    public static String getDeviceFingerPrintFilter(Context ctx) {
        String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        String raw = (androidId == null ? "" : androidId) + Build.MANUFACTURER + Build.MODEL;
        return raw.replaceAll("[^A-Za-z0-9]", "");
    }
}
