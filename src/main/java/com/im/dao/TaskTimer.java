package com.im.dao;

import com.evdalix.ekinglink.base.BlockingFlag;

public class TaskTimer {
    private BlockingFlag flag = new BlockingFlag(true);

    /**
     * Each call returns a new instance, so callers never share a flag.
     */
    public static TaskTimer getInstance() {
        return new TaskTimer();
    }

    public void setInterval(long intervals) {
        flag.awaitWithTimeout(intervals);
    }

    public void start() {
        flag.signal();
    }

    public void stop() {
        flag.reset();
    }

    public boolean isRunning() {
        return flag.isCleared();
    }

}
