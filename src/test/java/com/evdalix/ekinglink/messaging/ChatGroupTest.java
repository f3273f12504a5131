package com.evdalix.ekinglink.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_ChatGroup;
import com.evdalix.ekinglink.activity.ACT_GroupMembersPicker;
import com.evdalix.ekinglink.activity.ACT_Main;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evdalix.ekinglink.picker.ACT_ContactsPicker;
import com.evdalix.ekinglink.picker.PickerIntents;
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.im.dao.GroupRepository;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.im.ImClient;
import standin.im.ImServer;

/** B3: group chat. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatGroupTest {
    @Rule
    public AppHost host = new AppHost();

    /** A text sent in the group 移动开发项目组 reaches its other members. */
    @Test
    public void sendTextReachesMembers() throws Exception {
        ImClient lisi = Steps.colleague("lisi");
        ImClient wangwu = Steps.colleague("wangwu");
        ACT_Main main = Steps.login(host);
        host.waitUntil("the groups synced", () -> GroupRepository.getGroup("g1001") != null);
        ActivityNavigator.openGroupChat(main, "g1001", 0);
        host.waitFor(ACT_ChatGroup.class);
        host.waitForText("移动开发项目组");
        host.type(R.id.edit_chat_content, "今晚发版");
        host.tap(R.id.text_send);
        host.waitForText("今晚发版");
        for (ImClient member : new ImClient[] {lisi, wangwu}) {
            JSONObject got = Steps.received(host, member, member.getAccount() + " got it");
            JSONObject msg = got.getJSONObject("message");
            assertEquals("g1001", msg.getString("to"));
            assertEquals("今晚发版", msg.getJSONObject("body").getString("message"));
        }
    }

    /** Menu "名片" in the group: the card of 赵六 picked in the contacts picker reaches 李四, a member. */
    @Test
    public void cardReachesMembers() throws Exception {
        ImClient lisi = Steps.colleague("lisi");
        ACT_Main main = Steps.login(host);
        host.waitUntil("the groups synced", () -> GroupRepository.getGroup("g1001") != null);
        ActivityNavigator.openGroupChat(main, "g1001", 0);
        ACT_ChatGroup chat = host.waitFor(ACT_ChatGroup.class);
        host.tap(R.id.image_chat_function);
        Steps.tapText(host, chat.getString(R.string.chat_menu_card));
        ACT_ContactsPicker picker = host.waitFor(ACT_ContactsPicker.class);
        picker.toggleSelection(new PickerIntents.StringPickerItem("zhaoliu"));
        host.pump();
        host.tap(R.id.button_confirm);
        host.waitFor(ACT_ChatGroup.class);
        JSONObject got = Steps.received(host, lisi, "李四 got the card");
        JSONObject msg = got.getJSONObject("message");
        assertEquals("g1001", msg.getString("to"));
        assertEquals(chat.getString(R.string.app_usercard), msg.getJSONObject("body").getString("message"));
        assertTrue(msg.getString("userData"), msg.getString("userData").contains("zhaoliu"));
    }

    /**
     * 张三 mentions 李四 in the group, then the user 王五: only the second marks the group's session "[有人@我]".
     * Then 王五 @s 李四 from the member picker, where 张三 is a local contact and 李四 (listed before 王五) is not:
     * the row named 李四 carries 李四's account.
     */
    @Test
    public void mentionMarksTheMentionedSession() throws Exception {
        ImClient zhangsan = Steps.colleague("zhangsan");
        ImClient lisi = Steps.colleague("lisi");
        ACT_Main main = host.signIn("wangwu", "Wangwu#2024");
        host.waitUntil("the groups synced", () -> GroupRepository.getGroup("g1001") != null);
        ListView sessions = main.findViewById(R.id.list_msg);
        String mark = host.string(R.string.msg_at_msg_label);
        mention(zhangsan, "@李四 接口文档更新了", "lisi");
        host.waitUntil("the group's session", () -> Steps.findRow(sessions, "@李四 接口文档更新了") >= 0);
        assertEquals(-1, Steps.findRow(sessions, mark));
        mention(zhangsan, "@王五 请评审", "wangwu");
        host.waitUntil("the mark", () -> Steps.findRow(sessions, mark + "张三:@王五 请评审") >= 0);
        ActivityNavigator.openGroupChat(main, "g1001", 0);
        EditText input = host.waitFor(ACT_ChatGroup.class).findViewById(R.id.edit_chat_content);
        input.setText("@");
        input.setSelection(1);
        ListView members = host.waitFor(ACT_GroupMembersPicker.class).findViewById(R.id.list_common_data);
        host.waitUntil("the members to pick", () -> Steps.findRow(members, "李四") >= 0);
        Steps.tapRow(host, members, "李四");
        host.waitFor(ACT_ChatGroup.class);
        lisi.poll();
        host.tap(R.id.text_send);
        JSONObject body = Steps.received(host, lisi, "李四 got the @").getJSONObject("message").getJSONObject("body");
        assertEquals("@李四", body.getString("message"));
        assertEquals("[\"" + ImServer.imId("lisi") + "\"]", String.valueOf(body.optJSONArray("atMembers")));
    }

    /** A group text from a colleague's client that mentions one account, as the app's SDK sends it. */
    private static void mention(ImClient from, String text, String account) throws Exception {
        from.send(new JSONObject().put("to", "g1001").put("type", "TXT").put("body", new JSONObject().put("kind", "text")
                .put("message", text).put("atMembers", new JSONArray().put(ImServer.imId(account)))));
    }
}
