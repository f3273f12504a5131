// Stand-in for AndroidEventBus (org.simple:androideventbus, not served by any registry):
// the thread a @Subscriber method is called on.
package org.simple.eventbus;

public enum ThreadMode {
    /** On the main (UI) thread, through a Handler on the main Looper. */
    MAIN,
    /** On the posting thread, synchronously. */
    POST,
    /** On a worker thread of the bus's executor. */
    ASYNC
}
