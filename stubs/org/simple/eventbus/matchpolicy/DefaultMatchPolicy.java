// Stand-in for AndroidEventBus (org.simple:androideventbus, not served by any registry):
// the default policy: an event goes to subscribers of its own class, its superclasses and
// its interfaces, under the same tag.
package org.simple.eventbus.matchpolicy;

import java.util.LinkedList;
import java.util.List;

import org.simple.eventbus.EventType;

public class DefaultMatchPolicy implements MatchPolicy {
    @Override
    public List<EventType> findMatchEventTypes(EventType type, Object aEvent) {
        List<EventType> result = new LinkedList<EventType>();
        Class<?> eventClass = aEvent.getClass();
        while (eventClass != null) {
            result.add(new EventType(eventClass, type.tag));
            addInterfaces(result, eventClass, type.tag);
            eventClass = eventClass.getSuperclass();
        }
        return result;
    }

    private void addInterfaces(List<EventType> result, Class<?> eventClass, String tag) {
        for (Class<?> iface : eventClass.getInterfaces()) {
            EventType eventType = new EventType(iface, tag);
            if (!result.contains(eventType)) {
                result.add(eventType);
                addInterfaces(result, iface, tag);
            }
        }
    }
}
