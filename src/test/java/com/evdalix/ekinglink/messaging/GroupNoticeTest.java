package com.evdalix.ekinglink.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_NotifyMsg;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.im.dao.GroupRepository;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

import standin.im.ImClient;
import standin.im.ImServer;

/** B10: group notices (ACT_NotifyMsg): an invitation or a join request answered from the notice list. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GroupNoticeTest {
    @Rule
    public AppHost host = new AppHost();

    /** 李四 invites the user into his group; the user accepts in the group notices; the group has him and 李四 hears it. */
    @Test
    public void invitationAccepted() throws Exception {
        ImClient lisi = Steps.colleague("lisi");
        String gid = lisi.call("/group/create", new JSONObject().put("group", new JSONObject().put("name", "周末羽毛球")
                .put("permission", 1).put("isDiscuss", false))).getJSONObject("group").getString("groupId");
        Steps.login(host);
        lisi.call("/group/invite", new JSONObject().put("groupId", gid).put("reason", "一起打球")
                .put("members", new JSONArray().put(ImServer.imId("zhangsan"))).put("mode", "NEED_CONFIRM"));

        ListView sessions = host.top().findViewById(R.id.list_msg);
        String title = host.string(R.string.str_system_message_group_notice);
        host.waitUntil("the group notice", () -> Steps.findRow(sessions, title) >= 0);
        Steps.tapRow(host, sessions, title);
        ACT_NotifyMsg notices = host.waitFor(ACT_NotifyMsg.class);
        ListView list = notices.findViewById(R.id.list_notify);
        host.waitUntil("the invitation", () -> Steps.findRow(list, "周末羽毛球") >= 0);
        View ok = Steps.showRow(host, list, "周末羽毛球").findViewById(R.id.btn_ok);
        assertEquals(View.VISIBLE, ok.getVisibility());
        ok.performClick();
        host.pump();

        host.waitUntil("the group joined", () -> GroupRepository.getGroup(gid) != null);
        JSONArray members = lisi.call("/group/members", new JSONObject().put("groupId", gid)).getJSONArray("members");
        List<String> accounts = new ArrayList<>();
        for (int i = 0; i < members.length(); i++) {
            accounts.add(members.getJSONObject(i).getString("voipAccount"));
        }
        assertTrue(accounts.toString(), accounts.contains(ImServer.imId("zhangsan")));
        JSONArray heard = lisi.poll();
        List<String> types = new ArrayList<>();
        for (int i = 0; i < heard.length(); i++) {
            JSONObject e = heard.getJSONObject(i);
            if ("notice".equals(e.optString("kind"))) {
                types.add(e.getString("type") + " " + e.optInt("confirm"));
            }
        }
        assertTrue(types.toString(), types.contains("REPLY_INVITE 2"));
    }

    /** 赵六 asks to join a group the user owns; the user refuses in the group notices; 赵六 hears it and stays out. */
    @Test
    public void joinRequestRefused() throws Exception {
        ImClient lisi = answerJoinRequest(R.id.btn_refuse, "REPLY_JOIN 1");
        JSONArray members = lisi.call("/group/members", new JSONObject().put("groupId", "g1001")).getJSONArray("members");
        assertEquals(3, members.length());
    }

    /** The user accepts 赵六's request instead: the server has 赵六 in the group and the row's buttons are gone. */
    @Test
    public void joinRequestAccepted() throws Exception {
        ImClient lisi = answerJoinRequest(R.id.btn_ok, "REPLY_JOIN 2");
        JSONArray members = lisi.call("/group/members", new JSONObject().put("groupId", "g1001")).getJSONArray("members");
        assertTrue(members.toString(), members.toString().contains(ImServer.imId("zhaoliu")));
        ListView list = host.top().findViewById(R.id.list_notify);
        assertEquals(View.INVISIBLE, Steps.showRow(host, list, "移动开发项目组").findViewById(R.id.btn_ok).getVisibility());
    }

    /**
     * 赵六 asks to join 移动开发项目组 (owned by the user, joining needs a manager's consent); the user answers with
     * this button in the group notices until 赵六 hears the reply. Returns 李四's client (a member) to look at the group.
     */
    private ImClient answerJoinRequest(int button, String reply) throws Exception {
        ImClient lisi = Steps.colleague("lisi");
        ImClient zhaoliu = Steps.colleague("zhaoliu");
        lisi.call("/group/modify", new JSONObject().put("groupId", "g1001").put("group", new JSONObject().put("permission", 1)));
        Steps.login(host);
        host.waitUntil("the groups synced", () -> GroupRepository.getGroup("g1001") != null);
        zhaoliu.call("/group/join", new JSONObject().put("groupId", "g1001").put("declared", "申请加入"));

        ListView sessions = host.top().findViewById(R.id.list_msg);
        String title = host.string(R.string.str_system_message_group_notice);
        host.waitUntil("the group notice", () -> Steps.findRow(sessions, title) >= 0);
        Steps.tapRow(host, sessions, title);
        ACT_NotifyMsg notices = host.waitFor(ACT_NotifyMsg.class);
        ListView list = notices.findViewById(R.id.list_notify);
        host.waitUntil("the request", () -> Steps.findRow(list, "移动开发项目组") >= 0);
        // the row's first line names the group; the request itself reads without it
        TextView request = Steps.showRow(host, list, "移动开发项目组").findViewById(R.id.fragment_content);
        host.waitUntil("赵六's request", () -> "赵六申请加入群组".equals(request.getText().toString()));
        View answer = Steps.showRow(host, list, "移动开发项目组").findViewById(button);
        assertEquals(View.VISIBLE, answer.getVisibility());
        answer.performClick();
        host.pump();

        final List<String> heard = new ArrayList<>();
        host.waitUntil("赵六 hears the answer", () -> {
            try {
                JSONArray got = zhaoliu.poll();
                for (int i = 0; i < got.length(); i++) {
                    JSONObject e = got.getJSONObject(i);
                    heard.add(e.optString("type") + " " + e.optInt("confirm"));
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return heard.contains(reply);
        });
        return lisi;
    }
}
