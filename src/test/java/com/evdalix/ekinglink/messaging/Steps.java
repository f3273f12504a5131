package com.evdalix.ekinglink.messaging;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_Main;
import com.evdalix.ekinglink.host.AppHost;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.im.ImClient;
import standin.im.ImServer;

/** Steps the messaging tests share: signing in as the user does, and a colleague's IM client. */
final class Steps {
    private Steps() {
    }

    /** Starts the app from its launcher and signs in as zhangsan through the login screen. */
    static ACT_Main login(AppHost host) {
        return host.signIn("zhangsan", "Passw0rd!");
    }

    /** A colleague signed in on the IM stand-in with its own client. */
    static ImClient colleague(String account) throws Exception {
        ImClient c = new ImClient("http://127.0.0.1:" + AppHost.PORT + "/im", ImServer.imId(account));
        c.login();
        return c;
    }

    /** Waits until the colleague's client receives an IM event (what: its description) and returns the first one. */
    static JSONObject received(AppHost host, ImClient colleague, String what) {
        final JSONArray[] got = new JSONArray[1];
        host.waitUntil(what, () -> {
            try {
                got[0] = colleague.poll();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return got[0].length() > 0;
        });
        try {
            return got[0].getJSONObject(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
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

    /** The position of the first row of the list that shows text (scrolled out or not), or -1. */
    static int findRow(android.widget.AbsListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (findText(list.getAdapter().getView(i, null, list), text, false) != null) {
                return i;
            }
        }
        return -1;
    }

    /** Scrolls the row that shows text onto the screen, as the user does, and returns it. */
    static View showRow(AppHost host, android.widget.AbsListView list, String text) {
        int i = findRow(list, text);
        if (i < 0) {
            throw new AssertionError("no row shows " + text);
        }
        list.setSelection(i);
        host.pump();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        View row = list.getChildAt(i - list.getFirstVisiblePosition());
        if (row == null) {
            throw new AssertionError("row " + i + " (" + text + ") is not on screen");
        }
        return row;
    }

    /** Taps the row of the list that shows text. */
    static void tapRow(AppHost host, android.widget.AbsListView list, String text) {
        View row = showRow(host, list, text);
        int i = list.getPositionForView(row);
        list.performItemClick(row, i, list.getAdapter().getItemId(i));
        host.pump();
    }

    private static View findText(View v, String text) {
        return findText(v, text, true);
    }

    private static View findText(View v, String text, boolean shown) {
        if (v instanceof TextView && (!shown || v.isShown()) && (shown ? text.contentEquals(((TextView) v).getText())
                : ((TextView) v).getText().toString().contains(text))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text, shown);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Whether the view, as drawn on screen, shows a standin.Png picture of this colour (within a JPEG's error, off its band). */
    static boolean showsColour(View v, int rgb) {
        if (v.getWidth() <= 0 || v.getHeight() <= 0) {
            return false;
        }
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        v.draw(new android.graphics.Canvas(shot));
        int px = shot.getPixel(v.getWidth() * 3 / 4, v.getHeight() / 4);
        return android.graphics.Color.alpha(px) == 255 && Math.abs(android.graphics.Color.red(px) - ((rgb >> 16) & 0xff)) < 24
                && Math.abs(android.graphics.Color.green(px) - ((rgb >> 8) & 0xff)) < 24
                && Math.abs(android.graphics.Color.blue(px) - (rgb & 0xff)) < 24;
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
