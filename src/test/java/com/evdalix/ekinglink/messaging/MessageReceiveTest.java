package com.evdalix.ekinglink.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.evdalix.ekinglink.R;

import com.evdalix.ekinglink.activity.ACT_ChatSingle;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.evtavia.javabean.ImMessage;
import com.im.cache.MessageStatus;
import com.im.dao.MessageDao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

import standin.im.ImClient;
import standin.im.ImServer;

/** B5: a message from a colleague arrives through the IM stand-in. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MessageReceiveTest {
    @Rule
    public AppHost host = new AppHost();

    /** On the message tab: the session of 李四 shows the text and one unread, with a notification and the badge. */
    @Test
    public void messageReachesSessionListNotificationAndBadge() throws Exception {
        ImClient lisi = Steps.colleague("lisi");
        Steps.login(host);
        host.waitForText("消息");
        lisi.sendText(ImServer.imId("zhangsan"), "下午三点开会");
        host.waitUntil("the message stored", () -> MessageDao.getSessionMessagesPage("lisi", 0, 10).size() == 1);
        // the to-do rows stay on top: the user scrolls down to the chats
        final ListView list = host.top().findViewById(R.id.list_msg);
        host.waitUntil("the session of 李四", () -> {
            list.setSelection(list.getCount() - 1);
            return host.texts().contains("下午三点开会");
        });
        List<ImMessage> stored = MessageDao.getSessionMessagesPage("lisi", 0, 10);
        assertEquals(MessageStatus.RECEIVEUNREAD.getCode(), stored.get(0).getMsgStatus());
        // the notification names the sender and the text
        NotificationManager nm = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("李四", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertTrue(String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)).contains("下午三点开会"));
        // the launcher badge counts the unread message
        int badge = -1;
        for (Intent i : shadowOf(host.app()).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) {
                badge = i.getIntExtra("badge_count", -1);
            }
        }
        assertEquals(1, badge);
    }

    /** A message from 赵六, whom the phone has not cached (not among the user's contacts), is notified with his name. */
    @Test
    public void notificationNamesUncachedSender() throws Exception {
        ImClient zhaoliu = Steps.colleague("zhaoliu");
        Steps.login(host);
        zhaoliu.sendText(ImServer.imId("zhangsan"), "周五前交测试报告");
        NotificationManager nm = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        host.waitUntil("the notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("赵六", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("周五前交测试报告", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    /** B9: a tap on the notification of a new message goes through ACT_NotifyIntent into the chat. */
    @Test
    public void notificationOpensTheChat() throws Exception {
        ImClient lisi = Steps.colleague("lisi");
        Steps.login(host);
        lisi.sendText(ImServer.imId("zhangsan"), "方案已更新");
        NotificationManager nm = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        host.waitUntil("the notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
        shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
        host.pump();
        host.waitFor(ACT_ChatSingle.class);
        host.waitForText("方案已更新");
        host.waitForText("李四");
    }

    /** With the chat of 李四 open, the message shows there at once and is stored as read. */
    @Test
    public void messageShowsInOpenChat() throws Exception {
        ImClient lisi = Steps.colleague("lisi");
        ActivityNavigator.openSingleChat(Steps.login(host), "lisi", 0);
        host.waitFor(ACT_ChatSingle.class);
        host.waitForText("李四");
        lisi.sendText(ImServer.imId("zhangsan"), "在吗？");
        host.waitForText("在吗？");
        List<ImMessage> stored = MessageDao.getSessionMessagesPage("lisi", 0, 10);
        assertEquals(1, stored.size());
        assertNotEquals(MessageStatus.RECEIVEUNREAD.getCode(), stored.get(0).getMsgStatus());
    }
}
