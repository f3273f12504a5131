package com.evdalix.ekinglink.pn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_Main;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evdalix.ekinglink.pn.biz.PublicNumberDao;
import com.evdalix.ekinglink.pn.search.SearchActivity;
import com.evtavia.javabean.ImThread;
import com.im.dao.SessionDao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.Png;
import standin.Store;
import standin.Xml;
import standin.im.ImServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

/** Area H: public numbers. Signed in as zhangsan, who follows 集团新闻 (pn-001) and IT服务 (pn-002) in data.json. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PublicNumberTest {
    @Rule
    public AppHost host = new AppHost();

    private ACT_Main login() {
        return host.signIn("zhangsan", "Passw0rd!");
    }

    /** The contacts tab's "public numbers" row: the user's own list. */
    private ACT_PublicNumberMyList openMyList() {
        ViewPager pager = login().findViewById(R.id.main_viewpager);
        pager.setCurrentItem(1);
        host.pump();
        host.tap(R.id.layout_contact_public_number);
        return host.waitFor(ACT_PublicNumberMyList.class);
    }

    private Map<String, String> lastReceived(String method) {
        List<Map<String, String>> all = host.server().getReceived(method);
        assertFalse(method + " sent", all.isEmpty());
        return all.get(all.size() - 1);
    }

    /** H1: my list, the center (from "+"), search, the profile, unsubscribe and subscribe again. */
    @Test
    public void browseSearchAndSubscribe() {
        openMyList();
        host.waitForText("集团新闻");
        host.waitForText("IT服务");

        host.tap(R.id.image_title_right);
        host.waitFor(ACT_PublicNumberCenter.class);
        host.waitForText("IT服务");

        host.tap(R.id.image_title_right);
        host.waitFor(SearchActivity.class);
        host.type(R.id.et_search_input, "不存在的号");
        host.waitForText(host.string(R.string.search_no_result, "不存在的号"));
        host.type(R.id.et_search_input, "报修");
        host.waitForText("IT服务");
        assertFalse("the earlier no-result text under the results", host.texts().contains(host.string(R.string.search_no_result, "不存在的号")));
        assertEquals("报修", lastReceived("GetPublcNumListByKeyword").get("keyword"));
        host.back();

        host.waitFor(ACT_PublicNumberCenter.class);
        host.tapText("IT服务");
        host.waitFor(ACT_PublicNumberInfo.class);
        host.waitForText("IT服务台通知与报修");
        host.tap(R.id.btn_pn_unsubscribe);
        host.waitUntil("the follow button", () -> host.top().findViewById(R.id.btn_pn_subscribe).getVisibility() == View.VISIBLE);
        assertEquals("pn-002", lastReceived("UnSubscribe").get("publicnumid"));
        assertEquals("zhangsan", lastReceived("UnSubscribe").get("account"));

        host.back();
        host.back();
        host.waitFor(ACT_PublicNumberMyList.class);
        host.waitUntil("IT服务 gone from my list", () -> !host.texts().contains("IT服务"));
        assertTrue(host.texts().contains("集团新闻"));

        host.tap(R.id.image_title_right);
        host.waitFor(ACT_PublicNumberCenter.class);
        host.waitForText("IT服务");
        host.tapText("IT服务");
        host.waitFor(ACT_PublicNumberInfo.class);
        host.waitUntil("the follow button", () -> host.top().findViewById(R.id.btn_pn_subscribe).getVisibility() == View.VISIBLE);
        host.tap(R.id.btn_pn_subscribe);
        host.waitUntil("the unfollow button", () -> host.top().findViewById(R.id.btn_pn_unsubscribe).getVisibility() == View.VISIBLE);
        assertEquals("pn-002", lastReceived("Subscribe").get("publicnumid"));
    }

    /**
     * H1b: an article of IT服务 that reaches the phone after the user unfollowed it on another device (his list here
     * synced since) is not kept; one of 集团新闻, which he follows, is.
     */
    @Test
    public void pushOfNumberUnfollowedElsewhereIsDropped() throws Exception {
        openMyList();
        host.waitForText("IT服务");
        Store.arr(host.server().getStore().find("publicNumbers", "PublicNumID", "pn-002"), "_subscribers").remove("zhangsan");
        host.back();
        host.tap(R.id.layout_contact_public_number);
        host.waitFor(ACT_PublicNumberMyList.class);
        host.waitUntil("my list without IT服务", () -> host.texts().contains("集团新闻") && !host.texts().contains("IT服务"));

        // the platform's push as it sends one (ServerPush 4), addressed to him as he unfollowed
        String param = Xml.wrap("MsgList", Xml.el("GUID", "pnm-201") + Xml.el("MsgType", "6") + Xml.el("SendTime", "2024-04-01 09:00:00")
                + Xml.el("PublicName", "IT服务") + Xml.el("HeadPicUrl", "") + Xml.el("TypeClass", "2")
                + Xml.wrap("MsgItem", Xml.el("ID", "pni-201") + Xml.el("Title", "机房停电检修") + Xml.el("PicUrl", "")
                + Xml.el("Url", host.server().url("/xhna/page/pn/report.html")) + Xml.el("Content", "")));
        String push = new org.json.JSONObject().put("ServerPush", "4").put("ModuleID", "pn-002").put("Param", param).toString();
        ((ImServer) host.server().getIm()).serverPush("pn_it", "zhangsan", push, "机房停电检修");
        host.server().pushPublicNumberMessage("pn-001", "pnm-001");
        host.waitUntil("the article of 集团新闻 stored", () -> PublicNumberDao.loadMessagesByType("pn-001", "1").size() == 1);
        assertTrue("the article of IT服务 kept", PublicNumberDao.loadMessages("pn-002", 0, 10).isEmpty());
        assertNull(SessionDao.findSession("PublicNumberMsg_pn-002"));
    }

    /** The row of the public number's session on the message tab, or -1. */
    private static int row(ListView list, String sessionId) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof ImThread && sessionId.equals(((ImThread) item).getSessionId())) {
                return i;
            }
        }
        return -1;
    }

    /** H4: the number's article pushed by the platform (ServerPush 4) is stored, listed on the message tab and notified. */
    @Test
    public void pushLandsInStoreSessionListAndNotification() {
        ACT_Main main = login();
        ListView list = main.findViewById(R.id.list_msg);
        host.server().pushPublicNumberMessage("pn-001", "pnm-001");
        host.waitUntil("the session of 集团新闻", () -> row(list, "PublicNumberMsg_pn-001") >= 0);
        ImThread session = SessionDao.findSession("PublicNumberMsg_pn-001");
        assertEquals(1, session.getUnreadCount());
        assertEquals("pnm-001", lastReceived("GetPicWordMessage").get("id"));
        assertEquals("集团召开一季度经营分析会", PublicNumberDao.loadMessagesByType("pn-001", "1").get(0).getTitle());

        NotificationManager nm = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        host.waitUntil("the notification", () -> !shadowOf(nm).getAllNotifications().isEmpty());
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("集团新闻", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));
    }

    /**
     * H2: messages of each kind pushed by the number show in its chat (opened from the message tab); a text goes to
     * the number; a menu click asks the number, which answers with its newest article; the article opens in the
     * viewer with the sign-on token.
     */
    @Test
    public void readChatMenuAndOpenArticle() {
        ACT_Main main = login();
        ListView list = main.findViewById(R.id.list_msg);
        for (String guid : new String[] {"pnm-003", "pnm-004", "pnm-002"}) {
            host.server().pushPublicNumberMessage("pn-001", guid);
        }
        host.waitUntil("three messages stored", () -> {
            try {
                return PublicNumberDao.loadMessages("pn-001", 0, 10).size() == 3;
            } catch (Exception e) {
                return false;
            }
        });
        host.waitUntil("the session of 集团新闻", () -> row(list, "PublicNumberMsg_pn-001") >= 0);
        int pos = row(list, "PublicNumberMsg_pn-001");
        list.setSelection(pos);
        host.pump();
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1000);
        list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
        host.pump();
        host.waitFor(ACT_PublicNumberChat.class);
        host.waitForText("清明节放假安排：4月4日至6日放假调休，共3天。");
        host.waitForText("集团年度报告发布 " + host.string(R.string.pn_open_url));
        assertEquals(0, SessionDao.findSession("PublicNumberMsg_pn-001").getUnreadCount());

        host.type(R.id.edit_chat_content, "报修电话是多少？");
        host.tap(R.id.text_send);
        waitForChatRow("报修电话是多少？");
        host.waitUntil("the text sent", () -> !host.server().getReceived("UserSendMessage").isEmpty());
        assertEquals("报修电话是多少？", lastReceived("UserSendMessage").get("content"));
        assertEquals("2", lastReceived("UserSendMessage").get("msgtype"));

        host.tapText("新闻");
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("最新新闻", String.valueOf(menu.getMenu().getItem(0).getTitle()));
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        host.pump();
        host.waitUntil("the menu click sent", () -> !host.server().getReceived("MenuSendMessage").isEmpty());
        assertEquals("latest", lastReceived("MenuSendMessage").get("menuid"));
        waitForChatRow("集团召开一季度经营分析会");

        host.tapText("集团召开一季度经营分析会");
        ACT_PublicNumberMsgViewer viewer = host.waitFor(ACT_PublicNumberMsgViewer.class);
        com.tencent.smtt.sdk.WebView web = findWeb(viewer.getWindow().getDecorView());
        host.waitUntil("the article loaded", () -> shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl() != null);
        String url = shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith(host.server().url("/xhna/page/pn/pni-001.html")));
        assertTrue(url, url.contains("ddtoken="));
    }

    /**
     * H2c: the article's page allows sharing outside (DoudouApi.canShare, which the engine calls on its own bridge
     * thread): the viewer's menu then offers WeChat.
     */
    @Test
    public void articlePageAllowsSharingOutside() throws Exception {
        openMyList();
        host.waitForText("集团新闻");
        host.server().pushPublicNumberMessage("pn-001", "pnm-001");
        host.waitUntil("the article stored", () -> PublicNumberDao.loadMessagesByType("pn-001", "1").size() == 1);
        host.tapText("集团新闻");
        host.waitFor(ACT_PublicNumberChat.class);
        waitForChatRow("集团召开一季度经营分析会");
        host.tapText("集团召开一季度经营分析会");
        ACT_PublicNumberMsgViewer viewer = host.waitFor(ACT_PublicNumberMsgViewer.class);
        com.tencent.smtt.sdk.WebView web = findWeb(viewer.getWindow().getDecorView());
        android.webkit.WebView view = (android.webkit.WebView) web.getView();
        host.waitUntil("the article requested", () -> shadowOf(view).getLastLoadedUrl() != null);
        new com.evdalix.ekinglink.lightapp.WebEngine(web).load();
        host.pump();

        ACT_PublicNumberMsgViewer.JsBridge bridge = (ACT_PublicNumberMsgViewer.JsBridge) shadowOf(view).getJavascriptInterface("DoudouApi");
        Throwable[] thrown = new Throwable[1];
        Thread script = new Thread(bridge::canShare, "JavaBridge");
        script.setUncaughtExceptionHandler((t, e) -> thrown[0] = e);
        script.start();
        script.join();
        assertNull("the bridge call", thrown[0]);
        host.pump();
        host.tap(R.id.image_title_right);
        host.waitForText(host.string(R.string.share_wechat));
    }

    /** Waits until the chat's newest row shows the text, scrolled to the end as the user does. */
    private void waitForChatRow(String text) {
        host.waitUntil("the row \"" + text + "\"", () -> {
            ListView chat = host.top().findViewById(R.id.list_chat);
            chat.setSelection(chat.getCount() - 1);
            host.pump();
            return host.texts().contains(text);
        });
    }

    /** The row of the list whose view shows the text, or -1. */
    private static int rowWithText(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            if (shows(list.getAdapter().getView(i, null, list), text)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean shows(View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static com.tencent.smtt.sdk.WebView findWeb(View v) {
        if (v instanceof com.tencent.smtt.sdk.WebView) {
            return (com.tencent.smtt.sdk.WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                com.tencent.smtt.sdk.WebView w = findWeb(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /**
     * H3: on a VIP number the user may publish on, the chat offers "publish" and "notices"; an empty title is refused;
     * a published article reaches the server, which pushes it back to the subscribers (the chat shows it), and the
     * notice list shows it; leaving the list marks the notices read.
     */
    @Test
    public void publishAndNotices() {
        openMyList();
        host.waitForText("IT服务");
        host.tapText("IT服务");
        host.waitFor(ACT_PublicNumberChat.class);
        host.waitForText(host.string(R.string.pn_msgnotice));
        host.tapText(host.string(R.string.pn_publish));
        host.waitFor(ACT_PnPublish.class);
        host.tap(R.id.text_title_right);
        host.waitForText(host.string(R.string.pn_publish_title_empty));

        writeToTheGroup("机房停电检修通知", "周六9点至12点机房停电检修。");
        host.tap(R.id.text_title_right);

        host.waitFor(ACT_PublicNumberChat.class);
        Map<String, String> sent = lastReceived("CreatePictureWord");
        assertEquals("pn-002", sent.get("publicnumid"));
        assertEquals("机房停电检修通知", sent.get("title"));
        assertEquals("周六9点至12点机房停电检修。", sent.get("comment"));
        host.waitForText("机房停电检修通知");

        host.tapText(host.string(R.string.pn_msgnotice));
        host.waitFor(ACT_PnNoticeList.class);
        host.waitForText("周六9点至12点机房停电检修。");
        host.back();
        host.waitFor(ACT_PublicNumberChat.class);
        host.waitUntil("the notices marked read", () -> !host.server().getReceived("SetReadMessage").isEmpty());
        assertEquals("pn-002", lastReceived("SetReadMessage").get("publicnumid"));
    }

    /** H2b: a long press on a picture the number sent offers the message actions (forward, delete). */
    @Test
    public void longPressOnReceivedPictureOffersActions() {
        openMyList();
        host.waitForText("集团新闻");
        host.server().pushPublicNumberMessage("pn-001", "pnm-003");
        host.waitUntil("the picture stored", () -> PublicNumberDao.loadMessagesByType("pn-001", "3").size() == 1);
        host.tapText("集团新闻");
        ACT_PublicNumberChat chat = host.waitFor(ACT_PublicNumberChat.class);
        host.waitUntil("the picture shown", () -> chat.findViewById(R.id.list_chat).findViewById(R.id.image_chat_content_receive) != null);
        chat.findViewById(R.id.list_chat).findViewById(R.id.image_chat_content_receive).performLongClick();
        host.pump();
        host.waitForText(host.string(R.string.common_forward));
        assertTrue(host.texts().contains(host.string(R.string.common_delete)));
    }

    /** H3b: a picked picture that the user swaps back for the default one is not published. */
    @Test
    public void publishWithDefaultImageSendsNoPicture() throws Exception {
        openMyList();
        host.waitForText("IT服务");
        host.tapText("IT服务");
        host.waitFor(ACT_PublicNumberChat.class);
        host.waitForText(host.string(R.string.pn_publish));
        host.tapText(host.string(R.string.pn_publish));
        ACT_PnPublish publish = host.waitFor(ACT_PnPublish.class);
        File pic = new File(host.app().getExternalFilesDir(null), "notice.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            out.write(Png.make(64, 48, 0x3366cc));
        }
        host.tap(R.id.fl_pn_image_add);
        // the gallery answers with the picture the user picked; then the user chooses the default picture
        Intent get = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        shadowOf(publish).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        host.pump();
        host.tap(R.id.fl_pn_default_image);

        writeToTheGroup("网络割接通知", "周日凌晨网络割接。");
        host.tap(R.id.text_title_right);

        host.waitFor(ACT_PublicNumberChat.class);
        Map<String, String> sent = lastReceived("CreatePictureWord");
        assertEquals("网络割接通知", sent.get("title"));
        assertEquals("", sent.get("base64"));
    }

    /** On the publish screen: types the title, writes the content on its own screen, and sends to 示例集团 from the picker. */
    private void writeToTheGroup(String title, String content) {
        host.type(R.id.et_pn_publish_title, title);
        host.tap(R.id.tv_pn_publish_content);
        host.waitFor(ACT_PnPublish_ContentEdit.class);
        host.type(R.id.et_pn_publish_content, content);
        host.tap(R.id.text_title_right);
        host.waitFor(ACT_PnPublish.class);
        host.waitForText(content);
        host.tap(R.id.ll_pn_publish_target);
        host.waitFor(com.evdalix.ekinglink.picker.ACT_ContactsPicker.class);
        host.tap(R.id.layout_contact_dept);
        ListView depts = host.top().findViewById(R.id.fragment_container).findViewById(R.id.listview);
        host.waitUntil("the top departments", () -> rowWithText(depts, "示例集团") >= 0);
        int dept = rowWithText(depts, "示例集团");
        depts.performItemClick(depts.getAdapter().getView(dept, null, depts), dept, depts.getItemIdAtPosition(dept));
        host.pump();
        host.tap(R.id.button_confirm);
        host.waitFor(ACT_PnPublish.class);
        host.waitForText("示例集团");
    }
}
