/*
 * Extends a WebView's existing user agent with a suffix naming the app, the active network type
 * and the locale country.
 */
package com.evdalix.cordova.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evdalix.android.ekingutils.SystemServices;
import com.tencent.smtt.sdk.WebView;

public class WebViewUtils {

    public static void appendUserAgent(Context context, WebView webView) {
        String userAgent = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(userAgent + buildUserAgentSuffix(context));
    }

    /**
     * For example, on Wi-Fi with a CN locale this yields " doudou/1.0 NetType/WIFI Language/CN".
     * With no usable network the concatenation gives "NetType/null".
     */
    public static String buildUserAgentSuffix(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(" " + "doudou/1.0");
        sb.append(" " + "NetType/" + getNetworkType(context));
        sb.append(" " + "Language/" + context.getResources().getConfiguration().locale.getCountry());
        return sb.toString();
    }

    /**
     * Returns null when the connectivity service is missing or there is no available active
     * network; otherwise returns the type name, such as "WIFI" or "MOBILE".
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager connectivityMgr = (ConnectivityManager) SystemServices.lookupSystemService(context, Context.CONNECTIVITY_SERVICE);
        if (null == connectivityMgr) {
            return null;
        }
        NetworkInfo networkInfo = connectivityMgr.getActiveNetworkInfo();
        if (null == networkInfo || !networkInfo.isAvailable()) {
            return null;
        }
        return networkInfo.getTypeName();
    }
}
