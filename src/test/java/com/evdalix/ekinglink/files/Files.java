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

    /** Waits until the screen shows the text (the host draws each frame as it waits). */
    void waitForDrawn(String text) {
        host.waitUntil("text \"" + text + "\" drawn", () -> host.texts().contains(text));
    }

    /** The unread count shown on the work tab's tile with this name, "" when none shows. */
    String tileCount(String name) {
        View v = host.onScreen(name);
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
