package com.evdalix.ekinglink.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_GroupList;
import com.evdalix.ekinglink.activity.ACT_GroupManage;
import com.evdalix.ekinglink.activity.ACT_GroupQRCode;
import com.evdalix.ekinglink.activity.ACT_GroupMembers;
import com.evdalix.ekinglink.activity.ACT_GroupMembers4Manager;
import com.evdalix.ekinglink.activity.ACT_GroupMembersPicker;
import com.evdalix.ekinglink.activity.ACT_GroupMembersPicker4Manager;
import com.dtr.zbar.scan.CaptureActivity;
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.evdalix.ekinglink.activity.ACT_Main;
import com.evdalix.ekinglink.activity.ACT_NotifyMsg;
import com.evdalix.ekinglink.activity.ACT_Work_SearchUser;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evtavia.javabean.ChatGroup;
import com.im.dao.GroupMemberRepository;
import com.im.dao.GroupRepository;

import android.widget.EditText;

import com.evdalix.ekinglink.activity.ACT_ChatGroup;
import com.evdalix.ekinglink.activity.ACT_ChatGroupCreate;
import com.evdalix.ekinglink.lightapp.CordovaPage;
import com.evdalix.ekinglink.activity.ACT_WebApp;
import com.evdalix.ekinglink.lightapp.download.DownloadManagerHolder;
import com.evdalix.ekinglink.lightapp.download.DownloadState;
import com.evdalix.ekinglink.lightapp.download.DownloadTask2;
import com.evdalix.ekinglink.picker.ACT_ContactsPicker;
import com.evdalix.ekinglink.picker.PickerIntents;
import com.evdalix.ekinglink.activity.ACT_GroupChatDetail;
import com.evdalix.ekinglink.activity.ACT_GroupChatEdit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.im.ImClient;
import standin.im.ImServer;

