/*
 * Runs device location as a started Android service by handing all the work to the
 * LocationManager2 singleton. Creation prepares province data, each start command applies settings
 * and starts locating, and destruction stops locating.
 */
package com.evdalix.ekinglink.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.evdalix.ekinglink.base.AppSettings;
import com.evdalix.ekinglink.location.LocationManager2;

public class LocationService extends Service {

    private Handler handler;

    private Runnable locateRunnable = new Runnable() {
        @Override
        public void run() {
            // alwaysLocate is true and nothing shown changes it, so the settings check is skipped
            // and the runnable starts locating before removing any pending copy of itself from the
            // handler.
            if (alwaysLocate || AppSettings.isLocateEnabled(LocationService.this)) {
                // 启动定位
                LocationManager2.getInstance().startLocation((LocationClientOption) null, (BDLocationListener) null);
            }

            cancelLocateLoop();
        }
    };

    private static boolean alwaysLocate = true;
    public static void start(Context context) {
        Intent intent = new Intent(context, LocationService.class);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LocationManager2.getInstance().initProvince();
        handler = new Handler();
        cancelLocateLoop();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LocationManager2.getInstance().applyAndStart(null, null);
        // START_STICKY asks the system to recreate the service after it is killed and call this
        // again, possibly with a null intent, which is not read here.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void cancelLocateLoop() {
        handler.removeCallbacks(locateRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocationManager2.getInstance().stopLocation(false, null);
    }

    /**
     * Static, so it stops location through the singleton without stopping the service itself.
     */
    public static void stop() {
        LocationManager2.getInstance().stopAll();
    }
}
