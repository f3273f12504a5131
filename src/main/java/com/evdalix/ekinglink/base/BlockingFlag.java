/*
 * A manual-reset flag: threads block in await or awaitWithTimeout until signal sets it. It stays
 * set until reset, so later waiters pass straight through. All state changes and waits synchronize
 * on the instance.
 */
package com.evdalix.ekinglink.base;

public class BlockingFlag {

    private volatile boolean signaled;

    public BlockingFlag() {
        signaled = false;
    }

    public BlockingFlag(boolean initialState) {
        signaled = initialState;
    }

    public void signal() {
        synchronized (this) {
            boolean was = signaled;
            signaled = true;
            // Notifies only on the change from clear to set; repeated signals wake nobody.
            if (!was)
                notifyAll();
        }
    }

    public boolean isCleared() {
        synchronized (this) {
            return !signaled;
        }
    }

    public void reset() {
        synchronized (this) {
            signaled = false;
        }
    }

    /**
     * Blocks the calling thread until the flag is signaled
     */
    public void await() {
        synchronized (this) {
            // Loops to survive spurious wakeups. Interrupts are swallowed, which clears the
            // interrupt status, and waiting continues.
            while (!signaled) {
                try {
                    wait();
                }
                catch (InterruptedException ignored) {
                }
            }
        }
    }

    public boolean awaitWithTimeout(long timeout) {
        // Zero means wait without limit, matching wait(0), and this path always returns true.
        if (timeout == 0) {
            await();
            return true;
        }
        synchronized (this) {
            long now = System.currentTimeMillis();
            long timer = now + timeout;
            while (!signaled && now < timer) {
                // The remaining time is recomputed after each wakeup: with a timeout of 500, a
                // wakeup at 200 ms waits 300 more. A negative timeout skips the loop and returns
                // the current state.
                long remaining = timer - now;
                try {
                    wait(remaining);
                }
                catch (InterruptedException ignored) {
                }
                now = System.currentTimeMillis();
            }
            return signaled;
        }
    }
}
