// Stand-in for AndroidEventBus (org.simple:androideventbus, not served by any registry):
// objects register their @Subscriber(tag, mode) methods; post(event[, tag]) calls every method
// whose tag equals the post's tag (the default tag when none is given) and whose parameter type
// the match policy finds for the event, on the thread that the method's ThreadMode asks for.
package org.simple.eventbus;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.simple.eventbus.handler.AsyncEventHandler;
import org.simple.eventbus.handler.DefaultEventHandler;
import org.simple.eventbus.handler.EventHandler;
import org.simple.eventbus.handler.UIThreadEventHandler;
import org.simple.eventbus.matchpolicy.DefaultMatchPolicy;
import org.simple.eventbus.matchpolicy.MatchPolicy;

public final class EventBus {
    private static final String DESCRIPTOR = EventBus.class.getSimpleName();
    private static volatile EventBus sDefaultBus;

    private final String desc;
    private final Map<EventType, CopyOnWriteArrayList<Subscription>> subscriptionsByType =
            new ConcurrentHashMap<EventType, CopyOnWriteArrayList<Subscription>>();
    private MatchPolicy matchPolicy = new DefaultMatchPolicy();
    private EventHandler uiThreadHandler;
    private EventHandler postThreadHandler = new DefaultEventHandler();
    private EventHandler asyncHandler = new AsyncEventHandler();

    public EventBus() {
        this(DESCRIPTOR);
    }

    public EventBus(String desc) {
        this.desc = desc;
    }

    public static EventBus getDefault() {
        if (sDefaultBus == null) {
            synchronized (EventBus.class) {
                if (sDefaultBus == null) {
                    sDefaultBus = new EventBus();
                }
            }
        }
        return sDefaultBus;
    }

    /** Registers every @Subscriber method of the object's class and its superclasses. */
    public void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        synchronized (this) {
            Class<?> clazz = subscriber.getClass();
            while (clazz != null && !isSystemClass(clazz.getName())) {
                for (Method method : clazz.getDeclaredMethods()) {
                    Subscriber annotation = method.getAnnotation(Subscriber.class);
                    if (annotation == null || Modifier.isStatic(method.getModifiers())) {
                        continue;
                    }
                    Class<?>[] params = method.getParameterTypes();
                    if (params.length != 1) {
                        continue;
                    }
                    EventType eventType = new EventType(boxed(params[0]), annotation.tag());
                    Subscription subscription = new Subscription(subscriber, method, annotation.mode(), eventType);
                    CopyOnWriteArrayList<Subscription> list = subscriptionsByType.get(eventType);
                    if (list == null) {
                        list = new CopyOnWriteArrayList<Subscription>();
                        subscriptionsByType.put(eventType, list);
                    }
                    if (!list.contains(subscription)) {
                        list.add(subscription);
                    }
                }
                clazz = clazz.getSuperclass();
            }
        }
    }

    /** Removes every subscription of the object (and any whose subscriber has been collected). */
    public void unregister(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        synchronized (this) {
            for (CopyOnWriteArrayList<Subscription> list : subscriptionsByType.values()) {
                for (Subscription subscription : list) {
                    Object target = subscription.subscriber.get();
                    if (target == null || target == subscriber) {
                        list.remove(subscription);
                    }
                }
            }
        }
    }

    /** Posts the event under the default tag. */
    public void post(Object event) {
        post(event, EventType.DEFAULT_TAG);
    }

    /** Posts the event to the subscribers registered under the tag for the event's type. */
    public void post(Object event, String tag) {
        if (event == null) {
            return;
        }
        List<EventType> types = matchPolicy.findMatchEventTypes(new EventType(event.getClass(), tag), event);
        if (types == null) {
            return;
        }
        for (EventType type : types) {
            List<Subscription> list = subscriptionsByType.get(type);
            if (list == null) {
                continue;
            }
            for (Subscription subscription : list) {
                handlerFor(subscription.threadMode).handleEvent(subscription, event);
            }
        }
    }

    public void setMatchPolicy(MatchPolicy policy) {
        this.matchPolicy = policy;
    }

    public void setAsyncEventHandler(EventHandler handler) {
        this.asyncHandler = handler;
    }

    private EventHandler handlerFor(ThreadMode mode) {
        if (mode == ThreadMode.ASYNC) {
            return asyncHandler;
        }
        if (mode == ThreadMode.POST) {
            return postThreadHandler;
        }
        synchronized (this) {
            if (uiThreadHandler == null) {
                uiThreadHandler = new UIThreadEventHandler();
            }
        }
        return uiThreadHandler;
    }

    private static boolean isSystemClass(String name) {
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.");
    }

    private static Class<?> boxed(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == boolean.class) return Boolean.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        return type;
    }
}
