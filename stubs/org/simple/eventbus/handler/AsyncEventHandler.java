// Stand-in for AndroidEventBus (org.simple:androideventbus, not served by any registry):
// delivers the event on a worker thread of an executor (ThreadMode.ASYNC).
package org.simple.eventbus.handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.simple.eventbus.Subscription;

public class AsyncEventHandler implements EventHandler {
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final DefaultEventHandler delegate = new DefaultEventHandler();

    @Override
    public void handleEvent(final Subscription subscription, final Object event) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                delegate.handleEvent(subscription, event);
            }
        });
    }
}
