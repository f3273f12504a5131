/*
 * Runs a small Flux-style dispatcher on a single named simple-eventbus EventBus. FluxAction
 * objects gather key/value data and post themselves with their name as the tag, while Tagged
 * events are posted with their own tag. initialize registers one PublicNumberStore as a
 * subscriber. attach links an activity's subscriptions to a retained, headless FluxFragment: the
 * activity is registered now, re-registered on resume, unregistered on pause unless keepRegistered
 * is set, and dropped on detach. FluxBus remembers who is registered, so repeat registrations are
 * ignored, and it sends async deliveries to a cached thread pool.
 */
package com.evdalix.ekinglink.pn.tools;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.evdalix.ekinglink.base.event.EventMatchPolicy;
import com.evdalix.ekinglink.pn.biz.PublicNumberStore;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscription;
import org.simple.eventbus.handler.DefaultEventHandler;
import org.simple.eventbus.handler.EventHandler;

public final class Flux {
    /**
     * Set once the store has been registered, so later initialize calls do nothing.
     */
    private static boolean initialized;
    /**
     * Activities whose bus registration follows this Flux's fragment lifecycle.
     */
    private final List activities;
    /**
     * When true, pausing leaves activities registered, so they keep receiving events while paused.
     */
    private final AtomicBoolean keepRegistered;

    private Flux() {
        activities = Collections.synchronizedList(new LinkedList());
        keepRegistered = new AtomicBoolean(false);
    }

    public static void initialize() {
        if (!initialized) {
            logDebug("Flux", "Initialize Flux");
            FluxBus.getInstance().register(new PublicNumberStore());
            initialized = true;
        }
    }

    public static Flux attach(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("FluxFragment");
        // A fragment of another class holding this tag is removed so FluxFragment can take the
        // tag.
        if (fragment != null && !(fragment instanceof FluxFragment)) {
            fm.beginTransaction().remove(fragment).commit();
            fragment = null;
        }
        // The new fragment is used directly rather than looked up again, because commit is applied
        // later and findFragmentByTag would not yet return it.
        if (fragment == null) {
            fragment = new FluxFragment();
            fm.beginTransaction().add(fragment, "FluxFragment").commit();
        }
        // The fragment is retained, so the same Flux is returned for as long as it stays attached.
        Flux flux = ((FluxFragment) fragment).flux;
        flux.registerActivity(activity);
        return flux;
    }

    public static FluxAction action(String actionName) {
        return FluxAction.create(actionName);
    }

    public Flux setKeepRegistered(boolean keep) {
        keepRegistered.set(keep);
        return this;
    }

    public static void postEvent(Tagged event) {
        FluxBus.getInstance().postEvent(event, event.getTag());
    }

    public static void postAction(FluxAction action, String actionName) {
        FluxBus.getInstance().postAction(action, actionName);
    }

    private void registerActivity(FragmentActivity activity) {
        // contains compares with equals, so an activity appears in the list once however often
        // attach is called.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }

        FluxBus.getInstance().register(activity);
    }

    private void suspendSubscribers() {
        // With keepRegistered set, pausing unregisters nothing.
        if (!keepRegistered.get()) {
            Iterator iterator = activities.iterator();

            while (iterator.hasNext()) {
                Object subscriber = iterator.next();
                FluxBus.getInstance().unregister(subscriber);
            }
        }

    }

    private void resumeSubscribers() {
        // Repeat registration is harmless here because FluxBus.register skips subscribers it
        // already holds.
        Iterator iterator = activities.iterator();

        while (iterator.hasNext()) {
            Object subscriber = iterator.next();
            FluxBus.getInstance().register(subscriber);
        }

    }

    private void releaseSubscribers() {
        Iterator iterator = activities.iterator();

        while (iterator.hasNext()) {
            Object subscriber = iterator.next();
            FluxBus.getInstance().unregister(subscriber);
        }

        // After detach the list is empty, so a later resume registers nothing until attach is
        // called again.
        activities.clear();
    }

    private static void logWarning(String tag, String message) {
        Log.w("[Flux]" + tag, message);
    }

    private static void logDebug(String tag, String message) {
    }

