// Stand-in for AndroidEventBus (org.simple:androideventbus, not served by any registry):
// delivers one event to one subscription (on whatever thread the handler chooses).
package org.simple.eventbus.handler;

import org.simple.eventbus.Subscription;

public interface EventHandler {
    void handleEvent(Subscription subscription, Object event);
}
