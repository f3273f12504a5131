/*
 * Static entry point for app logging. init turns on remote logging in product builds, sets
 * Log.ERROR as the Logcat threshold, gives DDLogManager the device id and installs a network hook
 * that records each request's result and duration. logError and logException print to Logcat when
 * the level allows and pass entries to DDLogManager when enabled, tagged with a class, method and
 * line read from a stack trace. buildLogMessage lays out those entries as text.
 */
package com.evdalix.ekinglink.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.util.DeviceFlags;
import com.evdalix.net.callback.ErrorFilter;
import com.evdalix.net.log.RequestLogger;
import com.evdalix.net.request.BaseRequest;
import com.evdalix.net.util.AppInfoProvider;
import com.evdalix.net.util.SdkConfig;

/**
 * 应用日志管理类
 */
public class AppLog {

    /**
     * Levels at or above this value print to Logcat; with the default ERROR, logError always
     * passes isLevelEnabled.
     */
    private static int logLevel = Log.ERROR;

    /**
     * Whether entries go to DDLogManager; set true only by init on product builds or by
     * setEnabled.
     */
    private static boolean enabled;

    /**
     * Returned by both network callbacks; no code here sets it, so it stays false.
     */
    private static boolean netLogEnabled;

    /**
     * 初始化记录系统日志
     */
    public static void init(Context context) {
        if(DeviceFlags.isProduct(context)){
            setEnabled(true);
        }

        setLogLevel(Log.ERROR);
        DDLogManager.Companion.getInstance().setDeviceID(AppInfoProvider.getInstance().getDeviceId(MainApplication.getInstance()));
        SdkConfig.setListener(new ErrorFilter() {
            @Override
            public boolean interceptSuccess(RequestLogger logger) {
                // Duration is now minus the request's start time, e.g. start 1000 ms and now 1250
                // ms logs "250".
                long endTime = System.currentTimeMillis();
                long duration = endTime - logger.getRequest().getStartTime();
                if (enabled) {
                    DDLogManager.Companion.getInstance().logHttpCall(logger.getRequest().getMethodName(), "", duration + "",
                            "请求" + logger.getRequest().getMethodName() + "成功——"+AppLog.buildLogMessage(
                                    "",
                                    0, "", duration + "", ""));
                }
                return netLogEnabled;
            }

            @Override
            public boolean interceptFailure(RequestLogger logger) {
                if (enabled) {
                    long endTime = System.currentTimeMillis();
                    long duration = endTime - logger.getRequest().getStartTime();
                    // Parameters are left out of the log for method names starting with "ADCheck".
                    String params = logger.getRequest().getMethodName().startsWith("ADCheck")?"":logger.getRequest().getParams();
                    String content = "请求" + logger.getRequest().getMethodName() + "失败——" +
                            AppLog.buildLogMessage("", 0, params,
                                    duration + "", "返回错误码：" + logger.getErrorCode() +
                                    "\n出错信息：" + logger.getErrorMessage() +
                                    "\n返回报文：" + (TextUtils.isEmpty(logger.getResponse()) ? "" : logger.getResponse()) + "\n");
                    DDLogManager.Companion.getInstance().logHttpResult(logger.getRequest().getMethodName(),
                            params,
                            duration + "", content);
                }
                return netLogEnabled;
            }

            @Override
            public boolean interceptRequest(BaseRequest request) {
                // Returning false lets every request go ahead without interception.
                return false;
            }
        });
    }

    /**
     * 设置显示日志的等级
     *
     * @param logLevel 日志等级
     */
    public static void setLogLevel(int logLevel) {
        AppLog.logLevel = logLevel;
    }

    /**
     * 设置记录系统日志
     *
     * @param enabled 是否记录系统日志
     */
    public static void setEnabled(boolean enabled) {
        AppLog.enabled = enabled;
    }

    /**
     * 判断当前日志等级有没有超过设定的等级
     *
     * @param level 日志等级
     * @return 是否可以显示
     */
    private static boolean isLevelEnabled(int level) {
        return level >= AppLog.logLevel;
    }

    public static void logInfo(String info) {
        DDLogManager.Companion.getInstance().info(info);
    }

    public static void logWarn(String warn) {
        DDLogManager.Companion.getInstance().warn(warn);
    }



    /**
     * 以错误方式显示日志
     *
     * @param error 错误内容
     */
    public static void logError(String error) {
        // Nothing is built unless at least one output, Logcat or DDLogManager, will use it.
        if (enabled || isLevelEnabled(Log.ERROR)) {
            // Frame 0 is logError itself, so frame 1 is its caller, whose class becomes the tag.
            StackTraceElement[] traceElements = (new Throwable()).getStackTrace();
            String tag = traceElements[1].getClassName();
            String method = traceElements[1].getMethodName();
            int line = traceElements[1].getLineNumber();
            if (isLevelEnabled(Log.ERROR)) Log.e(tag, buildLogMessage(method, line, "", "", error));
            if (enabled) DDLogManager.Companion.getInstance().logNative(tag + "_" + method,
                    "", buildLogMessage(method, line, "", "", error));
        }
    }



    public static void logException(Throwable e, String msg) {
        if (enabled || isLevelEnabled(Log.ERROR)) {
            // Reads the exception's own trace rather than the caller's, taking its frame at index
            // 1.
            StackTraceElement[] traceElements = e.getStackTrace();
            if (traceElements != null && traceElements.length > 0) {
                String tag = traceElements[1].getClassName();
                String method = traceElements[1].getMethodName();
                int line = traceElements[1].getLineNumber();
                if (isLevelEnabled(Log.ERROR)) Log.e(tag, buildLogMessage(method, line, "", "", msg));
                if (enabled) DDLogManager.Companion.getInstance().logClient(tag + "_" + method,
                        "", buildLogMessage(method, line, "", "", msg));
            }
        }
    }


    /**
     * Empty parts are skipped, e.g. ("load", 42, "", "", "boom") gives "[load:42]\nboom", and the
     * network hook's empty method name gives just the timing line and content.
     */
    private static String buildLogMessage(String methodName, int line,String parameters, String requestTime, String content) {
        StringBuffer logMessage = new StringBuffer();
        if (!TextUtils.isEmpty(methodName)) {
            logMessage.append("[");
            logMessage.append(methodName);
            logMessage.append(":");
            logMessage.append(line);
            logMessage.append("]");
            logMessage.append("\n");
        }
        if (!TextUtils.isEmpty(parameters)) {
            logMessage.append("parameters:");
            logMessage.append(parameters);
            logMessage.append("\n");
        }
        if (!TextUtils.isEmpty(requestTime)) {
            logMessage.append("requestTime:");
            logMessage.append(requestTime);
            logMessage.append("\n");
        }
        logMessage.append(content);
        return logMessage.toString();
    }
}
