package com.evdalix.net.util;

import com.evdalix.net.callback.ErrorFilter;

/**
 * 网络库日志开关与日志拦截监听
 */
public class SdkConfig {

    private static boolean testMode = false;
    private static boolean logRawParams = false;
    private static boolean logParams = false;
    private static boolean logEnabled = false;
    private static ErrorFilter listener;

    public static boolean isTestMode() {
        return testMode;
    }

    public static void setTestMode(boolean testMode) {
        SdkConfig.testMode = testMode;
    }

    public static boolean isLogRawParams() {
        return logRawParams;
    }

    public static void setLogRawParams(boolean logRawParams) {
        SdkConfig.logRawParams = logRawParams;
    }

    public static boolean isLogParams() {
        return logParams;
    }

    public static void setLogParams(boolean logParams) {
        SdkConfig.logParams = logParams;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    public static void setLogEnabled(boolean logEnabled) {
        SdkConfig.logEnabled = logEnabled;
    }

    public static ErrorFilter getListener() {
        return listener;
    }

    public static void setListener(ErrorFilter listener) {
        SdkConfig.listener = listener;
    }
}
