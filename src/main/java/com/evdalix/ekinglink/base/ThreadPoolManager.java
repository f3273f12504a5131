/*
 * Creates one shared fixed pool of five threads on first request; tasks beyond five wait in the
 * executor's unbounded queue.
 */
package com.evdalix.ekinglink.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {
    private static ThreadPoolManager instance;
    private final ExecutorService executor = Executors.newFixedThreadPool(5);

    public static ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
