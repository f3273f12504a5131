/*
 * Holds today's step total for the whole process as a lazily created single instance. It persists
 * that total in preferences under "steps", the last raw hardware counter reading under
 * "mcount_float" and the day key under "mdate". checkDate decides per day whether to clear or
 * reload those values. updateFromSensor turns cumulative sensor readings into increments, and
 * saveAll writes both values back. Counts over fixed thresholds are reported through
 * MainApplication.reportException and AppLog but still applied.
 */
package com.evdalix.ekinglink.steps.core;

import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.base.PreferenceUtils;
import com.evdalix.ekinglink.log.AppLog;
import com.evdalix.ekinglink.steps.service.LocationRecord;
import com.evdalix.ekinglink.util.UserSession;

public class StepCounter {
    private static StepCounter instance;

    private int steps = 0;

    private float floatCount = 0;

    private StepCounter() {
    }

    public static StepCounter getInstance() {
        if (instance == null) {
            instance = new StepCounter();
        }
        return instance;
    }

    /**
     * Compares the stored "mdate" with today's key. On a change it resets LocationRecord's step
     * count and zeroes both the total and the sensor baseline; on the same day it reloads both
     * from preferences. Either way today's key is then stored, so the next call sees the same day.
     */
    public void checkDate() {
        synchronized (this) {
            synchronized (this) {
                // 判断日期

                String newDateKey = TimeProvider.getInstance().getDateKey();
                String oldDate = PreferenceUtils.getString(
                        MainApplication.getInstance(), "mdate", "");
                if (!newDateKey.equals(oldDate)) {
                    LocationRecord.resetStepCount();
                    setSteps(0);
                    setFloatCount(0);
                } else {
                    steps = loadSteps();
                    floatCount = loadFloatCount();
                }
                PreferenceUtils.putString(MainApplication.getInstance(),
                        "mdate", newDateKey);
            }
        }
    }

    public int getSteps() {
        return steps;
    }

    /**
     * Changes memory only; the value reaches preferences at the next saveSteps, saveAll or
     * setSteps.
     */
    public void addSteps(int add) {
        steps += add;
    }

    /**
     * Values above 25000 are reported and logged first, yet still stored and saved.
     */
    public void setSteps(int count) {
        if (count > 25000) {
            MainApplication.reportException(MainApplication.getInstance(),
                    "error set step is " + count + " for UserAccount "
                            + UserSession.getCurrentUserAccount());
            AppLog.logError("error set step is " + count
                    + " for UserAccount " + UserSession.getCurrentUserAccount());
        }

        steps = count;
        saveSteps();
    }

    public void saveSteps() {
        PreferenceUtils.putInt(MainApplication.getInstance(), "steps", steps);

    }

    public int loadSteps() {
        return PreferenceUtils.getInt(MainApplication.getInstance(), "steps",
                0);
    }

    /**
     * 从传感器获取当前步数
     */
    public void updateFromSensor(float tempStep) {
        synchronized (this) {
            // A baseline at zero means no reading since checkDate cleared it, so the first reading
            // becomes the baseline and yields no steps.
            if (floatCount <= 0.00001f) {
                floatCount = tempStep;
                saveFloatCount();
            }

            // Steps since the previous reading; for example, baseline 1200.0 and reading 1234.4
            // give Math.round(34.4) = 34.
            int steps = Math.round(tempStep - floatCount);
            if (steps > 20000) {
                try {
                    MainApplication.reportException(
                            MainApplication.getInstance(), "error add step is "
                                    + steps + " tempStep:" + tempStep
                                    + " curCount:" + floatCount
                                    + " for UserAccount "
                                    + UserSession.getCurrentUserAccount());
                    AppLog.logError("error add step is " + steps
                            + " tempStep:" + tempStep + " curCount:"
                            + floatCount + " for UserAccount "
                            + UserSession.getCurrentUserAccount());
                } catch (Exception e) {

                }
            }
            // A jump above 200000 is not counted: the reading becomes the saved baseline and
            // nothing is added. A zero or negative difference adds nothing either.
            if (steps > 200000) {// 步数变化太大，重设基数
                floatCount = tempStep;
                saveFloatCount();
                steps = 0;
            } else if (steps > 0) {
                addSteps(steps);
            }
            // The baseline always moves to the latest reading, so each reading is counted once. It
            // is only written to preferences by saveFloatCount or saveAll.
            floatCount = tempStep;
        }

    }

    private void setFloatCount(float count) {
        floatCount = count;
        saveFloatCount();
    }

    public void saveFloatCount() {
        PreferenceUtils.putFloat(MainApplication.getInstance(), "mcount_float",
                floatCount);
    }

    /**
     * When no float is stored it reads the older int preference "mcount" once and removes it, so
     * later zero reads return 0.
     */
    public float loadFloatCount() {
        float result = PreferenceUtils.getFloat(MainApplication.getInstance(),
                "mcount_float", 0);
        if (result == 0) {// 检查旧的int值
            result = PreferenceUtils.getInt(MainApplication.getInstance(),
                    "mcount", 0);
            PreferenceUtils.remove(MainApplication.getInstance(), "mcount");
        }
        return result;
    }

    /**
     * Returns the day key last written by checkDate.
     */
    public String getDate() {
        return PreferenceUtils.getString(MainApplication.getInstance(), "mdate");
    }

    public void saveAll() {
        saveSteps();
        saveFloatCount();
    }
}
