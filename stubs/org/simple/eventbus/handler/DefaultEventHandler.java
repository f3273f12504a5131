// Stand-in for AndroidEventBus (org.simple:androideventbus, not served by any registry):
// delivers the event synchronously on the calling thread (ThreadMode.POST).
package org.simple.eventbus.handler;

import org.simple.eventbus.Subscription;

public class DefaultEventHandler implements EventHandler {
    @Override
    public void handleEvent(Subscription subscription, Object event) {
        if (subscription == null || subscription.subscriber.get() == null) {
            return;
        }
        subscription.invoke(event);
    }
}
