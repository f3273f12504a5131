// Stand-in for AndroidEventBus (org.simple:androideventbus, not served by any registry):
// one registered @Subscriber method of one subscriber object.
package org.simple.eventbus;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Subscription {
    public final Reference<Object> subscriber;
    public final Method targetMethod;
    public final ThreadMode threadMode;
    public final EventType eventType;

    public Subscription(Object subscriber, Method targetMethod, ThreadMode threadMode, EventType eventType) {
        this.subscriber = new WeakReference<Object>(subscriber);
        this.targetMethod = targetMethod;
        this.threadMode = threadMode;
        this.eventType = eventType;
        targetMethod.setAccessible(true);
    }

    /** Calls the subscriber's method with the event on the current thread. */
    public void invoke(Object event) {
        Object target = subscriber.get();
        if (target == null) {
            return;
        }
        try {
            targetMethod.invoke(target, event);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new RuntimeException(cause);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Subscription)) return false;
        Subscription other = (Subscription) o;
        return subscriber.get() == other.subscriber.get() && targetMethod.equals(other.targetMethod)
                && eventType.equals(other.eventType);
    }

    @Override
    public int hashCode() {
        Object target = subscriber.get();
        return 31 * (target == null ? 0 : System.identityHashCode(target)) + targetMethod.hashCode();
    }
}
