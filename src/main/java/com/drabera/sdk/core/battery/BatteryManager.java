package com.drabera.sdk.core.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Battery level in percent from the sticky battery broadcast, -1 when unknown.
 */
public class BatteryManager {

    public static int getLevel(Context ctx) {
        Intent status = ctx.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (status == null) {
            return -1;
        }
        int level = status.getIntExtra(android.os.BatteryManager.EXTRA_LEVEL, -1);
        int scale = status.getIntExtra(android.os.BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0) {
            return -1;
        }
        return level * 100 / scale;
    }
}
