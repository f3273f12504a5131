/*
 * Base for call sessions: holds OnActionListener callbacks in a copy-on-write list and counts
 * whole seconds with a java.util.Timer. A subclass calls onCallAnswered when the call connects,
 * which zeroes the count, starts the timer and sends onStart; end stops the timer and sends onEnd.
 * Each tick adds one to duration and calls onTick, which subclasses may override before it reaches
 * listeners.
 */
package com.evtavia.javabean;

import com.im.listener.OnActionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 通用通话会话
 *
 */
public abstract class CallSessionBase {

    /**
     * At most one timer exists at a time: startTimer cancels any earlier one first, and stopTimer
     * cancels it and sets this to null.
     */
    private Timer timer;

    /**
     * Written on the Timer thread and read from others, hence volatile.
     */
    protected volatile long duration = 0;

    public enum AcceptState {
        WAITACCEPT,
        ACCEPT,
        REJECT,
    }

    /**
     * 事件通知监听数组
     */
    protected List<OnActionListener> listeners = new CopyOnWriteArrayList<>();

    public CallSessionBase() {
    }

    /**
     * 注册消息监听
     */
    public void addListener(OnActionListener listener) {
        // A listener already in the list is ignored, so none gets an event twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 移除消息监听
     */
    public void removeListener(OnActionListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    protected void onCallAnswered() {
        resetDuration();
        startTimer();

        for (OnActionListener listener : listeners) {
            listener.onStart();
        }
    }

    /**
     * 电话重新回到前端
     */
    public void onResume() {
        for (OnActionListener listener : listeners) {
            listener.onTick();
        }
    }

    /**
     * 结束当前电话
     */
    public void end() {
        stopTimer();
        for (OnActionListener listener : listeners) {
            listener.onEnd();
        }
    }

    protected void resetDuration() {
        duration = 0;
    }

    /**
     * 启动计时器
     */
    protected void startTimer() {
        // Listeners see the current value at once; stopTimer then cancels any earlier timer, also
        // sending onTimerStopped, before the new timer is made.
        onTick();
        stopTimer();

        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                duration += 1;
                onTick();
            }
        };

        // The first run comes after 1000 ms and then every 1000 ms, so three ticks after an answer
        // duration is 3.
        timer.schedule(task, 1000, 1000);
    }

    protected void stopTimer() {
        // Listeners get onTimerStopped even when no timer is running.
        for (OnActionListener listener : listeners) {
            listener.onTimerStopped();
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 获取当前通话时间
     */
    public long getDuration() {
        return duration;
    }

    protected void onTick() {
        for (OnActionListener listener : listeners) {
            listener.onTick();
        }
    }
}
