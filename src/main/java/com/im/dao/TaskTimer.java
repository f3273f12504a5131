/*
 * Wraps one BlockingFlag, created with true, giving its timed wait, signal, reset and cleared
 * check task-oriented names.
 */
package com.im.dao;

import com.evdalix.ekinglink.base.BlockingFlag;

public class TaskTimer {
    private BlockingFlag flag = new BlockingFlag(true);

    public static TaskTimer getInstance() {
        // Each call builds a new object, so callers share no state through it.
        return new TaskTimer();
    }

    public void awaitDone(long timeoutMillis) {
        flag.awaitWithTimeout(timeoutMillis);
    }

    public void markDone() {
        flag.signal();
    }

    public void markPending() {
        flag.reset();
    }

    public boolean isPending() {
        return flag.isCleared();
    }

}
