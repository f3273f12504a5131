package com.drabera.sdk.core.logger;

import android.util.Log;

public class Logger {

    private static final String TAG = "drabera-sdk";

    public static void d(String msg, Throwable tr) {
        Log.d(TAG, msg, tr);
    }
}
