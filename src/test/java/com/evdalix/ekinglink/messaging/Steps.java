package com.evdalix.ekinglink.messaging;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_Login;
import com.evdalix.ekinglink.activity.ACT_Main;
import com.evdalix.ekinglink.host.AppHost;

import standin.im.ImClient;
import standin.im.ImServer;

/** Steps the messaging tests share: signing in as the user does, and a colleague's IM client. */
final class Steps {
    private Steps() {
    }

    /** Starts the app from its launcher and signs in as zhangsan through the login screen. */
    static ACT_Main login(AppHost host) {
        host.launch();
        host.waitFor(ACT_Login.class);
        host.type(R.id.et_user_name, "zhangsan");
        host.type(R.id.et_user_password, "Passw0rd!");
        host.tap(R.id.btn_sign_in);
        return host.waitFor(ACT_Main.class);
    }

    /** A colleague signed in on the IM stand-in with its own client. */
    static ImClient colleague(String account) throws Exception {
        ImClient c = new ImClient("http://127.0.0.1:" + AppHost.PORT + "/im", ImServer.imId(account));
        c.login();
        return c;
    }

    /** Taps the item with this text in the list of the dialog on screen (a menu). */
    static void tapDialogItem(AppHost host, String text) {
        Dialog d = host.dialog();
        if (d == null) {
            throw new AssertionError("no dialog on screen: " + host.texts());
        }
        ListView items = find(d.getWindow().getDecorView(), ListView.class);
        for (int i = 0; items != null && i < items.getCount(); i++) {
            if (text.equals(String.valueOf(items.getItemAtPosition(i)))) {
                items.performItemClick(items.getChildAt(i), i, i);
                host.pump();
                return;
            }
        }
        throw new AssertionError("no item " + text + " in " + host.texts());
    }

    /** Long-presses the message bubble that shows this text on the top screen. */
    static void longPressText(AppHost host, String text) {
        View v = findText(host.top().getWindow().getDecorView(), text);
        while (v != null && !v.isLongClickable()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null) {
            throw new AssertionError("no long-press on " + text);
        }
        v.performLongClick();
        host.pump();
    }

    /** Taps the shown text (a menu entry, a button without id) on the top screen. */
    static void tapText(AppHost host, String text) {
        View v = findText(host.top().getWindow().getDecorView(), text);
        while (v != null && !v.isClickable()) {
            if (v.getParent() instanceof AdapterView) {
                // a row of a list or grid: the tap goes to the list's item listener
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                host.pump();
                return;
            }
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null || !v.performClick()) {
            throw new AssertionError("nothing to tap with " + text + ": " + host.texts());
        }
        host.pump();
    }

    private static View findText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = find(((ViewGroup) v).getChildAt(i), cls);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
