/*
 * Coordinates step reporting. It keeps at most one StepSession, replacing it when the account
 * changes, and answers the shown count from that session or from StepCounter. scheduleUpload runs
 * an upload every 30 minutes because the runnable reschedules itself after each run.
 * scheduleNightUpload, called between 23:50 and midnight, replaces the pending upload with one 5
 * to 7 minutes away. An upload needs the network ready, a current account and a session, and it
 * sends the session's count including its extra steps.
 */
package com.evdalix.ekinglink.steps.core;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.session.LoginState;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.net.client.MainHandler;

import java.util.Calendar;
import java.util.Random;

public class StepManager {

    private static StepManager instance;

    public static StepManager getInstance() {
        if (instance == null) {
            instance = new StepManager();
        }
        return instance;
    }

    private StepSession session;

    private StepManager() {

    }

    /**
     * An empty account drops the session, and a different account replaces it. The same account
     * keeps the existing session and its synced state.
     */
    public void setAccount(String account) {

        if (TextUtils.isEmpty(account)) {
            session = null;
        } else {
            if (session != null && !account.equals(session.getAccount())) {
                session = null;
            }

            if (session == null) {
                session = new StepSession(account);
            }
        }

    }

    public StepSession getSession() {
        return session;
    }

    /**
     * Without a session the count lacks the extra steps a session adds after syncing with the
     * server.
     */
    public int getStepCount() {
        if (session != null) {
            return session.getStepCount();
        } else {
            return StepCounter.getInstance().getSteps();
        }
    }

    /**
     * Step sensor types exist only from KitKat on, so older devices always get false; either the
     * counter or the detector sensor is enough.
     */
    public static boolean isSensorAvailable(Context context) {
        SensorManager manager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            Sensor sensor2 = manager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);

            if (sensor != null || sensor2 != null) {
                return true;
            }
        }

        return false;
    }

    private Handler handler = new MainHandler();

    /**
     * Affects later scheduling only; runnables already posted to the previous handler stay there.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private Runnable uploadRunnable = new Runnable() {
        @Override
        public void run() {
            uploadNow(MainApplication.getInstance());

            scheduleUpload();
        }
    };

    /**
     * Removing first keeps a single pending upload, so repeated calls restart the 30-minute delay
     * instead of stacking runs.
     */
    public void scheduleUpload() {
        handler.removeCallbacks(uploadRunnable);
        handler.postDelayed(uploadRunnable, 1000 * 60 * 30);
    }

    /**
     * Set inside the 23:50 window so repeated calls there schedule only once; any call outside the
     * window clears it.
     */
    private boolean nightScheduled = false;

    public void scheduleNightUpload() {
        Calendar calendar = Calendar.getInstance();
        int minute = calendar.get(Calendar.MINUTE);
        if (calendar.get(Calendar.HOUR_OF_DAY) == 23 && minute >= 50) {
            // 晚上的要传
            if (!nightScheduled) {
                nightScheduled = true;
                handler.removeCallbacks(uploadRunnable);

                // Delay is 300000 ms plus 0 to 119999 ms, so between 5 and just under 7 minutes;
                // after that run the runnable returns to the 30-minute cycle.
                handler.postDelayed(uploadRunnable, 1000 * 60 * 5 + // 延迟5到7分钟
                        new Random().nextInt(1000 * 60 * 2));

            }

        } else {
            nightScheduled = false;
        }
    }

    public void uploadNow(Context context) {

        if (!LoginState.isNetworkReady()) {
            return;
        }

        if (TextUtils.isEmpty(UserSession.getCurrentUserAccount())) {
            return;
        }
        // Writes the in-memory count and baseline to preferences before the upload.
        StepCounter.getInstance().saveAll();
        StepSession session = StepManager.getInstance().getSession();
        if (session != null) {
            // The date sent is TimeProvider's date-time string, the same form StepSession.reset
            // queries with.
            String date = TimeProvider.getInstance().getDateTime();
            int steps = session.getStepCount();
            uploadSteps(context, date, steps);
        }
    }

    /**
     * Repeats the network and account checks so it can be called directly; the account comes from
     * UserSession, not from the session.
     */
    public void uploadSteps(Context context, String date, int step) {
        if (!LoginState.isNetworkReady()) {
            return;
        }

        String account = UserSession.getCurrentUserAccount();
        if (TextUtils.isEmpty(account)) {
            return;
        }
        StepApi.uploadSteps(context, account, date, step);
    }

}
