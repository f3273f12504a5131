package com.drabera.sdk.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Util {

    public static void startActivity(Context ctx, Class<?> cls, Bundle extras) {
        Intent intent = new Intent(ctx, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(ctx, intent);
    }

    /**
     * A context that is not an Activity (the SDK keeps the application context) needs a new task.
     */
    public static void startActivity(Context ctx, Intent intent) {
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }
}
