package com.evdalix.ekinglink.contacts;

import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.PopupWindow;

import org.robolectric.RuntimeEnvironment;

import com.evdalix.ekinglink.host.AppHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The user's hands for views AppHost does not reach: list rows, popup menus, a drag. */
final class Ui {
    private Ui() {
    }

    /**
     * Taps the first list row that shows text: scrolls it on screen, then clicks the row view (rows whose adapter
     * listens to the row itself) or the list item.
     */
    static void tapRow(AbsListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (!contains(list.getAdapter().getView(i, null, list), text)) {
                continue;
            }
            list.setSelection(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            View row = list.getChildAt(i - list.getFirstVisiblePosition());
            if (row == null || !contains(row, text)) {
                throw new AssertionError("row " + i + " (" + text + ") is not on screen");
            }
            // the innermost view around the text that listens to taps (adapters that listen inside the row)
            for (View v = findContaining(row, text); v != null && v != list; v = (View) v.getParent()) {
                if (v.hasOnClickListeners()) {
                    v.performClick();
                    return;
                }
            }
            list.performItemClick(row, i, list.getAdapter().getItemId(i));
            return;
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Touches a view (down and up), as a finger does on a text box. */
    static void touch(View v) {
        com.evdalix.ekinglink.host.AppHost.apart();
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static boolean contains(View v, String text) {
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (contains(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps the view with this id in the popup window on screen. */
    static void tapInPopup(int id) {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (p == null || !p.isShowing()) {
            throw new AssertionError("no popup on screen");
        }
        p.getContentView().findViewById(id).performClick();
    }

    /** Scrolls the list to its end and drags the refresh layout up by 200 dp (load more). */
    static void pullUp(View layout, AbsListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        layout.measure(View.MeasureSpec.makeMeasureSpec(layout.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(layout.getHeight(), View.MeasureSpec.EXACTLY));
        layout.layout(layout.getLeft(), layout.getTop(), layout.getRight(), layout.getBottom());
        float d = layout.getResources().getDisplayMetrics().density;
        float x = layout.getWidth() / 2f, y0 = layout.getHeight() - 10, y1 = y0 - 200 * d;
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y0 - 50 * d, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y1, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y1, 0));
    }

    /** True when a row of the list shows text. */
    static boolean showsRow(AbsListView list, String text) {
        if (list.getAdapter() == null) {
            return false;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (contains(list.getAdapter().getView(i, null, list), text)) {
                return true;
            }
        }
        return false;
    }

    /** Long-presses the first list row that shows text. */
    static void longPressRow(AbsListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (contains(row, text)) {
                list.getOnItemLongClickListener().onItemLongClick(list, row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Taps the item that shows text in the list of the dialog on screen. */
    static void tapDialogItem(android.app.Dialog d, String text) {
        AbsListView list = find(d.getWindow().getDecorView(), AbsListView.class);
        if (list == null) {
            throw new AssertionError("the dialog has no list");
        }
        tapRow(list, text);
    }

    static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v) && v.isShown()) {
            return cls.cast(v);
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T f = find(g.getChildAt(i), cls);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** True when a row of the recycler view shows text. */
    static boolean showsRow(android.support.v7.widget.RecyclerView rv, String text) {
        return rowAt(rv, text) != null;
    }

    private static View rowAt(android.support.v7.widget.RecyclerView rv, String text) {
        android.support.v7.widget.RecyclerView.Adapter a = rv.getAdapter();
        if (a == null) {
            return null;
        }
        for (int i = 0; i < a.getItemCount(); i++) {
            android.support.v7.widget.RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            if (contains(h.itemView, text)) {
                rv.scrollToPosition(i);
                return h.itemView;
            }
        }
        return null;
    }

    /** Taps (touch down and up on it) the row of the recycler view that shows text. */
    static void tapRow(android.support.v7.widget.RecyclerView rv, String text) {
        if (rowAt(rv, text) == null) {
            throw new AssertionError("no row shows " + text);
        }
        com.evdalix.ekinglink.host.AppHost.apart();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (contains(row, text)) {
                float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
                long t = SystemClock.uptimeMillis();
                rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        throw new AssertionError("the row showing " + text + " is not on screen");
    }

    /** Taps the shown text view with exactly this text on the activity. */
    static void tapText(android.app.Activity a, String text) {
        View v = findText(a.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("nothing shows " + text);
        }
        v.performClick();
    }

    private static View findText(View v, String text) {
        if (v instanceof android.widget.TextView && v.isShown() && text.contentEquals(((android.widget.TextView) v).getText())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findText(g.getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The picture as the camera sees it on the screen: with the white around it. */
    static android.graphics.Bitmap onWhite(android.graphics.Bitmap b) {
        int m = b.getWidth() / 8;
        android.graphics.Bitmap out = android.graphics.Bitmap.createBitmap(b.getWidth() + 2 * m, b.getHeight() + 2 * m,
                android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas c = new android.graphics.Canvas(out);
        c.drawColor(android.graphics.Color.WHITE);
        c.drawBitmap(b, m, m, null);
        return out;
    }

    private static View findContaining(View v, String text) {
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().contains(text)) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findContaining(g.getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Adds colleagues tester1..testerN (测试员1..测试员N) on the server, shaped as its fourth user and without friends. */
    static void addTesters(AppHost host, int count) {
        List<Map<String, Object>> users = host.server().getStore().list("users");
        for (int i = 1; i <= count; i++) {
            Map<String, Object> u = new HashMap<>(users.get(3));
            u.put("UserAccount", "tester" + i);
            u.put("UserID", String.valueOf(2000 + i));
            u.put("UserName", "测试员" + i);
            u.put("Friends", new ArrayList<>());
            users.add(u);
        }
    }
}
