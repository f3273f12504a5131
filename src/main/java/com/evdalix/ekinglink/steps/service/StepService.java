/*
 * Keeps step counting alive in a started service. On the first start command, the server time is
 * synced, and only then does it check the date, register a step sensor listener, register a system
 * broadcast receiver and build the foreground notification. The receiver uses slower sensor
 * updates when the screen is off, saves counts on Home, shutdown and time changes, and checks for
 * day rollover so StepCounter and the current StepSession move to the new date. START_STICKY and
 * the started flag keep repeated start commands from repeating this setup.
 */
package com.evdalix.ekinglink.steps.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.steps.core.StepCounter;
import com.evdalix.ekinglink.steps.core.StepSensorListener;
import com.evdalix.ekinglink.steps.core.StepManager;
import com.evdalix.ekinglink.steps.core.TimeProvider;
import com.evdalix.ekinglink.steps.core.StepSession;

import java.util.Calendar;

/**
 * 常驻计步server
 */
public class StepService extends Service {
    private static boolean running = false;

    /**
     * One listener instance is shared by the sensor registration and the screen receiver, which
     * changes its update interval.
     */
    private StepSensorListener stepListener = new StepSensorListener();
    private SensorManager sensorManager;

    private BroadcastReceiver screenReceiver;

    /**
     * Set as soon as the sync is requested, not when it finishes, so a second start command during
     * the sync does not request another one.
     */
    private boolean started = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //启动服务开始时间校准
        if(!started){
            // The sensor, receiver and notification are set up only inside this callback, so no
            // steps are counted until the time sync reports success.
            TimeProvider.getInstance().syncServerTime(new TimeProvider.TimeSyncCallback() {
                @Override
                public void onSynced() {
                    StepCounter.getInstance().checkDate();//检查日期变化
                    registerSensor();
                    registerScreenReceiver();
                    showForegroundNotification();
                }
            });

            started = true;
        }

        return START_STICKY;
    }

    /**
     * Prefers the cumulative step counter sensor and falls back to the step detector. Below
     * KitKat, or with neither sensor present, no listener is registered.
     */
    private void registerSensor(){
        sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Sensor s = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            if (s != null) {
                sensorManager.registerListener(stepListener, s, SensorManager.SENSOR_DELAY_NORMAL);
            } else {
                s = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
                if (s != null) {
                    sensorManager.registerListener(stepListener, s, SensorManager.SENSOR_DELAY_NORMAL);
                }
            }
        }
    }

    /**
     * The notification is built on every version, but startForeground is called only below 4.3, so
     * on newer versions this service does not enter the foreground here.
     */
    private void showForegroundNotification(){
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_app_link);
        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_app_link)
                .setContentTitle("正在计步").setContentText("请勿退出New.Do,退出将无法计步")
                .setLargeIcon(icon)
                .setAutoCancel(false)
                .build();
        notification.flags = Notification.FLAG_NO_CLEAR;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(1, notification);
        }
    }

    @Override
    public void onDestroy() {
        // Clearing started means the next start command syncs the time and registers everything
        // again.
        super.onDestroy();
        if(sensorManager != null){
            sensorManager.unregisterListener(stepListener);
        }
        stopForeground(true);
        started = false;
    }

    private void registerScreenReceiver(){
        //屏幕锁屏事件监听
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // This string is the same action as Intent.ACTION_SHUTDOWN, which the receiver checks
        // below.
        screenFilter.addAction("android.intent.action.ACTION_SHUTDOWN");//关机保存步数
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        screenFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        screenFilter.addAction(Intent.ACTION_DATE_CHANGED);
        screenFilter.addAction(Intent.ACTION_TIME_CHANGED);
        screenFilter.addAction(Intent.ACTION_TIME_TICK);
        screenReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                String strAction = intent.getAction();
                if (Intent.ACTION_SCREEN_ON.equals(strAction)) {//开屏
                    Log.d("xf", "screen on");
                } else if (Intent.ACTION_SCREEN_OFF.equals(strAction)) {//锁屏
                    Log.d("xf", "screen off");
                    if(stepListener != null){
                        // Screen off slows sensor updates to 60 seconds and unlock restores 30
                        // seconds; screen on alone only logs.
                        stepListener.setInterval(60 * 1000);//更新间隔改为60秒
                    }
                } else if(Intent.ACTION_USER_PRESENT.equals(strAction)){//屏幕解锁
                    Log.d("xf", "screen unlock");
                    if(stepListener != null){
                        stepListener.setInterval(30 * 1000);//更新间隔改为30秒
                    }
                }else if(Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())){//用户点击HOME键时保存步数
                    Log.i("xf", " receive Intent.ACTION_CLOSE_SYSTEM_DIALOGS");
                    StepCounter.getInstance().saveAll();
                } else if(Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {//关机时保存数据
                    Log.i("xf", " receive ACTION_SHUTDOWN");
                    StepCounter.getInstance().saveAll();
                }else if(Intent.ACTION_DATE_CHANGED.equals(strAction)){
                    // Counts are saved under the current date before checkDayChanged can move
                    // StepCounter to a new date.
                    StepCounter.getInstance().saveAll();
                    checkDayChanged();
                }else if(Intent.ACTION_TIME_CHANGED.equals(strAction)){
                    StepCounter.getInstance().saveAll();
                    checkDayChanged();
                }else if(Intent.ACTION_TIME_TICK.equals(strAction)){
                    //定时器
                    StepManager.getInstance().scheduleNightUpload();
                    //检查日期是否已跨天，保险策略检查
                    Calendar calendar = Calendar.getInstance();
                    int minute = calendar.get(Calendar.MINUTE);
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    // TIME_TICK arrives once a minute, so this fallback check runs on each tick
                    // from 00:00 to 00:05. Example: a tick at 00:03 triggers it and one at 00:06
                    // does not, while scheduleNightUpload runs on every tick.
                    if(hour == 0 && minute <= 5){
                        checkDayChanged();
                    }
                }
            }

        };
        registerReceiver(screenReceiver, screenFilter);
    }

    //检查日期变化
    private void checkDayChanged(){
        // Compares the server-synced date key with the date StepCounter holds. Only a mismatch
        // moves the counter to the new day and resets the session, and a missing session is
        // skipped.
        String timeDate = TimeProvider.getInstance().getDateKey();
        if(!timeDate.equals(StepCounter.getInstance().getDate())){
            StepCounter.getInstance().checkDate();

            //重置会话
            StepSession session = StepManager.getInstance().getSession();
            if(session != null){
                session.reset();
            }
        }
    }

    public static void startFromContext(Context context) {
        // Repeated calls reach onStartCommand again, but the started flag makes later calls do
        // nothing.
        context.startService(new Intent(context, StepService.class));
    }

    public static  void stopFromContext(Context context) {
        context.stopService(new Intent(context, StepService.class));
    }

    public static void onAppStart() {}
}
