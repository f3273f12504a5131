// Stand-in for AndroidEventBus (org.simple:androideventbus, not served by any registry):
// decides which registered event types (parameter class + tag) a posted event goes to.
package org.simple.eventbus.matchpolicy;

import java.util.List;

import org.simple.eventbus.EventType;

public interface MatchPolicy {
    /** @param type the posted event's class and tag; @param aEvent the event itself. */
    List<EventType> findMatchEventTypes(EventType type, Object aEvent);
}
