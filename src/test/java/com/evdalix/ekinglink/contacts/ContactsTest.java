package com.evdalix.ekinglink.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dtr.zbar.scan.CaptureActivity;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_Main;
import com.evdalix.ekinglink.activity.ACT_GroupChatDetail;
import com.evdalix.ekinglink.activity.ACT_MyFriendsList;
import com.evdalix.ekinglink.activity.ACT_MyUserDetail;
import com.evdalix.ekinglink.activity.ACT_NotThisQRCode;
import com.evdalix.ekinglink.activity.ACT_QRScanLogin;
import com.evdalix.ekinglink.activity.ACT_SearchFriend;
import com.evdalix.ekinglink.activity.ACT_TongRenTree;
import com.evdalix.ekinglink.activity.ACT_UserDetail;
import com.evdalix.ekinglink.activity.ACT_UserPopupQRCode;
import com.evdalix.ekinglink.activity.ACT_Work_SearchUser;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evdalix.ekinglink.picker.ACT_ContactsPicker;
import com.evdalix.ekinglink.activity.ACT_ChatGroupCreate;
import com.evdalix.ekinglink.util.QrCodeUtil;
import com.im.dao.ContactManager;
import com.im.dao.LastChatContactDao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.Store;
import standin.im.ImClient;
import standin.im.ImServer;

