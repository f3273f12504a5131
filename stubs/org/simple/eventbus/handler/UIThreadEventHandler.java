// Stand-in for AndroidEventBus (org.simple:androideventbus, not served by any registry):
// delivers the event on the main thread through a Handler on the main Looper (ThreadMode.MAIN).
package org.simple.eventbus.handler;

import android.os.Handler;
import android.os.Looper;

import org.simple.eventbus.Subscription;

public class UIThreadEventHandler implements EventHandler {
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final DefaultEventHandler delegate = new DefaultEventHandler();

    @Override
    public void handleEvent(final Subscription subscription, final Object event) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                delegate.handleEvent(subscription, event);
            }
        });
    }
}
