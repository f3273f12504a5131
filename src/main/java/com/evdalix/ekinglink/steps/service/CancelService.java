/*
 * Briefly runs as a foreground service using notification id 1, which LocationRecord also uses for
 * its foreground notification, then takes itself out of the foreground and stops, so each start
 * command is a one-shot pass.
 */
package com.evdalix.ekinglink.steps.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.evdalix.ekinglink.R;

public class CancelService extends Service {
    public CancelService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.mipmap.ic_app_link);
        // The foreground notification is removed right after it is posted, and the service stops
        // itself in the same call.
        startForeground(1, builder.build());
        stopForeground(true);
        this.stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }
}
