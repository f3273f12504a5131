package com.im.cache;

import android.content.Context;

import com.evdalix.ekinglink.util.PreferenceUtil;

/**
 * IM配置:应用上下文、SDK应用信息、服务器地址和调试开关
 */
public class ImConfig {
    public static String appKey = "YOUR_APP_KEY";
    public static String appToken = "YOUR_APP_TOKEN";
    public static String appId = "YOUR_APP_ID";
    /** IM服务器地址，ConnectionManager初始化时设置 */
    public static String serverAddress = "";
    public static DeviceType deviceType = DeviceType.ANDROID_PHONE;

    private static final String KEY_DEBUG_MODE = "IM_DEBUG_MODE";
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static boolean isDebugMode(Context context) {
        return PreferenceUtil.getBooleanPref(context, KEY_DEBUG_MODE, false);
    }

    public static void setDebugMode(Context context, boolean debugMode) {
        PreferenceUtil.saveBoolean(context, KEY_DEBUG_MODE, debugMode);
    }
}
