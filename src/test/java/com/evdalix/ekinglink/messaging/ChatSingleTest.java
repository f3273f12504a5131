package com.evdalix.ekinglink.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Selection;
import android.widget.EditText;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_ChatSingle;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evdalix.ekinglink.picker.ACT_ContactsPicker;
import com.evdalix.ekinglink.picker.PickerIntents;
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.evtavia.javabean.ImMessage;
import com.im.cache.MessageStatus;
import com.im.dao.MessageDao;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

import standin.im.ImClient;
import standin.im.ImServer;

/** B2: one-to-one chat. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatSingleTest {
    @Rule
    public AppHost host = new AppHost();

    /** A text typed in the chat with 李四 is stored as sent, shown, and reaches 李四's client. */
    @Test
    public void sendTextReachesColleague() throws Exception {
        ImClient lisi = Steps.colleague("lisi");
        ActivityNavigator.openSingleChat(Steps.login(host), "lisi", 0);
        host.waitFor(ACT_ChatSingle.class);
        host.waitForText("李四");
        host.type(R.id.edit_chat_content, "你好，李四");
        host.tap(R.id.text_send);
        host.waitForText("你好，李四");
        host.waitUntil("the message sent", () -> {
            List<ImMessage> stored = MessageDao.getSessionMessagesPage("lisi", 0, 10);
            return stored.size() == 1 && stored.get(0).getMsgStatus() == MessageStatus.SENDSUCCESS.getCode();
        });
        JSONArray events = lisi.poll();
        assertEquals(1, events.length());
        JSONObject msg = events.getJSONObject(0).getJSONObject("message");
        assertEquals("_zhangsan", msg.getString("from"));
        assertEquals("你好，李四", msg.getJSONObject("body").getString("message"));
    }

    /** Menu "名片": the card of 王五 picked in the contacts picker reaches 李四. */
    @Test
    public void cardReachesColleague() throws Exception {
        ImClient lisi = Steps.colleague("lisi");
        ActivityNavigator.openSingleChat(Steps.login(host), "lisi", 0);
        ACT_ChatSingle chat = host.waitFor(ACT_ChatSingle.class);
        host.tap(R.id.image_chat_function);
        Steps.tapText(host, chat.getString(R.string.chat_menu_card));
        ACT_ContactsPicker picker = host.waitFor(ACT_ContactsPicker.class);
        picker.toggleSelection(new PickerIntents.StringPickerItem("wangwu"));
        host.pump();
        host.tap(R.id.button_confirm);
        host.waitFor(ACT_ChatSingle.class);
        host.waitForText(chat.getString(R.string.msg_sharecard_success));
        JSONObject got = Steps.received(host, lisi, "李四 got the card");
        JSONObject msg = got.getJSONObject("message");
        assertEquals(chat.getString(R.string.app_usercard), msg.getJSONObject("body").getString("message"));
        assertTrue(msg.getString("userData"), msg.getString("userData").contains("wangwu"));
    }

    /** A long press on 李四's picture puts his name in place of text selected right to left, the caret after it. */
    @Test
    public void mentionReplacesBackwardSelection() throws Exception {
        ImClient lisi = Steps.colleague("lisi");
        ActivityNavigator.openSingleChat(Steps.login(host), "lisi", 0);
        ACT_ChatSingle chat = host.waitFor(ACT_ChatSingle.class);
        lisi.sendText(ImServer.imId("zhangsan"), "在吗");
        host.waitForText("在吗");
        host.type(R.id.edit_chat_content, "明天见");
        EditText input = chat.findViewById(R.id.edit_chat_content);
        // the finger drags the selection from the end back to the start
        Selection.setSelection(input.getText(), 3, 0);
        chat.findViewById(R.id.list_chat).findViewById(R.id.image_icon_userhead).performLongClick();
        host.pump();
        String text = input.getText().toString();
        assertTrue(text, text.endsWith(" ") && !text.contains("明天见"));
        assertEquals(text.length(), input.getSelectionStart());
    }

    /** An empty message is not sent: the chat says so. */
    @Test
    public void emptyTextIsRefused() throws Exception {
        ActivityNavigator.openSingleChat(Steps.login(host), "lisi", 0);
        ACT_ChatSingle chat = host.waitFor(ACT_ChatSingle.class);
        host.type(R.id.edit_chat_content, "   ");
        host.tap(R.id.text_send);
        host.waitForText(chat.getString(R.string.chat_message_noempty));
        assertTrue(MessageDao.getSessionMessagesPage("lisi", 0, 10).isEmpty());
    }
}
