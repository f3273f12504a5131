package com.evdalix.ekinglink.messaging;

import static org.junit.Assert.assertEquals;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_ChatGroup;
import com.evdalix.ekinglink.activity.ACT_Main;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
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
            final JSONArray[] got = new JSONArray[1];
            host.waitUntil(member.getAccount() + " got it", () -> {
                try {
                    got[0] = member.poll();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                return got[0].length() > 0;
            });
            JSONObject msg = got[0].getJSONObject(0).getJSONObject("message");
            assertEquals("g1001", msg.getString("to"));
            assertEquals("今晚发版", msg.getJSONObject("body").getString("message"));
        }
    }
}
