package com.evdalix.ekinglink.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state: availability (from the shared helper) and the type of the active network.
 */
public class NetworkUtils extends com.evdalix.android.ekingutils.NetworkUtils {

    /**
     * ConnectivityManager type of the active network (1 = TYPE_WIFI, 0 = TYPE_MOBILE), -1 with
     * no network.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) getSystemServiceSafe(context, Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return -1;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : -1;
    }
}
