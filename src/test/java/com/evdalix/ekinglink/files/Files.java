package com.evdalix.ekinglink.files;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.widget.tagview.TagView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.Store;

/** Steps of the file tests: the work tab's file tiles and the stand-in's documents (stubs/standin/data.json). */
final class Files {
    private final AppHost host;

    Files(AppHost host) {
        this.host = host;
    }

    /** Signs in as zhangsan and opens the work tab, where the file module's tiles stand. */
    void workTab() {
        host.signIn("zhangsan", "Passw0rd!");
        host.tapText("工作");
        host.waitForText("通告");
    }

    /** A finger's tap (down, up) on the text (or tag): grids, lists and tags that take taps through touch, not clicks. */
    void touch(String text) {
        Activity a = host.top();
        View v = onScreen(a.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on the screen: " + host.texts());
        }
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
        host.pump();
    }

    static View onScreen(View v, String text) {
        if (v.getVisibility() != View.VISIBLE || v.getWidth() > 0 && !v.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())
                || v instanceof TagView && text.equals(((TagView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = onScreen(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Waits until the screen shows the text (the host draws each frame as it waits). */
    void waitForDrawn(String text) {
        host.waitUntil("text \"" + text + "\" drawn", () -> host.texts().contains(text));
    }

    /** The unread count shown on the work tab's tile with this name, "" when none shows. */
    String tileCount(String name) {
        View v = onScreen(host.top().getWindow().getDecorView(), name);
        while (v != null && v.findViewById(com.evdalix.ekinglink.R.id.text_main_service_unread_count) == null) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null) throw new AssertionError("no tile " + name + ": " + host.texts());
        TextView count = v.findViewById(com.evdalix.ekinglink.R.id.text_main_service_unread_count);
        return count.isShown() ? count.getText().toString() : "";
    }

    /** The stand-in's documents of one class (Paper, Notice, TodayHna, Doc), newest first. */
    List<Map<String, Object>> docs(String cls) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> d : host.server().getStore().list("documents")) {
            if (cls.equals(Store.s(d, "_class"))) out.add(d);
        }
        out.sort((a, b) -> Store.s(b, "PostTimeOriginal").compareTo(Store.s(a, "PostTimeOriginal")));
        return out;
    }
}
