/*
 * A thin wrapper over android.util.Log that drops messages below a settable minimum level. It tags
 * each message with the calling file and prefixes the calling method and line. Each log method
 * checks the level first, then captures its caller into static fields that buildMessage reads. The
 * methods are synchronized on the class so those fields do not mix between threads.
 */
package com.evdalix.ekinglink.base;

import android.util.Log;

public class Logger2 {

    /**
     * Defaults to Log.ERROR, where only error passes.
     */
    private static int minLevel = Log.ERROR;

    public static void setLogLevel(int minLevel_) {
        minLevel = minLevel_;
    }

    private static boolean isLoggable(int level) {
        // Levels follow android.util.Log, from VERBOSE at 2 up to ERROR at 6.
        return level >= minLevel;
    }

    private static String buildMessage(String msg) {
        StringBuffer buffer = new StringBuffer();
        // Produces, for example, "[onCreate:42]message".
        buffer.append("[").append(methodName).append(":").append(lineNumber).append("]").append(msg);
        return buffer.toString();
    }

    static String fileName;
    static String methodName;
    static int lineNumber;

    private static void captureCaller(StackTraceElement[] sts) {
        // Index 0 is the logging method that created the Throwable, and index 1 is its caller, so
        // this holds only when called directly from those methods.
        fileName = sts[1].getFileName();
        methodName = sts[1].getMethodName();
        lineNumber = sts[1].getLineNumber();
    }

    public static synchronized void error(String msg) {
        if (!isLoggable(Log.ERROR)) return;
        StackTraceElement[] sts = new Throwable().getStackTrace();
        captureCaller(sts);
        Log.e(fileName, buildMessage(msg));
    }

    public static synchronized void info(String msg) {
        if (!isLoggable(Log.INFO)) return;
        StackTraceElement[] sts = new Throwable().getStackTrace();
        captureCaller(sts);
        Log.i(fileName, buildMessage(msg));
    }

    public static synchronized void debug(String msg) {
        if (!isLoggable(Log.DEBUG)) return;
        StackTraceElement[] sts = new Throwable().getStackTrace();
        captureCaller(sts);
        Log.d(fileName, buildMessage(msg));
    }

    public static synchronized void verbose(String msg) {
        if (!isLoggable(Log.VERBOSE)) return;
        StackTraceElement[] sts = new Throwable().getStackTrace();
        captureCaller(sts);
        Log.v(fileName, buildMessage(msg));
    }

    public static synchronized void warn(String msg) {
        if (!isLoggable(Log.WARN)) return;
        StackTraceElement[] sts = new Throwable().getStackTrace();
        captureCaller(sts);
        Log.w(fileName, buildMessage(msg));
    }
}
