// Stand-in for AndroidEventBus (org.simple:androideventbus, not served by any registry):
// the key events are matched on: the parameter (event) class and the tag.
package org.simple.eventbus;

public final class EventType {
    public static final String DEFAULT_TAG = "default_tag";

    public final Class<?> paramClass;
    public final String tag;

    public EventType(Class<?> paramClass) {
        this(paramClass, DEFAULT_TAG);
    }

    public EventType(Class<?> paramClass, String tag) {
        this.paramClass = paramClass;
        this.tag = tag;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EventType)) return false;
        EventType other = (EventType) o;
        return paramClass == other.paramClass
                && (tag == null ? other.tag == null : tag.equals(other.tag));
    }

    @Override
    public int hashCode() {
        return 31 * (paramClass == null ? 0 : paramClass.hashCode()) + (tag == null ? 0 : tag.hashCode());
    }

    @Override
    public String toString() {
        return "EventType [paramClass=" + (paramClass == null ? null : paramClass.getName()) + ", tag=" + tag + "]";
    }
}
