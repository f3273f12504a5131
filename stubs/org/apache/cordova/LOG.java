// Stand-in for Apache Cordova Android (this app's customised fork on the X5 web view; the served 10.1.1 is AndroidX and lacks its members): written from this app's calls.
// LOG: Cordova's log wrapper with a level set from the config.
package org.apache.cordova;

import android.util.Log;

public class LOG {
    public static final int DEBUG = Log.DEBUG;
    public static final int INFO = Log.INFO;
    public static final int WARN = Log.WARN;
    public static final int ERROR = Log.ERROR;

    public static int LOGLEVEL = Log.ERROR;

    public static void setLogLevel(String logLevel) {
        if ("VERBOSE".equals(logLevel)) LOGLEVEL = Log.VERBOSE;
        else if ("DEBUG".equals(logLevel)) LOGLEVEL = DEBUG;
        else if ("INFO".equals(logLevel)) LOGLEVEL = INFO;
        else if ("WARN".equals(logLevel)) LOGLEVEL = WARN;
        else if ("ERROR".equals(logLevel)) LOGLEVEL = ERROR;
    }

    public static void d(String tag, String s) {
        if (DEBUG >= LOGLEVEL) Log.d(tag, s);
    }

    public static void w(String tag, String s) {
        if (WARN >= LOGLEVEL) Log.w(tag, s);
    }

    public static void w(String tag, Throwable e) {
        if (WARN >= LOGLEVEL) Log.w(tag, e);
    }

    public static void e(String tag, String s) {
        if (ERROR >= LOGLEVEL) Log.e(tag, s);
    }

    public static void e(String tag, String s, Throwable e) {
        if (ERROR >= LOGLEVEL) Log.e(tag, s, e);
    }
}
