/*
 * Feeds Android step sensor events into StepCounter and saves the count every 30 seconds on a
 * repeating timer. A counter sensor delivers a cumulative total, handled by updateFromSensor,
 * while a detector sensor adds one step per event. The static activeTimer lets a newly created
 * listener cancel the previous listener's timer, so only one save timer runs.
 */
package com.evdalix.ekinglink.steps.core;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.CountDownTimer;

public class StepSensorListener implements SensorEventListener {

    private StepTimer timer;

    private static StepTimer activeTimer;

    private int millisInFuture = 30 * 1000;

    private int interval = 30 * 1000;

    public StepSensorListener() {
        startTimer();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor sensor = event.sensor;

        synchronized (this) {
            if (sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
                float tempStep = event.values[0];
                StepCounter.getInstance().updateFromSensor(tempStep);
            } else if (sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
                // Detector events carry 1.0 per detected step, so other values add nothing.
                if (Math.abs(event.values[0] - 1.0) < 1e-05) {
                    StepCounter.getInstance().addSteps(1);
                }
            }

        }

    }

    /**
     * Takes effect only for the next timer, which starts when the current one finishes.
     */
    public void setInterval(int interval) {
        this.interval = interval;
    }

    class StepTimer extends CountDownTimer {

        public StepTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Saving and starting a fresh timer on finish forms an endless 30-second save loop.
            timer.cancel();
            StepCounter.getInstance().saveAll();
            startTimer();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            StepCounter.getInstance().saveAll();
        }

    }

    private void startTimer() {

        if (activeTimer != null) {
            activeTimer.cancel();
        }
        timer = new StepTimer(millisInFuture, interval);
        activeTimer = timer;
        timer.start();
    }
}
