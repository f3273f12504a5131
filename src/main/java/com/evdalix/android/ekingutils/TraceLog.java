/*
 * Logs debug and error messages tagged with the caller's file name and prefixed with
 * "[method:line]". Messages below a settable minimum level, which defaults to DEBUG, are dropped.
 */
package com.evdalix.android.ekingutils;

import android.util.Log;

/**
 * 基于log的增强
 *
 */
public class TraceLog {
    private static int minLevel = Log.DEBUG;
    /**
     * Shared fields written by captureCaller and read by formatMessage. The synchronized entry
     * points keep one call's values from mixing with another's.
     */
    static String callerFile;
    static String callerMethod;
    static int callerLine;

    public static void setLevel(int level) {
        minLevel = level;
    }

    private static boolean isLoggable(int level) {
        return level >= minLevel;
    }

    private static String formatMessage(String msg) {
        StringBuffer logMsg = new StringBuffer();
        logMsg.append("[" + callerMethod + ":" + callerLine + "]").append(msg);
        return logMsg.toString();
    }

    private static void captureCaller(StackTraceElement[] trace) {
        // Index 1 is the method that called error or debug, because index 0 is the frame where the
        // Throwable was created.
        callerFile = trace[1].getFileName();
        callerMethod = trace[1].getMethodName();
        callerLine = trace[1].getLineNumber();
    }

    public static synchronized void error(String msg) {
        if (!isLoggable(Log.ERROR))
            return;
        captureCaller(new Throwable().getStackTrace());

        Log.e(callerFile, formatMessage(msg));
    }


    public static synchronized void debug(String msg) {
        if (!isLoggable(Log.DEBUG))
            return;
        captureCaller(new Throwable().getStackTrace());


        Log.d(callerFile, formatMessage(msg));
    }

}
