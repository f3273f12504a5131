package com.evdalix.ekinglink.calls;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_Main;
import com.evdalix.ekinglink.host.AppHost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.content.ComponentName;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evdalix.ekinglink.picker.ACT_ContactsPicker;


import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import standin.im.ImClient;
import standin.im.ImServer;

/** Steps the call and meeting tests share: signing in as the user does, and a colleague's IM client. */
final class Calls {
    private Calls() {
    }

    /** Starts the app from its launcher and signs in as zhangsan through the login screen. */
    static ACT_Main login(AppHost host) {
        return host.signIn("zhangsan", "Passw0rd!");
    }

    /**
     * What a device does and the host does not: the manifest's receiver of the SDK's incoming-call broadcast is
     * registered, and the app's services (call, meeting) are bound as on a device: the screen's startService reaches
     * the service (onStartCommand) before its bindService connects, and the connection gets the service's binder.
     * The service is the one the host runs for the app's later starts (one instance, as on a device).
     */
    @SuppressWarnings("unchecked")
    static void deviceServices(AppHost host, Class<? extends Service>... bound) throws Exception {
        final Application app = host.app();
        host.registerManifestReceivers("com.yuntongxun.ecsdk.CALL_ARRIVED");
        java.lang.reflect.Field f = AppHost.class.getDeclaredField("services");
        f.setAccessible(true);
        java.util.Map<String, ServiceController<? extends Service>> services =
                (java.util.Map<String, ServiceController<? extends Service>>) f.get(host);
        final java.util.Map<String, ServiceController<? extends Service>> mine = new java.util.HashMap<>();
        for (Class<? extends Service> cls : bound) {
            ServiceController<? extends Service> c = Robolectric.buildService(cls);
            services.put(cls.getName(), c);
            mine.put(cls.getName(), c);
            c.create();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cls), c.get().onBind(null));
        }
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private int starts = 1000;

            @Override
            public void onActivityPostCreated(Activity activity, Bundle state) {
                List<Intent> others = new ArrayList<>();
                Intent i;
                while ((i = shadowOf(app).getNextStartedService()) != null) {
                    ServiceController<? extends Service> c = i.getComponent() == null ? null : mine.get(i.getComponent().getClassName());
                    if (c != null) {
                        c.withIntent(i).startCommand(0, ++starts);
                    } else {
                        others.add(i);
                    }
                }
                for (Intent o : others) {
                    app.startService(o);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** A colleague signed in on the IM stand-in with its own client. */
    static ImClient colleague(String account) throws Exception {
        ImClient c = new ImClient("http://127.0.0.1:" + AppHost.PORT + "/im", ImServer.imId(account));
        c.login();
        return c;
    }

    /** Waits while the app runs until the colleague's client gets an event of this kind and action (or msg). */
    static JSONObject event(AppHost host, ImClient client, String kind, String action) {
        final List<JSONObject> got = new ArrayList<>();
        host.waitUntil(client.getAccount() + " hears " + kind + "/" + action, () -> {
            try {
                JSONArray a = client.poll();
                for (int i = 0; i < a.length(); i++) {
                    JSONObject e = a.getJSONObject(i);
                    if (kind.equals(e.optString("kind")) && (action.equals(e.optString("action")) || action.equals(e.optString("msg")))) {
                        got.add(e);
                    }
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return !got.isEmpty();
        });
        return got.get(0);
    }

    /** Picks one colleague in the contacts picker (search by name) and confirms. */
    static void pick(AppHost host, String name) {
        ACT_ContactsPicker picker = host.waitFor(ACT_ContactsPicker.class);
        View field = picker.findViewById(R.id.searchEditText);
        long t = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        host.pump();
        host.type(R.id.searchEditText, name);
        host.tap(R.id.btn_search);
        ListView results = picker.findViewById(R.id.listview);
        host.waitUntil(name + " found", () -> results.getAdapter() != null && results.getAdapter().getCount() > 0);
        host.pump();
        for (int i = 0; i < results.getChildCount(); i++) {
            // the innermost view around the name that listens to taps, else the row as a list item
            View v = findText(results.getChildAt(i), name);
            while (v != null && v != results && !v.hasOnClickListeners()) {
                v = (View) v.getParent();
            }
            if (v == results) {
                int at = results.getFirstVisiblePosition() + i;
                results.performItemClick(results.getChildAt(i), at, results.getAdapter().getItemId(at));
            } else if (v != null) {
                v.performClick();
            }
            if (v != null) {
                break;
            }
        }
        host.pump();
        host.tap(R.id.button_confirm);
    }

    private static View findText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = findText(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }
}