    /**
     * Installed as the bus's async handler. Each event it receives runs on a pooled thread through
     * DefaultEventHandler, and any Throwable is logged rather than propagated.
     */
    private static class ExecutorEventHandler implements EventHandler {
        private final Executor executor = Executors.newCachedThreadPool();
        private final EventHandler delegate = new DefaultEventHandler();

        public ExecutorEventHandler() {
        }

        public void handleEvent(Subscription subscription, Object event) {
            this.executor.execute(new Runnable() {
                public void run() {
                    try {
                        ExecutorEventHandler.this.delegate.handleEvent(subscription, event);
                    } catch (Throwable e) {
                        Log.e("[Flux]", "Fail handle Flux event:" + event, e);
                    }

                }
            });
        }
    }

    public static class FluxFragment extends Fragment {
        private final Flux flux = new Flux();

        public FluxFragment() {
        }

        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Keeps the Flux instance and its activity list across configuration changes of the
            // host activity.
            this.setRetainInstance(true);
        }

        public void onResume() {
            super.onResume();
            this.flux.resumeSubscribers();
        }

        public void onPause() {
            super.onPause();
            this.flux.suspendSubscribers();
        }

        public void onDetach() {
            super.onDetach();
            this.flux.releaseSubscribers();
        }
    }

    static final class FluxBus {
        private static FluxBus instance;
        private final EventBus eventBus = new EventBus("Flux");
        private final List registered;

        public static FluxBus getInstance() {
            // Created lazily on first use. The lock is taken only while instance is still null.
            if (instance == null) {
                synchronized (FluxBus.class) {
                    if (instance == null) {
                        instance = new FluxBus();
                    }
                }
            }

            return instance;
        }

        private FluxBus() {
            // EventMatchPolicy decides which subscribers match a posted event.
            this.eventBus.setMatchPolicy(new EventMatchPolicy());
            this.eventBus.setAsyncEventHandler(new Flux.ExecutorEventHandler());
            this.registered = Collections.synchronizedList(new LinkedList());
        }

        public void register(Object subscriber) {
            // Only the first registration reaches EventBus. Further calls for the same object are
            // ignored until it is unregistered.
            if (!this.registered.contains(subscriber)) {
                this.registered.add(subscriber);
                this.eventBus.register(subscriber);
            }

        }

        public void unregister(Object subscriber) {
            // The object is passed to EventBus even if it was never registered here.
            this.registered.remove(subscriber);
            this.eventBus.unregister(subscriber);
        }

        public void postAction(FluxAction action, String tag) {
            // A null or empty tag falls back to EventBus's untagged post.
            if (tag != null && tag.length() != 0) {
                this.eventBus.post(action, tag);
            } else {
                this.eventBus.post(action);
            }

        }

        public void postEvent(Tagged event, String tag) {
            if (tag != null && tag.length() != 0) {
                this.eventBus.post(event, tag);
            } else {
                this.eventBus.post(event);
            }

        }
    }

    public static final class FluxAction {
        private final String name;
        private final Map data;

        public static FluxAction create(String name) {
            return new FluxAction(name);
        }

        private FluxAction(String name) {
            this.name = name;
            this.data = new HashMap();
        }

        public FluxAction put(String key, Object value) {
            // Null or empty keys are rejected, but null values are stored.
            if (key != null && key.length() != 0) {
                this.data.put(key, value);
                return this;
            } else {
                throw new IllegalArgumentException("Parameter key CANNOT be null or empty");
            }
        }

        public String getName() {
            return this.name;
        }

        public <T> T get(String key) {
            // The cast is unchecked, so a type mismatch shows up as ClassCastException where the
            // caller uses the result.
            return (T) this.data.get(key);
        }

        /**
         * Returns defaultValue when the key is missing or maps to null. For example,
         * getOrDefault("offset", 0) gives 0 if "offset" was never put.
         */
        public <T> T getOrDefault(String key, T defaultValue) {
            try {
                Object object = this.get(key);
                if (object != null) {
                    return (T) object;
                }
            } catch (Throwable e) {
                Flux.logWarning("Action", "Fail get:" + key);
            }

            return defaultValue;
        }

        public void dispatch() {
            // The action name also serves as the bus tag, so only subscribers registered for that
            // tag receive it.
            Flux.postAction(this, this.name);
        }

        public String toString() {
            return "[ACTION]:" + this.name + "[DATA]:" + this.data;
        }
    }

    public interface Tagged {
        String getTag();
    }
}
