package com.drabera.sdk.core.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.drabera.sdk.core.Constants;
import com.drabera.sdk.core.CoreLibConfig;

public class AppUtils {

    /**
     * Name of the application meta-data in the manifest that holds this app's IAM client key.
     */
    public static final String META_CLIENT_KEY = "com.drabera.sdk.CLIENT_KEY";

    /**
     * The client key registered for this app at the IAM service, from the manifest; "" when
     * absent.
     */
    public static String getClientKey(Context ctx) {
        try {
            ApplicationInfo info = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && meta.get(META_CLIENT_KEY) != null) {
                return String.valueOf(meta.get(META_CLIENT_KEY));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Marks the build as talking to the IAM test service. The address itself stays the one the
     * app's iam_login_address setting names (CoreLibConfig.HTTP_URL_SERVER).
     */
    public static void changeServerURL(boolean isTest) {
        CoreLibConfig.IS_TEST_SERVER = isTest;
    }

    /**
     * Opens the app store page of the verification app (Constants.PACKAGE_NAME).
     */
    public static void download(Context ctx) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Constants.PACKAGE_NAME));
        try {
            Util.startActivity(ctx, intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
