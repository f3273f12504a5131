package com.drabera.sdk.core;

import android.content.Context;

import com.drabera.sdk.R;

/**
 * Settings of the SDK's REST client. The server address comes from the app's iam_login_address
 * setting; RestClient appends paths that start with "/", so the trailing slash is dropped here.
 */
public class CoreLibConfig {

    /**
     * Length of the AES key that seals each request: 256 gives a 32-character key, anything else
     * a 16-character one.
     */
    public static int AES_KEY_LEN = 128;

    public static String HTTP_URL_SERVER = "";

    /**
     * true after AppUtils.changeServerURL(true): the build talks to the test service, which this
     * build's setting names as well.
     */
    public static boolean IS_TEST_SERVER = false;

    public static void init(Context ctx) {
        String url = ctx.getString(R.string.iam_login_address);
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        HTTP_URL_SERVER = url;
    }
}
