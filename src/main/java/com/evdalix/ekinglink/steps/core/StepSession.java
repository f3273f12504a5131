/*
 * Adds to the local count the steps the server already holds for the account on that date. sync
 * queries the server once per session. When the server's count exceeds StepCounter's, the
 * difference is kept as extraSteps and added in getStepCount. reset clears the synced flag and
 * queries again. Success and failure both mark the session synced and call the optional callback,
 * so a failed query leaves no extra steps and is not retried until reset.
 */
package com.evdalix.ekinglink.steps.core;

import android.text.TextUtils;

import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.steps.model.StepResult;

public class StepSession {

    private final String account;

    public StepSession(String account) {
        this.account = account;
    }

    public String getAccount() {
        return this.account;
    }

    private int extraSteps = 0;

    private boolean synced = false;

    public interface SyncCallback {
        void onComplete();
    }

    /**
     * The lock covers only starting the query; synced is set later in the reply callback, so calls
     * made before a reply arrives each start another query.
     */
    public synchronized void sync(String date, final SyncCallback callback) {
        if (synced) {
            if (callback != null) {
                callback.onComplete();
            }
        } else {
            // 获取当日的起始步数，然后判断是否要补偿
            StepApi.querySteps(MainApplication.getInstance(), account, date,
                    new StepApi.QueryCallback() {
                        @Override
                        public void onResult(StepResult result) {
                            synced = true;
                            extraSteps = 0;
                            if (result != null
                                    && !TextUtils.isEmpty(result
                                            .getPedometeNum())) {
                                try {
                                    int up = Integer.parseInt(result
                                            .getPedometeNum());
                                    int down = StepCounter.getInstance()
                                            .getSteps();

                                    // Example: server 5000 and local 3200 give extraSteps 1800, so
                                    // getStepCount shows 5000. If the local count is already
                                    // higher, nothing extra is added.
                                    if (up > down) {
                                        extraSteps = up - down;
                                    }

                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (callback != null) {
                                callback.onComplete();
                            }
                        }

                        @Override
                        public void onError(String reason) {
                            synced = true;
                            extraSteps = 0;

                            if (callback != null) {
                                callback.onComplete();
                            }
                        }
                    });
        }
    }

    /**
     * 重置记录里的步数，从服务器拉取最新数据
     */
    public synchronized void reset() {
        synced = false;

        TimeProvider timeProvider = TimeProvider.getInstance();
        String date = timeProvider.getDateTime();
        sync(date, null);
    }

    public int getStepCount() {
        // extraSteps is fixed at sync time, so steps counted locally afterwards add on top of it.
        return StepCounter.getInstance().getSteps() + extraSteps;
    }

}
