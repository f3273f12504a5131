/*
 * Keeps a reconnect service running. When started, it registers a receiver for the once-per-minute
 * time-tick broadcast. On each tick the receiver scans the running services and starts
 * IMReconnectServer if no service with that class name is found.
 */
package com.im.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.evdalix.ekinglink.base.Logger2;

public class IMDemonServer extends Service {

    /**
     * Static, so the receiver holds no reference to the service instance.
     */
    private static class TimeTickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.debug("------------Demon-----IM_TIME_TICK");
            if(intent.getAction().equals(Intent.ACTION_TIME_TICK)){
                boolean isServiceRunning = false;
                ActivityManager manager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
                // Passing Integer.MAX_VALUE to getRunningServices asks for all running services; a
                // match on the class name sets the flag.
                for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                    if ("com.im.service.IMReconnectServer".equals(service.service.getClassName())) {
                        isServiceRunning = true;
                        }
                }
                if (!isServiceRunning) {
                    Intent i = new Intent(context, IMReconnectServer.class);
                    context.startService(i);
                    }
                }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger2 .debug("-----------------重启重连守护线程");
        // 注册广播接收
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        // ACTION_TIME_TICK is delivered only to receivers registered in code, so registration
        // happens here. A new receiver is registered on every start command.
        registerReceiver(new TimeTickReceiver(), intentFilter);
        return START_STICKY; // 使用START_STICKY 确保服务关闭时系统随后会重启服务。
    }
}
