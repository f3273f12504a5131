/*
 * Reads two device-level boolean flags, each looked up through PreferenceUtils with the SpReader
 * value, itself defaulting to false, passed as the fallback.
 */
package com.evdalix.ekinglink.util;

import android.content.Context;

import com.evdalix.ekinglink.base.PreferenceUtils;
import com.evdalix.ekinglink.base.SpReader;

/**
 * 设备标识符管理器
 */
public class DeviceFlags {
    /**
     * 是否为电视
     */
    public static boolean isTv(Context context) {
        // The preference key is "isTv" while the SpReader key is "ISTV".
        return PreferenceUtils.getBoolean(context, "isTv", SpReader.getBoolean(context, "ISTV", false));
    }

    /**
     * 是否是生产环境
     */
    public static boolean isProduct(Context context) {
        return PreferenceUtils.getBoolean(context, "ISPRODUCT", SpReader.getBoolean(context, "ISPRODUCT", false));
    }
}
