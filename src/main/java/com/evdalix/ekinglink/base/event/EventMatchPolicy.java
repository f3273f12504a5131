package com.evdalix.ekinglink.base.event;

import org.simple.eventbus.matchpolicy.DefaultMatchPolicy;

/**
 * Match policy of the app's event buses: an event posted under a tag reaches the subscribers of
 * that tag whose parameter is the event's class, one of its superclasses or one of its
 * interfaces (so a posted ArrayList reaches a List subscriber).
 */
public class EventMatchPolicy extends DefaultMatchPolicy {
}
