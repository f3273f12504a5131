// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk, vendor jar, not served by any registry):
// the SDK's log switch: the app's log sink and the push file log.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    private static LoggerInterface logger;
    private static boolean fileLogEnabled = true;

    public static void setLogger(Context context, LoggerInterface newLogger) {
        logger = newLogger;
    }

    public static void disablePushFileLog(Context context) {
        fileLogEnabled = false;
    }

    static void log(String content) {
        if (logger != null) {
            logger.log(content);
        }
    }
}