/** Area C: groups. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GroupsTest {
    @Rule
    public AppHost host = new AppHost();

    private ACT_Main login() {
        return host.signIn("zhangsan", "Passw0rd!");
    }

    /** A colleague signed in on the IM stand-in with his own client. */
    private static ImClient colleague(String account) throws Exception {
        ImClient c = new ImClient("http://127.0.0.1:" + AppHost.PORT + "/im", ImServer.imId(account));
        c.login();
        return c;
    }

    /** C6: when the IM connection comes up, the user's groups and their members come from the server into im_group. */
    @Test
    public void syncOnConnect() {
        login();
        host.waitUntil("groups synced", () -> GroupRepository.getNormalGroups() != null
                && GroupRepository.getNormalGroups().size() == 2);
        host.waitUntil("members synced", () -> GroupMemberRepository.getMembers("g1001") != null
                && GroupMemberRepository.getMembers("g1001").size() == 3);
        ChatGroup g = GroupRepository.getGroup("g1001");
        assertEquals("移动开发项目组", g.getName());
        assertEquals(3, g.getCount());
    }

    /** Signs in, waits for the group sync, and opens the group's detail from its chat, as from the group list. */
    private ACT_GroupChatDetail openDetail(String groupRow) {
        login();
        host.waitUntil("members synced", () -> GroupMemberRepository.getMembers("g1001") != null
                && GroupMemberRepository.getMembers("g1001").size() == 3
                && GroupMemberRepository.getMembers("g1002") != null);
        ViewPager pager = host.top().findViewById(R.id.main_viewpager);
        pager.setCurrentItem(1);
        host.pump();
        host.tap(R.id.layout_contact_group);
        host.waitFor(ACT_GroupList.class);
        host.waitForText(groupRow);
        host.tapText(groupRow);
        host.waitFor(ACT_ChatGroup.class);
        host.tap(R.id.layout_title_right);
        return host.waitFor(ACT_GroupChatDetail.class);
    }

    private static JSONObject serverGroup(ImClient member, String groupId) throws Exception {
        return member.call("/group/detail", new JSONObject().put("groupId", groupId)).getJSONObject("group");
    }

    private static List<String> notices(ImClient c) throws Exception {
        List<String> out = new ArrayList<>();
        JSONArray events = c.poll();
        for (int i = 0; i < events.length(); i++) {
            JSONObject e = events.getJSONObject(i);
            if ("notice".equals(e.optString("kind"))) {
                out.add(e.getString("type") + " " + e.optString("groupName"));
            }
        }
        return out;
    }

    /** C3: the owner renames the group and edits its notice; the server has both, and a member hears of it. */
    @Test
    public void ownerRenamesAndEditsNotice() throws Exception {
        ImClient lisi = colleague("lisi");
        openDetail("移动开发项目组 (3)");
        host.waitForText("项目沟通");
        host.waitForText("解散群组");
        host.tap(R.id.row_group_chat_detail_name);
        ((EditText) host.dialog().findViewById(R.id.edit_view_dialog_input)).setText("移动组");
        host.dialog().findViewById(R.id.btn_common_dialog_left).performClick();
        host.waitForText(host.string(R.string.group_chat_modify_success));
        host.tap(R.id.row_group_chat_detail_note);
        host.waitFor(ACT_GroupChatEdit.class);
        host.type(R.id.edit_group_detail, "周五发版");
        host.tap(R.id.layout_title_right);
        host.waitFor(ACT_GroupChatDetail.class);
        host.waitForText("周五发版");
        host.waitUntil("notice saved", () -> "周五发版".equals(GroupRepository.getGroup("g1001").getDeclare()));
        JSONObject g = serverGroup(lisi, "g1001");
        assertEquals("移动组", g.getString("name"));
        assertEquals("周五发版", g.getString("declare"));
        assertEquals("[MODIFY_GROUP 移动组, MODIFY_GROUP 移动组]", notices(lisi).toString());
    }

    /** C3: the owner dissolves the group: it is gone here and on the server, and a member hears of it. */
    @Test
    public void ownerDissolves() throws Exception {
        ImClient lisi = colleague("lisi");
        openDetail("移动开发项目组 (3)");
        host.waitForText("解散群组");
        host.tap(R.id.text_group_chat_detail_quite);
        host.waitUntil("dissolved", () -> ShadowToast.showedToast(host.string(R.string.group_chat_delete_success)));
        assertNull(GroupRepository.getGroup("g1001"));
        assertEquals("[DISMISS 移动开发项目组]", notices(lisi).toString());
    }

    /** C3: a member quits; the owner hears of it. */
    @Test
    public void memberQuits() throws Exception {
        ImClient sunqi = colleague("sunqi");
        openDetail("保密讨论组 (2)");
        host.waitForText("退出群组");
        host.tap(R.id.text_group_chat_detail_quite);
        host.waitUntil("quit", () -> ShadowToast.showedToast(host.string(R.string.group_chat_quit_success)));
        assertNull(GroupRepository.getGroup("g1002"));
        assertEquals("[QUIT 保密讨论组]", notices(sunqi).toString());
    }

    /** C3: the owner (a colleague) dissolves a group the user is in: the user sees it as a group notice. */
    @Test
    public void colleagueDissolvesShowsNotice() throws Exception {
        ImClient sunqi = colleague("sunqi");
        login();
        host.waitUntil("groups synced", () -> GroupRepository.getGroup("g1002") != null);
        assertEquals(200, sunqi.call("/group/dismiss", new JSONObject().put("groupId", "g1002")).getInt("code"));
        host.waitUntil("group gone", () -> GroupRepository.getGroup("g1002") == null);
        ListView sessions = host.top().findViewById(R.id.list_msg);
        host.waitUntil("the notice in the message list", () -> Rows.find(sessions, "群组保密讨论组已被解散") >= 0);
        Rows.tap(sessions, host.string(R.string.str_system_message_group_notice));
        host.waitFor(ACT_NotifyMsg.class);
        host.waitForText("保密讨论组");
    }

    private ListView memberList() {
        return host.waitFor(ACT_GroupMembers.class).findViewById(R.id.list_common_data);
    }

    private void longPress(ListView list, String text) {
        int i = Rows.find(list, text);
        if (i < 0) {
            throw new AssertionError("no row shows " + text);
        }
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        host.pump();
    }

    /** C4: the members with their roles; the owner removes a member and hands the group over. */
    @Test
    public void membersRolesRemoveTransfer() throws Exception {
        ImClient lisi = colleague("lisi");
        openDetail("移动开发项目组 (3)");
        host.tap(R.id.row_group_chat_detail_member);
        ListView list = memberList();
        host.waitUntil("members listed", () -> Rows.find(list, "王五") >= 0);
        host.waitForText("王五");
        host.waitForText("李四");
        // the owner and the managers head the list under their roles; the rest go under their initials (A-Z index)
        assertTrue(Rows.find(list, "群主") == Rows.find(list, "张三") && Rows.find(list, "管理员") == Rows.find(list, "李四"));
        assertEquals(Rows.find(list, "王五"), Rows.find(list, "W"));
        host.type(R.id.searchEditText, "王");
        host.waitUntil("filtered", () -> Rows.find(list, "李四") < 0 && Rows.find(list, "王五") >= 0);
        host.type(R.id.searchEditText, "");
        longPress(list, "王五");
        host.tapText(host.string(R.string.group_chat_member_delete));
        host.tapDialogButton(host.string(R.string.common_sure));
        host.waitUntil("removed", () -> ShadowToast.showedToast(host.string(R.string.group_chat_delete_member_success)));
        host.waitUntil("王五 off the list", () -> Rows.find(list, "王五") < 0);
        longPress(list, "李四");
        host.tapText(host.string(R.string.group_chat_transfer));
        host.tapDialogButton(host.string(R.string.common_sure));
        host.waitUntil("handed over", () -> ShadowToast.showedToast(host.string(R.string.group_transfer_success)));
        JSONObject g = serverGroup(lisi, "g1001");
        assertEquals("_lisi", g.getString("owner"));
        assertEquals(2, g.getInt("count"));
        assertEquals("[REMOVE_MEMBER 移动开发项目组, CHANGE_MEMBER_ROLE 移动开发项目组]", notices(lisi).toString());
        host.waitUntil("李四 shown as owner", () -> GroupRepository.getGroup("g1001").getEkOwner().equals("lisi"));
    }

    /** C4: the owner makes a member a manager in group management, then takes the role back. */
    @Test
    public void ownerSetsAndCancelsManager() throws Exception {
        ImClient wangwu = colleague("wangwu");
        openDetail("移动开发项目组 (3)");
        host.tap(R.id.row_group_chat_manage);
        host.waitFor(ACT_GroupManage.class);
        host.tap(R.id.row_group_chat_manage_set);
        ListView managers = host.waitFor(ACT_GroupMembers4Manager.class).findViewById(R.id.list_common_data);
        host.waitUntil("李四 among managers", () -> Rows.find(managers, "李四") >= 0);
        assertTrue(Rows.find(managers, "王五") < 0);
        host.tap(R.id.text_group_chat_add_manager);
        ListView members = host.waitFor(ACT_GroupMembersPicker4Manager.class).findViewById(R.id.list_common_data);
        host.waitUntil("members to pick", () -> Rows.find(members, "王五") >= 0);
        Rows.tap(members, "王五");
        host.pump();
        host.waitFor(ACT_GroupMembers4Manager.class);
        host.waitUntil("set", () -> ShadowToast.showedToast(host.string(R.string.group_setmanager_success)));
        host.waitUntil("王五 among managers", () -> Rows.find(managers, "王五") >= 0);
        assertEquals(2, role(wangwu, "g1001", "_wangwu"));
        Rows.tap(managers, "王五");
        host.pump();
        host.tapDialogButton(host.string(R.string.common_sure));
        host.waitUntil("taken back", () -> ShadowToast.showedToast(host.string(R.string.group_canclemanager_success)));
        host.waitUntil("王五 no manager", () -> Rows.find(managers, "王五") < 0);
        assertEquals(3, role(wangwu, "g1001", "_wangwu"));
    }

    private static int role(ImClient member, String groupId, String imId) throws Exception {
        JSONArray all = member.call("/group/members", new JSONObject().put("groupId", groupId)).getJSONArray("members");
        for (int i = 0; i < all.length(); i++) {
            if (imId.equals(all.getJSONObject(i).getString("voipAccount"))) {
                return all.getJSONObject(i).getInt("role");
            }
        }
        return 0;
    }

    /** C5: the group's QR card: the server registers the code for the group; the card is saved as a picture and forwarded. */
    @Test
    public void qrCardSavedAndForwarded() throws Exception {
        ImClient sunqi = colleague("sunqi");
        openDetail("移动开发项目组 (3)");
        host.tap(R.id.row_group_chat_detail_share);
        ACT_GroupQRCode card = host.waitFor(ACT_GroupQRCode.class);
        host.waitUntil("the code shown", () -> card.findViewById(R.id.image_title_right).isShown());
        host.waitForText("移动开发项目组");
        Map<String, Object> code = host.server().getStore().find("verifications", "VerificationId", "g1001");
        assertEquals("zhangsan", code.get("Account"));
        host.tap(R.id.image_title_right);
        host.tapText(host.string(R.string.qr_code_save_to_local));
        String dir = com.evdalix.ekinglink.util.ImageUtils.getImageSaveDir();
        host.waitForText(host.string(R.string.common_saveimage_success, dir));
        assertTrue(new java.io.File(dir, host.string(R.string.manager_group_qrcode_savename, "移动开发项目组") + ".png").length() > 0);
        host.tap(R.id.image_title_right);
        host.tapText(host.string(R.string.common_forward));
        host.waitFor(ACT_ContactsPicker.class).toggleSelection(new PickerIntents.StringPickerItem("sunqi"));
        host.pump();
        host.tap(R.id.button_confirm);
        host.waitFor(ACT_GroupQRCode.class);
        host.waitForText(host.string(R.string.repeat_success));
        final JSONObject[] got = new JSONObject[1];
        host.waitUntil("sunqi got the card", () -> {
            try {
                JSONArray events = sunqi.poll();
                for (int i = 0; i < events.length(); i++) {
                    if (events.getJSONObject(i).has("message")) {
                        got[0] = events.getJSONObject(i).getJSONObject("message");
                    }
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return got[0] != null;
        });
        assertEquals("IMAGE", got[0].getString("type"));
    }

    /** C7: a light app asks for a one-key group chat: a discussion with the given colleagues is made and its chat opens. */
    @Test
    public void oneKeyGroupFromLightApp() throws Exception {
        ImClient lisi = colleague("lisi");
        host.signIn("zhangsan", "Passw0rd!");
        String appId = "67499621-c98a-4477-b487-3bf4b8df46bc"; // the feedback light app of the data
        host.waitUntil("the light app fetched after sign-in", () -> {
            DownloadTask2 t = DownloadManagerHolder.getInstance().findDownloadTask(appId, appId + "1.0.0.zip");
            return t != null && t.getState() == DownloadState.FINISHED;
        });
        host.tapText("我的");
        host.waitForText("帮助与反馈");
        host.tapText("帮助与反馈");
        CordovaPage page = new CordovaPage(host.waitFor(ACT_WebApp.class));
        JSONObject ask = new JSONObject().put("title", "一键群聊").put("description", "临时沟通").put("type", "TYPE_TEXT")
                .put("accounts", new JSONArray().put(new JSONObject().put("account", "lisi"))
                        .put(new JSONObject().put("account", "wangwu")));
        page.exec("DoudouPlugin", "startDoudouGroupChat", ask);
        ACT_ChatGroup chat = host.waitFor(ACT_ChatGroup.class);
        host.waitForText("一键群聊");
        String gid = chat.getIntent().getStringExtra("extra_str_chat_group_id");
        JSONObject g = serverGroup(lisi, gid);
        assertTrue(g.getBoolean("isDiscuss"));
        assertEquals(3, g.getInt("count"));
        assertTrue(notices(lisi).contains("INVITE 一键群聊"));
    }

    /** C1 + C2: my groups, searched by name; a group made from picked colleagues is created on the IM server and its chat opens. */
    @Test
    public void createFromGroupList() throws Exception {
        ImClient wangwu = colleague("wangwu");
        login();
        host.waitUntil("groups synced", () -> GroupRepository.getNormalGroups() != null
                && GroupRepository.getNormalGroups().size() == 2);
        ViewPager pager = host.top().findViewById(R.id.main_viewpager);
        pager.setCurrentItem(1);
        host.pump();
        host.tap(R.id.layout_contact_group);
        ListView groups = host.waitFor(ACT_GroupList.class).findViewById(R.id.list_common_data);
        host.waitForText("保密讨论组 (2)");
        host.type(R.id.searchEditText, "项目");
        assertEquals(1, groups.getAdapter().getCount());
        host.waitForText("移动开发项目组 (3)");
        // a group dissolved while the list is searched leaves the shown results too
        host.type(R.id.searchEditText, "组");
        assertEquals(2, groups.getAdapter().getCount());
        assertEquals(200, colleague("sunqi").call("/group/dismiss", new JSONObject().put("groupId", "g1002")).getInt("code"));
        host.waitUntil("dissolved group off the results", () -> groups.getAdapter().getCount() == 1);
        host.type(R.id.searchEditText, "");
        // the create icon opens the contact picker; the colleague picked there goes to group creation
        host.tap(R.id.image_title_right);
        ACT_ContactsPicker picker = host.waitFor(ACT_ContactsPicker.class);
        host.waitForText(host.string(R.string.group_chat_create_choice));
        picker.toggleSelection(new PickerIntents.StringPickerItem("wangwu"));
        host.pump();
        host.tap(R.id.button_confirm);
        ACT_ChatGroupCreate create = host.waitFor(ACT_ChatGroupCreate.class);
        assertEquals("[wangwu]", create.getIntent().getStringArrayListExtra("EXTRA_ID_List").toString());
        host.tap(R.id.btn_group_create_complete);
        host.waitForText(host.string(R.string.group_chat_name_noempty));
        host.type(R.id.edit_group_name, "预算小组");
        host.tap(R.id.btn_group_create_complete);
        ACT_ChatGroup chat = host.waitFor(ACT_ChatGroup.class);
        host.waitForText("预算小组");
        String gid = chat.getIntent().getStringExtra("extra_str_chat_group_id");
        assertEquals("预算小组", serverGroup(wangwu, gid).getString("name"));
        assertEquals(3, role(wangwu, gid, "_wangwu"));
        assertEquals(2, serverGroup(wangwu, gid).getInt("count"));
        assertTrue(notices(wangwu).contains("INVITE 预算小组"));
    }

    /** C1: a group whose name holds double quotes is found by the main search when the quotes are typed. */
    @Test
    public void searchFindsGroupNameWithQuotes() throws Exception {
        colleague("lisi").call("/group/modify", new JSONObject().put("groupId", "g1001")
                .put("group", new JSONObject().put("name", "移动\"开发\"组")));
        login();
        host.waitUntil("renamed group synced", () -> GroupRepository.getGroup("g1001") != null
                && "移动\"开发\"组".equals(GroupRepository.getGroup("g1001").getName()));
        ViewPager pager = host.top().findViewById(R.id.main_viewpager);
        pager.setCurrentItem(1);
        host.pump();
        host.tap(R.id.layout_contact_search);
        ListView results = host.waitFor(ACT_Work_SearchUser.class).findViewById(R.id.listview_sreachuser);
        host.type(R.id.searchEditText, "\"开发\"");
        host.waitUntil("the group found", () -> Rows.find(results, "移动") >= 0);
    }

    /** C3: the owner turns the group's alerts off and its watermark on (IMGroupSet), and invites a colleague picked in the contact picker. */
    @Test
    public void detailSwitchesAndInvite() throws Exception {
        ImClient zhaoliu = colleague("zhaoliu");
        openDetail("移动开发项目组 (3)");
        host.waitForText("解散群组");
        assertTrue(GroupRepository.getGroup("g1001").isNotice());
        host.tap(R.id.switch_group_chat_detail_notice);
        host.waitUntil("alerts off", () -> !GroupRepository.getGroup("g1001").isNotice());
        host.tap(R.id.switch_group_chat_detail_secrecy);
        host.waitUntil("watermark on", () -> com.im.dao.GroupManager.isSecrecy("g1001"));
        assertEquals("true", host.server().getStore().find("groups", "groupId", "g1001").get("IsSecrecy"));
        host.tap(R.id.image_group_chat_add);
        ACT_ContactsPicker picker = host.waitFor(ACT_ContactsPicker.class);
        Rows.touch(picker.findViewById(R.id.searchEditText));
        host.pump();
        host.type(R.id.searchEditText, "赵六");
        host.tap(R.id.btn_search);
        ListView results = picker.findViewById(R.id.listview);
        host.waitUntil("赵六 found", () -> Rows.find(results, "示例集团/人力资源部") >= 0);
        Rows.tapInside(results, "示例集团/人力资源部");
        host.waitForText("4人");
        host.tap(R.id.button_confirm);
        host.waitFor(ACT_GroupChatDetail.class);
        host.waitUntil("invited", () -> ShadowToast.showedToast(host.string(R.string.group_chat_invite_success_noack)));
        assertEquals(4, serverGroup(zhaoliu, "g1001").getInt("count"));
        assertTrue(notices(zhaoliu).contains("INVITE 移动开发项目组"));
    }

    /** C3: a colleague's group code scanned on the main screen opens the group's detail; the user joins and its chat opens. */
    @Test
    public void joinFromQrCode() throws Exception {
        ImClient lisi = colleague("lisi");
        String gid = lisi.call("/group/create", new JSONObject().put("group", new JSONObject().put("name", "需求评审组")
                .put("permission", 0).put("isDiscuss", false))).getJSONObject("group").getString("groupId");
        host.allow("android.permission.CAMERA");
        login();
        host.waitUntil("connected and synced", () -> GroupRepository.getGroup("g1001") != null);
        CaptureActivity.setScannedCode("http://app1.company-a.example/group?ddtype=group&groupId=" + gid + "&userAccount=lisi");
        host.tap(R.id.iv_toolbar_right);
        host.tapText("扫一扫");
        host.waitFor(ACT_GroupChatDetail.class);
        host.waitForText("需求评审组");
        host.tapText(host.string(R.string.group_chat_detail_insert));
        host.waitFor(ACT_ChatGroup.class);
        host.waitForText("需求评审组");
        assertEquals(2, serverGroup(lisi, gid).getInt("count"));
        assertTrue(notices(lisi).contains("JOIN 需求评审组"));
    }

    /** C5: a colleague's group card, scanned as the app makes it, is looked up by its code id and opens the group's detail. */
    @Test
    public void joinFromGroupCard() throws Exception {
        ImClient lisi = colleague("lisi");
        String gid = lisi.call("/group/create", new JSONObject().put("group", new JSONObject().put("name", "需求评审组")
                .put("permission", 0).put("isDiscuss", false))).getJSONObject("group").getString("groupId");
        host.allow("android.permission.CAMERA");
        login();
        final String[] card = new String[1];
        ACT_GroupQRCode.requestQRCodeUrl(host.top(), "lisi", gid, new ACT_GroupQRCode.QRCodeCallback() {
            @Override
            public void onSuccess(String qrcodeUrl) {
                card[0] = qrcodeUrl;
            }

            @Override
            public void onFailure() {
            }
        });
        host.waitUntil("the card's code", () -> card[0] != null);
        CaptureActivity.setScannedCode(card[0]);
        host.tap(R.id.iv_toolbar_right);
        host.tapText("扫一扫");
        ACT_GroupChatDetail detail = host.waitFor(ACT_GroupChatDetail.class);
        host.waitForText("需求评审组");
        assertEquals(gid, detail.getIntent().getStringExtra("extra_str_group_id"));
    }

    /** C2: in a secrecy group's chat the user's watermark lies over the messages, faint: they show through it. */
    @Test
    public void secrecyWatermarkLetsMessagesShow() throws Exception {
        ImClient sunqi = colleague("sunqi");
        ACT_Main main = login();
        host.waitUntil("secrecy known", () -> com.im.dao.GroupManager.isSecrecy("g1002"));
        sunqi.sendText("g1002", "只在群里说");
        ActivityNavigator.openGroupChat(main, "g1002", 0);
        ACT_ChatGroup chat = host.waitFor(ACT_ChatGroup.class);
        host.waitForText("只在群里说");
        android.widget.ImageView mark = chat.findViewById(R.id.iv_watermark);
        host.waitUntil("the watermark over the chat", () -> mark.isShown() && mark.getBackground() instanceof android.graphics.drawable.BitmapDrawable);
        android.graphics.Bitmap tile = ((android.graphics.drawable.BitmapDrawable) mark.getBackground()).getBitmap();
        int faint = 0, covering = 0;
        for (int y = 0; y < tile.getHeight(); y++) {
            for (int x = 0; x < tile.getWidth(); x++) {
                int alpha = android.graphics.Color.alpha(tile.getPixel(x, y));
                if (alpha > 0x80) covering++;
                else if (alpha > 0) faint++;
            }
        }
        assertEquals(0, covering);
        assertTrue(faint > 0);
    }

    /** B3: typing @ in a group chat opens the member picker; the picked member goes into the text and the message carries the mention. */
    @Test
    public void mentionFromMemberPicker() throws Exception {
        ImClient lisi = colleague("lisi");
        ACT_Main main = login();
        host.waitUntil("members synced", () -> GroupMemberRepository.getMembers("g1001") != null
                && GroupMemberRepository.getMembers("g1001").size() == 3);
        ActivityNavigator.openGroupChat(main, "g1001", 0);
        ACT_ChatGroup chat = host.waitFor(ACT_ChatGroup.class);
        EditText input = chat.findViewById(R.id.edit_chat_content);
        input.setText("@");
        input.setSelection(1);
        host.pump();
        ListView members = host.waitFor(ACT_GroupMembersPicker.class).findViewById(R.id.list_common_data);
        host.waitUntil("members to pick", () -> Rows.find(members, "李四") >= 0);
        Rows.tap(members, "李四");
        host.pump();
        host.waitFor(ACT_ChatGroup.class);
        assertEquals("@李四 ", input.getText().toString());
        input.append("请看一下");
        host.tap(R.id.text_send);
        final JSONObject[] got = new JSONObject[1];
        host.waitUntil("lisi got it", () -> {
            try {
                JSONArray events = lisi.poll();
                for (int i = 0; i < events.length(); i++) {
                    if (events.getJSONObject(i).has("message")) {
                        got[0] = events.getJSONObject(i).getJSONObject("message");
                    }
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return got[0] != null;
        });
        JSONObject body = got[0].getJSONObject("body");
        assertEquals("@李四 请看一下", body.getString("message"));
        assertEquals("[\"_lisi\"]", body.getJSONArray("atMembers").toString());
    }
}
