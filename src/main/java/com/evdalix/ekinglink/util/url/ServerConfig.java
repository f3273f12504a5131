/*
 * Holds server endpoints in static fields with built-in defaults, which init overwrites from
 * string resources; until init runs, the getters return the defaults. replaceFileHost rewrites
 * links on the fixed file host to the media server address.
 */
package com.evdalix.ekinglink.util.url;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.ekinglink.R;

public class ServerConfig {
    public static String loginUrl = "https://login.corp.example/";

    private static String microUrl = "http://gateway.corp.example:8080/WebSer/MobilePlatformBridge.asmx";
    private static String controlUrl = "http://gateway.corp.example:8080/mDM/MobilePlatformBridge.asmx";
    private static String imServerAddress = "im.corp.example";
    private static String mediaServerAddress = "http://gateway.corp.example:8080/xhna";

    /**
     * Sets every field from resources; it must run before the getters for the resource values to
     * take effect.
     */
    public static void init(Context context) {
        microUrl = context.getString(R.string.micro_url);
        imServerAddress = context.getString(R.string.im_server_address);
        mediaServerAddress = context.getString(R.string.media_server_address);
        controlUrl = context.getString(R.string.control_url);
        loginUrl = context.getString(R.string.iam_login_address);
    }

    public static String getImServerAddress() {
        return imServerAddress;
    }

    public static String normalizeUrl(String url) {
        return url;
    }

    public static String toLoginUrl(String url) {
        return url;
    }

    public static String getMicroUrl() {
        return microUrl;
    }

    public static String getControlUrl() {
        return controlUrl;
    }

    public static String replaceFileHost(String url) {
        // Only URLs starting with the file host prefix change, and String.replace swaps every
        // occurrence of that prefix text. Null or empty input is returned as is.
        if (!TextUtils.isEmpty(url) && url.startsWith("http://file.storage.example")) {
            return url.replace("http://file.storage.example", mediaServerAddress);
        }
        return url;
    }
}
