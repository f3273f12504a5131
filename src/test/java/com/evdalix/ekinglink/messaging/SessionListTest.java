package com.evdalix.ekinglink.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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

        int pos = row(list, "lisi");
        list.performItemClick(rowView(list, pos), pos, list.getItemIdAtPosition(pos));
        host.pump();
        host.waitFor(ACT_ChatSingle.class);
        host.waitForText("周报发你了");
        host.top().onBackPressed();
        host.waitFor(ACT_Main.class);
        assertEquals(0, SessionDao.findSessionByPartner("lisi").getUnreadCount());

        pos = row(list, "lisi");
        list.getOnItemLongClickListener().onItemLongClick(list, rowView(list, pos), pos, list.getItemIdAtPosition(pos));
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
        int pos = row(list, "lisi");
        list.performItemClick(rowView(list, pos), pos, list.getItemIdAtPosition(pos));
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

    /** Scrolls the row into view, as the user does, and returns it. */
    private View rowView(ListView list, int pos) {
        list.setSelection(pos);
        host.pump();
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1000);
        View v = list.getChildAt(pos - list.getFirstVisiblePosition());
        assertTrue("row " + pos + " on screen", v != null);
        return v;
    }
}
