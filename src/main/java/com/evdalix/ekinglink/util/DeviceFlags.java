package com.evdalix.ekinglink.util;

import android.content.Context;

import com.evdalix.ekinglink.base.PreferenceUtil;
import com.evdalix.ekinglink.base.SpReader;

/**
 * 设备标识符管理器
 */
public class DeviceFlags {
    /**
     * 是否为电视
     */
    public static boolean isTv(Context context) {
        return PreferenceUtil.getBoolean2(context, "isTv", SpReader.getBoolean(context, "ISTV", false));
    }

    /**
     * 是否是生产环境
     */
    public static boolean isProduct(Context context) {
        return PreferenceUtil.getBoolean2(context, "ISPRODUCT", SpReader.getBoolean(context, "ISPRODUCT", false));
    }
}
