package com.evdalix.ekinglink.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_ChatSingle;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evdalix.ekinglink.picker.ACT_ContactsPicker;
import com.evdalix.ekinglink.picker.PickerIntents;
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.im.dao.MessageDao;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;
import java.util.Map;

import standin.im.ImClient;

/** B6: forward, collect and multi-select of the message menu. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatForwardCollectTest {
    @Rule
    public AppHost host = new AppHost();

    private ACT_ChatSingle chatWithLisiSaying(String... texts) {
        ActivityNavigator.openSingleChat(Steps.login(host), "lisi", 0);
        ACT_ChatSingle chat = host.waitFor(ACT_ChatSingle.class);
        for (String t : texts) {
            host.type(R.id.edit_chat_content, t);
            host.tap(R.id.text_send);
            host.waitForText(t);
        }
        host.waitUntil("sent", () -> MessageDao.getSessionMessagesPage("lisi", 0, 10).size() == texts.length);
        return chat;
    }

    private static JSONArray waitForMessages(AppHost host, ImClient who, int n) {
        final JSONArray all = new JSONArray();
        host.waitUntil(who.getAccount() + " got " + n, () -> {
            try {
                JSONArray got = who.poll();
                for (int i = 0; i < got.length(); i++) {
                    all.put(got.get(i));
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return all.length() >= n;
        });
        return all;
    }

    /** Forward: the message goes to the colleague picked in the contact picker. */
    @Test
    public void forwardToPickedColleague() throws Exception {
        ImClient wangwu = Steps.colleague("wangwu");
        ACT_ChatSingle chat = chatWithLisiSaying("需求文档在共享盘");
        Steps.longPressText(host, "需求文档在共享盘");
        Steps.tapDialogItem(host, chat.getString(R.string.common_forward));
        ACT_ContactsPicker picker = host.waitFor(ACT_ContactsPicker.class);
        picker.toggleSelection(new PickerIntents.StringPickerItem("wangwu"));
        host.pump();
        host.tap(R.id.button_confirm);
        host.waitFor(ACT_ChatSingle.class);
        JSONArray got = waitForMessages(host, wangwu, 1);
        assertEquals("需求文档在共享盘",
                got.getJSONObject(0).getJSONObject("message").getJSONObject("body").getString("message"));
        host.waitForText(chat.getString(R.string.repeat_success));
    }

    /** Collect: the message goes to the user's favourites on the server. */
    @Test
    public void collectReachesFavourites() throws Exception {
        ACT_ChatSingle chat = chatWithLisiSaying("合同模板v3");
        Steps.longPressText(host, "合同模板v3");
        Steps.tapDialogItem(host, chat.getString(R.string.common_collect));
        host.waitForText(chat.getString(R.string.common_collect_sus));
        List<Map<String, Object>> saved = host.server().getStore().list("collections");
        assertEquals(1, saved.size());
        assertEquals("zhangsan", saved.get(0).get("Account"));
        assertTrue(saved.toString(), String.valueOf(saved.get(0).get("Content")).contains("合同模板v3"));
    }

    /** Multi-select ("more"): two messages picked together are deleted together. */
    @Test
    public void multiSelectDeletesBoth() throws Exception {
        ACT_ChatSingle chat = chatWithLisiSaying("第一条", "第二条", "第三条");
        Steps.longPressText(host, "第一条");
        Steps.tapDialogItem(host, chat.getString(R.string.common_more));
        Steps.tapText(host, "第二条");
        host.tap(R.id.image_chat_bottom_delete);
        host.waitForText(chat.getString(R.string.delete_success));
        host.waitUntil("both gone", () -> !host.texts().contains("第一条") && !host.texts().contains("第二条"));
        assertTrue(host.texts().contains("第三条"));
        assertEquals(1, MessageDao.getSessionMessagesPage("lisi", 0, 10).size());
        assertFalse(chat.findViewById(R.id.layout_option_panel).isShown());
    }
}
