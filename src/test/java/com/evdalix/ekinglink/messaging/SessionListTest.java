package com.evdalix.ekinglink.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_ChatSingle;
import com.evdalix.ekinglink.activity.ACT_Main;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evtavia.javabean.ImThread;
import com.im.dao.SessionDao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.im.ImClient;
import standin.im.ImServer;

/** B1: the session list of the message tab. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SessionListTest {
    @Rule
    public AppHost host = new AppHost();

    /** A row opens its chat (the unread count is cleared); a long-press deletes the session. */
    @Test
    public void rowOpensChatAndLongPressDeletes() throws Exception {
        ImClient lisi = Steps.colleague("lisi");
        Steps.login(host);
        lisi.sendText(ImServer.imId("zhangsan"), "周报发你了");
        ListView list = host.top().findViewById(R.id.list_msg);
        host.waitUntil("the session of 李四", () -> row(list, "lisi") >= 0);
        assertEquals(1, SessionDao.findSessionByPartner("lisi").getUnreadCount());

        View v = rowView(list, "lisi");
        int pos = list.getPositionForView(v);
        list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        host.pump();
        host.waitFor(ACT_ChatSingle.class);
        host.waitForText("周报发你了");
        host.top().onBackPressed();
        host.waitFor(ACT_Main.class);
        assertEquals(0, SessionDao.findSessionByPartner("lisi").getUnreadCount());

        v = rowView(list, "lisi");
        pos = list.getPositionForView(v);
        list.getOnItemLongClickListener().onItemLongClick(list, v, pos, list.getItemIdAtPosition(pos));
        host.pump();
        Steps.tapDialogItem(host, host.app().getString(R.string.session_delete));
        host.waitUntil("the row gone", () -> row(list, "lisi") < 0);
        assertNull(SessionDao.findSessionByPartner("lisi"));
        assertFalse(host.texts().contains("周报发你了"));
    }

    /** With 10 or more unread, the chat opens with a bar of their count; a tap on it brings the first of them. */
    @Test
    public void chatWithTwelveUnreadShowsTheirCount() throws Exception {
        ImClient lisi = Steps.colleague("lisi");
        Steps.login(host);
        for (int i = 1; i <= 12; i++) {
            lisi.sendText(ImServer.imId("zhangsan"), "第" + i + "条");
        }
        ListView list = host.top().findViewById(R.id.list_msg);
        host.waitUntil("12 unread of 李四", () -> row(list, "lisi") >= 0
                && SessionDao.findSessionByPartner("lisi").getUnreadCount() == 12);
        View v = rowView(list, "lisi");
        int pos = list.getPositionForView(v);
        list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        host.pump();
        host.waitFor(ACT_ChatSingle.class);
        host.waitForText("第12条");
        host.waitForText(host.string(R.string.more_unread_msg, "12"));
        assertFalse(host.texts().contains("第1条"));
        host.tap(R.id.layout_more_msg);
        host.waitForText("第1条");
    }

    private static int row(ListView list, String partner) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof ImThread && partner.equals(((ImThread) item).getPartnerId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Scrolls the partner's row into view, as the user does, and returns it; a refresh of the list (a message or
     * to-do row arriving) moves rows and drops a pending scroll, so it looks the row up and scrolls again until seen.
     */
    private View rowView(ListView list, String partner) {
        View[] v = new View[1];
        host.waitUntil("the row of " + partner + " on screen", () -> {
            int pos = row(list, partner);
            list.setSelection(pos);
            // at its own size: a new size would keep the list's first row (AbsListView.onSizeChanged)
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            v[0] = pos < 0 ? null : list.getChildAt(pos - list.getFirstVisiblePosition());
            return v[0] != null;
        });
        return v[0];
    }
}
