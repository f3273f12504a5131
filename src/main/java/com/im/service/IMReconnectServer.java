/*
 * Keeps IMDemonServer running. Once started, the service registers a receiver for the system's
 * once-a-minute time-tick broadcast. On each tick the receiver scans the running services for
 * IMDemonServer's class name and starts that service if the name is not found. START_STICKY asks
 * the system to recreate this service after it is killed, so the minute check resumes.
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

/**
 * 重启重连守护服务:
 * 每分钟检查一次 IMDemonServer 是否在运行, 未运行则重新启动
 */
public class IMReconnectServer extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger2.debug("-----------------重启重连守护线程");
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK); // 时间刻度
        ReconnectReceiver reconnectReceiver = new ReconnectReceiver();
        // Time-tick broadcasts reach only receivers registered in code, not ones declared in the
        // manifest, so the receiver is registered here in memory and lives only as long as this
        // service.
        registerReceiver(reconnectReceiver, filter); // 在内存中 注册"重连接"的监听
        // START_STICKY makes the system restart this service after it is killed, which registers
        // the tick receiver again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static class ReconnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.debug("------------Reconnect-----IM_TIME_TICK");
            // 如果时间刻度变动,则开启对应的Service
            if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                boolean isIMServiceLive = false;
                ActivityManager myManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
                // Every running service is scanned, since Integer.MAX_VALUE puts no cap on the
                // list size.
                for (ActivityManager.RunningServiceInfo runningServiceInfo : myManager.getRunningServices(Integer.MAX_VALUE)) {
                    // The match is on the fully qualified class name string, so moving or renaming
                    // IMDemonServer without updating this literal makes every tick restart it.
                    if ("com.im.service.IMDemonServer".equals(runningServiceInfo.service.getClassName())) {
                        isIMServiceLive = true;
                    }
                }
                if (!isIMServiceLive) { // 如果IMDemonServer被杀死
                    Intent startIntent = new Intent(context, IMDemonServer.class);
                    context.startService(startIntent);
                }
            }
        }
    }
}
