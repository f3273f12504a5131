// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by any registry):
// SDK start-up; the stand-in only remembers the application context.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The context given to initialize (used by the stand-in's geocoder). */
    public static Context getContext() {
        return appContext;
    }
}
