package com.drabera.hi.sdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evdalix.ekinglink.application.MainApplication;

/**
 * Entry to the companion "Hi" app: opens it when installed, otherwise its store page.
 */
public class HiSDK {

    /** Package of the Hi app (the SDK's own namespace). */
    public static final String HI_PACKAGE = "com.drabera.hi";

    public static void intentHiAPP() {
        Context context = MainApplication.getInstance();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(HI_PACKAGE);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + HI_PACKAGE));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
