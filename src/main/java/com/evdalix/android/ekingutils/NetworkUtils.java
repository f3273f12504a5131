/*
 * Checks connectivity through a system-service lookup that turns a null context, an empty name or
 * a thrown exception into null.
 */
package com.evdalix.android.ekingutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

/**
 * 网络工具类
 *
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) getSystemServiceSafe(context, Context.CONNECTIVITY_SERVICE);
        if (null == cm) {
            return false;
        }
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Returns false when the service is missing, there is no active network, or that network
        // reports itself unavailable.
        return networkInfo != null && networkInfo.isAvailable();
    }

    public static Object getSystemServiceSafe(Context ctx, String serviceName) {
        try {
            if (null == ctx || TextUtils.isEmpty(serviceName)) {
                return null;
            }
            return ctx.getSystemService(serviceName);
        } catch (Exception e) {
            return null;
        }
    }
}
