/*
 * Shows a pause toast 300 ms after an exit request unless it is cancelled first. scheduleExitToast
 * creates a task, records it in the list, and schedules it on one shared Timer. cancelLast
 * deactivates and drops the newest task. When a task that is still active fires, it posts to the
 * activity's UI thread, shows the toast and removes itself from the list.
 */
package com.evdalix.ekinglink.util;

import android.app.Activity;
import android.widget.Toast;

import com.evdalix.ekinglink.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 延时向用户提示逗逗暂停运行
 */
public class ExitToastManager {
    private static ExitToastManager instance;
    private final int delayMs = 300;
    // 待触发的提示任务列表
    private List<ExitToastTask> tasks = null;
    private Timer timer = null;

    private ExitToastManager() {
        tasks = new ArrayList<>();
        timer = new Timer();
    }

    public static ExitToastManager getInstance() {
        if (instance == null)
            instance = new ExitToastManager();
        return instance;
    }

    /**
     * 添加任务，延时向Activity发送Toast消息
     */
    public void scheduleExitToast(Activity activity) {
        ExitToastTask task = new ExitToastTask(activity);
        tasks.add(task);
        timer.schedule(task, delayMs);
    }

    /**
     * 取消最近添加的提示任务，避免重复Toast
     */
    public void cancelLast() {
        if (tasks.size() > 0) {
            // Removing the task from the list does not stop the Timer, so it is marked inactive;
            // it still runs, but the UI-thread check skips the toast.
            tasks.get(tasks.size() - 1).setActive(false);
            tasks.remove(tasks.size() - 1);
        }
    }

    private class ExitToastTask extends TimerTask {
        private Activity activity;
        private boolean active = true;

        public ExitToastTask(Activity activity) {
            this.activity = activity;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The flag is checked on the UI thread when the toast is about to show, so a
                    // cancel that arrives after the timer fires but before this runnable runs
                    // still suppresses the toast.
                    if (active) {
                        Toast.makeText(activity, activity.getString(R.string.doudou_pause), Toast.LENGTH_SHORT).show();
                        tasks.remove(ExitToastTask.this);
                    }
                }
            });
        }
    }
}