/** Area D: contacts, colleagues, search, picker, cards and QR codes. Signed in as zhangsan (stubs/standin/data.json). */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContactsTest {
    @Rule
    public AppHost host = new AppHost();

    private ACT_Main login() {
        return host.signIn("zhangsan", "Passw0rd!");
    }

    private void openTab(int index) {
        ViewPager pager = host.waitFor(ACT_Main.class).findViewById(R.id.main_viewpager);
        pager.setCurrentItem(index);
        host.pump();
    }

    /** Scans a code with the scanner that the message tab's "+" menu opens (the camera reads text). */
    private void scan(String code) {
        openTab(0);
        shadowOf(host.app()).grantPermissions("android.permission.CAMERA");
        CaptureActivity.setScannedCode(code);
        host.tap(R.id.iv_toolbar_right);
        Ui.tapInPopup(R.id.tv_pop_scan);
        host.pump();
    }

    private static List<String> sent(AppHost host, String method, String param) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> m : host.server().getReceived(method)) {
            String v = null;
            for (Map.Entry<String, String> e : m.entrySet()) {
                if (e.getKey().equalsIgnoreCase(param)) {
                    v = e.getValue();
                }
            }
            out.add(v);
        }
        return out;
    }

    /** D6 + D3: my friends (A-Z list, count) -> a friend's profile from the server -> delete the contact. */
    @Test
    public void friendsListProfileDeleteContact() {
        login();
        host.waitUntil("friends synced", () -> ContactManager.getAllFriends().size() == 2);
        openTab(1);
        host.tap(R.id.layout_contact_friends);
        ACT_MyFriendsList friends = host.waitFor(ACT_MyFriendsList.class);
        host.waitForText("共2位联系人");
        host.waitForText("王五");
        ListView list = friends.findViewById(R.id.country_lvcountry);
        Ui.tapRow(list, "王五");
        host.waitFor(ACT_UserDetail.class);
        host.waitForText("13900000003");
        host.waitForText("删除好友");
        host.tap(R.id.tv_contact);
        host.waitForText("删除好友成功");
        host.waitForText("加为好友");
        assertEquals("1003", sent(host, "DelUserRelationshipNew", "employNo").get(0));
        assertEquals(1, Store.arr(host.server().getStore().user("zhangsan"), "Friends").size());
    }

    /** D6: a long-press on a friend in my friends list asks before removing; confirmed, the friend is deleted on the server. */
    @Test
    public void friendLongPressDeletes() {
        login();
        host.waitUntil("friends synced", () -> ContactManager.getAllFriends().size() == 2);
        openTab(1);
        host.tap(R.id.layout_contact_friends);
        ListView list = host.waitFor(ACT_MyFriendsList.class).findViewById(R.id.country_lvcountry);
        host.waitForText("王五");
        Ui.longPressRow(list, "王五");
        host.pump();
        host.waitForText(host.string(R.string.group_chat_delete_member_hnit));
        host.tapDialogButton(host.string(R.string.common_sure));
        host.waitForText("删除好友成功");
        assertEquals("1003", sent(host, "DelUserRelationshipNew", "employNo").get(0));
    }

    /** D8 + D3: global search -> colleague search with paging (10 a page) -> a profile -> add as contact. */
    @Test
    public void colleagueSearchPagesAndAddsContact() {
        Ui.addTesters(host, 12);
        login();
        openTab(1);
        host.tap(R.id.layout_contact_search);
        host.waitFor(ACT_Work_SearchUser.class);
        host.type(R.id.searchEditText, "测试员");
        host.tap(R.id.btn_search);
        ACT_SearchFriend search = host.waitFor(ACT_SearchFriend.class);
        ListView list = search.findViewById(R.id.me_list_searchfriend);
        host.waitUntil("first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        Ui.pullUp(search.findViewById(R.id.swipe_common_data), list);
        host.waitUntil("second page", () -> list.getAdapter().getCount() == 12);
        List<String> pages = sent(host, "GetUserListByInfo", "PageIndex");
        assertEquals("[0, 1]", pages.subList(pages.size() - 2, pages.size()).toString());
        Ui.tapRow(list, "测试员12");
        host.waitFor(ACT_UserDetail.class);
        host.waitForText("加为好友");
        host.tap(R.id.tv_contact);
        host.waitForText("添加好友成功");
        assertEquals("2012", sent(host, "AddUserRelationNew", "employNo").get(0));
        assertTrue(Store.arr(host.server().getStore().user("zhangsan"), "Friends").contains("tester12"));
    }

    /** D8: the colleagues' search (通讯录 → 同事): 搜索 lists what the word finds in place of the history, each colleague once, and nothing for a word that finds no one; a new search, or a tapped history row, pages again from its first page. */
    @Test
    public void colleagueSearchButtonLists() {
        login();
        openTab(1);
        host.tap(R.id.layout_contact_tongren);
        ACT_TongRenTree tree = host.waitFor(ACT_TongRenTree.class);
        Ui.touch(tree.findViewById(R.id.searchEditText));
        host.pump();
        ListView list = tree.findViewById(R.id.me_list_searchfriend);
        host.type(R.id.searchEditText, "赵");
        host.tap(R.id.btn_search);
        host.waitUntil("赵六 listed", () -> Ui.showsRow(list, "赵六"));
        host.type(R.id.searchEditText, "李四");
        host.waitUntil("李四 found as typed", () -> Ui.showsRow(list, "李四"));
        // his position changes meanwhile, so the button's answer shows when it is in
        host.server().getStore().user("lisi").put("PositionName", "架构师");
        host.tap(R.id.btn_search);
        host.waitUntil("the button's answer", () -> Ui.showsRow(list, "架构师"));
        assertEquals(1, list.getAdapter().getCount());
        // a word no one matches: the button's empty answer takes 李四 away and shows the no-data tip
        host.type(R.id.searchEditText, "qianba");
        host.tap(R.id.btn_search);
        host.waitUntil("李四 gone, no data shown", () -> !Ui.showsRow(list, "李四")
                && tree.findViewById(R.id.me_text_nodata_tip).isShown());
        assertEquals(0, list.getAdapter().getCount());
        // paging: 测 read to its second page, then 搜索 for tester; pulling up brings tester's second page
        Ui.addTesters(host, 12);
        host.type(R.id.searchEditText, "测");
        host.tap(R.id.btn_search);
        host.waitUntil("测's first page", () -> list.getAdapter().getCount() == 10);
        Ui.pullUp(tree.findViewById(R.id.swipe_common_data), list);
        host.waitUntil("测's second page", () -> list.getAdapter().getCount() == 12);
        host.type(R.id.searchEditText, "tester");
        host.tap(R.id.btn_search);
        host.waitUntil("tester's first page", () -> list.getAdapter().getCount() == 10);
        Ui.pullUp(tree.findViewById(R.id.swipe_common_data), list);
        host.waitUntil("tester's second page", () -> list.getAdapter().getCount() == 12);
        List<String> pages = sent(host, "GetUserListByInfo", "PageIndex");
        assertEquals("[0, 1]", pages.subList(pages.size() - 2, pages.size()).toString());
        // the search key keeps tester as a history row; with the field emptied, tapping the row fills the field and
        // lists page 0 (tester1's new position shows when it is in), and pulling up asks page 1
        EditText field = tree.findViewById(R.id.searchEditText);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.waitUntil("tester's first page by the search key", () -> list.getAdapter().getCount() == 10);
        host.type(R.id.searchEditText, "");
        host.waitUntil("the history shown", () -> Ui.showsRow(list, "清空历史搜索"));
        host.server().getStore().user("tester1").put("PositionName", "测试主管");
        Ui.tapRow(list, "tester");
        host.waitUntil("the history row's first page", () -> Ui.showsRow(list, "测试主管"));
        assertEquals("tester", field.getText().toString());
        assertEquals(10, list.getAdapter().getCount());
        Ui.pullUp(tree.findViewById(R.id.swipe_common_data), list);
        host.waitUntil("the history row's second page", () -> list.getAdapter().getCount() == 12);
        pages = sent(host, "GetUserListByInfo", "PageIndex");
        assertEquals("[0, 1]", pages.subList(pages.size() - 2, pages.size()).toString());
    }

    /** D5 + D10: a colleague's card QR (vCard) read back by the scanner opens the colleague's profile. */
    @Test
    public void cardQrReadBackOpensProfile() {
        login();
        com.evdalix.ekinglink.util.ActivityNavigator.openUserDetail(host.top(), "lisi", true);
        host.waitFor(ACT_UserDetail.class);
        host.waitForText("13800000002");
        host.tap(R.id.image_userinfo_qrcode);
        ACT_UserPopupQRCode card = host.waitFor(ACT_UserPopupQRCode.class);
        host.waitForText("李四");
        Bitmap qr = Ui.onWhite(((BitmapDrawable) ((ImageView) card.findViewById(R.id.image_qrcode)).getDrawable()).getBitmap());
        String text = QrCodeUtil.QrCodeDecoder.decode(QrCodeUtil.QrCodeDecoder.DecodeEngine.ZXING, qr);
        assertTrue(text, text.startsWith("BEGIN:VCARD") && text.contains("X-USERACCOUNT:lisi") && text.contains("13800000002"));
        card.finish();
        host.pump();
        host.top().finish();
        host.pump();
        int asked = host.server().getReceived("GetPersonalRelationshipInfo").size();
        scan(text);
        host.waitFor(ACT_UserDetail.class);
        host.waitForText("李四");
        List<String> others = sent(host, "GetPersonalRelationshipInfo", "OtherAccount");
        assertTrue(others.size() > asked);
        assertEquals("lisi", others.get(others.size() - 1));
    }

    /** D10: a MECARD with only an e-mail address is looked up by it (GetUserAccountByEmail) and opens that colleague's profile. */
    @Test
    public void scanMecardWithEmailOpensProfile() {
        login();
        scan("MECARD:N:李四;EMAIL:lisi@corp.example;;");
        host.waitFor(ACT_UserDetail.class);
        host.waitForText("13800000002");
        host.waitForText("李四");
    }

    /** D10: a login code asks for confirmation, then the server records the sign-in for this account. */
    @Test
    public void scanLoginCodeConfirms() {
        login();
        scan("http://app1.company-a.example/login?ddtype=QRCodeLogin&guid=qr-0001");
        host.waitFor(ACT_QRScanLogin.class);
        host.tap(R.id.btn_qr_scan_login);
        host.waitForText("扫码登录成功");
        Map<String, Object> q = host.server().getStore().find("qrLogins", "Guid", "qr-0001");
        assertEquals("2", Store.s(q, "Status"));
        assertEquals("zhangsan", Store.s(q, "Account"));
    }

    /** D10: any other text opens the "not our code" screen showing the text. */
    @Test
    public void scanOtherTextShowsIt() {
        login();
        scan("just some text");
        host.waitFor(ACT_NotThisQRCode.class);
        host.waitForText("扫描结果");
        host.waitForText("just some text");
    }

    /** D1: a colleague's message puts him in the contacts tab's recent contacts; a tap opens his profile, a long-press deletes him. */
    @Test
    public void recentContactOpensAndDeletes() throws Exception {
        ImClient lisi = new ImClient("http://127.0.0.1:" + AppHost.PORT + "/im", ImServer.imId("lisi"));
        lisi.login();
        login();
        openTab(1);
        ListView list = host.top().findViewById(R.id.list_contact);
        lisi.sendText(ImServer.imId("zhangsan"), "在吗");
        host.waitUntil("李四 among recent contacts", () -> Ui.showsRow(list, "李四"));
        Ui.tapRow(list, "李四");
        host.waitFor(ACT_UserDetail.class);
        host.waitForText("13800000002");
        host.top().finish();
        host.waitFor(ACT_Main.class);
        Ui.longPressRow(list, "李四");
        host.pump();
        Ui.tapDialogItem(host.dialog(), "删除");
        host.waitUntil("李四 gone", () -> !Ui.showsRow(list, "李四"));
        assertTrue(LastChatContactDao.loadContacts().isEmpty());
    }

    /** D9: the group-chat picker: search a colleague on the server, pick him, confirm; the picked list goes back to the caller. */
    @Test
    public void pickerHandsBackPickedColleague() {
        login();
        openTab(0);
        host.tap(R.id.iv_toolbar_right);
        Ui.tapInPopup(R.id.tv_pop_create);
        ACT_ContactsPicker picker = host.waitFor(ACT_ContactsPicker.class);
        host.waitForText("发起群聊");
        Ui.touch(picker.findViewById(R.id.searchEditText));
        host.pump();
        host.type(R.id.searchEditText, "王五");
        host.tap(R.id.btn_search);
        ListView results = picker.findViewById(R.id.listview);
        host.waitUntil("王五 found on the server", () -> Ui.showsRow(results, "示例集团/财务部"));
        Ui.tapRow(results, "示例集团/财务部");
        host.waitForText("2人");
        host.tap(R.id.button_confirm);
        ACT_ChatGroupCreate create = host.waitFor(ACT_ChatGroupCreate.class);
        assertEquals("[wangwu]", create.getIntent().getStringArrayListExtra("EXTRA_ID_List").toString());
    }

    /** My own profile, opened from the Mine tab's account row. */
    private ACT_MyUserDetail openMyProfile() {
        login();
        openTab(3);
        host.tap(R.id.ll_user_account_layout);
        ACT_MyUserDetail me = host.waitFor(ACT_MyUserDetail.class);
        host.waitForText("zhangsan");
        return me;
    }

    /** D4: my profile: a new mobile number typed into the edit dialog goes to the server and shows after the reload. */
    @Test
    public void myMobileEdits() {
        ACT_MyUserDetail me = openMyProfile();
        host.waitForText("13800000001");
        host.tap(R.id.layout_row_mobile);
        ((android.widget.EditText) host.dialog().findViewById(R.id.edit_view_dialog_input)).setText("13912345678");
        host.tapDialogButton("确定");
        host.waitForText("个人信息已修改");
        assertEquals("zhangsan", sent(host, "ChangeMyUserInfo", "UserAcoount").get(0));
        assertEquals("13912345678", sent(host, "ChangeMyUserInfo", "Mobile").get(0));
        assertEquals(null, sent(host, "ChangeMyUserInfo", "Phone").get(0));
        host.waitUntil("reloaded", () -> "13912345678".equals(com.evdalix.ekinglink.util.UserSession.getUserDetail().getMobile()));
        assertEquals("13912345678", ((android.widget.TextView) me.findViewById(R.id.text_mobile_name)).getText().toString());
    }

    /** D4: my profile from the Mine tab; a photo picked from the gallery uploads as my new avatar. */
    @Test
    public void myAvatarUploads() throws Exception {
        ACT_MyUserDetail me = openMyProfile();
        host.tap(R.id.layout_row_userhead);
        host.tapDialogButton("相册");
        // the system gallery hands back the photo the user picked
        java.io.File photo = new java.io.File(me.getCacheDir(), "picked.png");
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, png);
        java.nio.file.Files.write(photo.toPath(), png.toByteArray());
        android.content.Intent asked = shadowOf(me).getNextStartedActivityForResult().intent;
        shadowOf(me).receiveResult(asked, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(photo)));
        host.waitUntil("avatar uploaded", () -> !host.server().getReceived("UploadImageFileByUserID").isEmpty());
        assertEquals("1001", sent(host, "UploadImageFileByUserID", "userID").get(0));
        assertEquals(".png", sent(host, "UploadImageFileByUserID", "format").get(0));
        assertTrue(Store.s(host.server().getStore().user("zhangsan"), "FaceUrl").startsWith("/xhna/avatar/zhangsan_"));
    }

    /** D10: a group's code opens that group's detail (from where the user joins). */
    @Test
    public void scanGroupCodeOpensGroup() {
        login();
        scan("http://app1.company-a.example/m?ddtype=group&groupId=g1002&userAccount=sunqi");
        ACT_GroupChatDetail detail = host.waitFor(ACT_GroupChatDetail.class);
        assertEquals("g1002", detail.getIntent().getStringExtra("extra_str_group_id"));
        host.waitForText("保密讨论组");
    }
}
