package com.evdalix.ekinglink.lightapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_Main;
import com.evdalix.ekinglink.activity.ACT_WebApp;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evdalix.ekinglink.lightapp.CordovaPage.Answer;
import com.evdalix.ekinglink.lightapp.activity.ACT_AppDetail;
import com.evdalix.ekinglink.lightapp.activity.ACT_AppMarKet;
import com.evdalix.ekinglink.lightapp.activity.ACT_KindAppList;
import com.evdalix.ekinglink.lightapp.download.DownloadManagerHolder;
import com.evdalix.ekinglink.lightapp.download.DownloadState;
import com.evdalix.ekinglink.lightapp.download.DownloadTask2;
import com.evdalix.ekinglink.lightapp.utils.LightAppLauncher;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import standin.Store;

/** Area G: the work tab, light apps (download, unpack, open by id) and the Cordova plugins answering the page. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LightAppTest {
    /** The feedback app of the "mine" tab (R.string.fankui_moudle_id), a zip on the stand-in's file host. */
    static final String FEEDBACK_ID = "67499621-c98a-4477-b487-3bf4b8df46bc";

    @Rule
    public AppHost host = new AppHost();

    /** The download task of the feedback app's package, null before there is one. */
    private static DownloadTask2 feedbackTask() {
        return DownloadManagerHolder.getInstance()
                .findDownloadTask(FEEDBACK_ID, FEEDBACK_ID + "1.0.0.zip");
    }

    private static boolean settled(DownloadTask2 t) {
        return t != null && (t.getState() == DownloadState.FINISHED
                || t.getState() == DownloadState.ERROR);
    }

    /**
     * Signs in, then "我的" / "帮助与反馈": the feedback app (R.string.fankui_moudle_id), whose zip the app fetches
     * from the file host after sign-in, opens in the Cordova container. When that first download failed, the tap
     * asks to update; "更新" downloads it again and the next tap opens it.
     */
    private ACT_WebApp openFeedbackApp() {
        host.signIn("zhangsan", "Passw0rd!");
        host.waitUntil("the package fetched after sign-in", () -> settled(feedbackTask()));
        host.tapText("我的");
        host.waitForText("帮助与反馈");
        host.tapText("帮助与反馈");
        if (host.dialog() != null) {
            host.tapDialogButton(host.string(R.string.lightapp_btn_update));
            host.waitUntil("the package downloaded again", () -> feedbackTask().getState()
                    == DownloadState.FINISHED);
            host.tapText("帮助与反馈");
        }
        return host.waitFor(ACT_WebApp.class);
    }

    /** Signs in, then "工作" / "更多": the app market. */
    private void openMarket() {
        host.signIn("zhangsan", "Passw0rd!");
        host.tapText("工作");
        host.waitForText("更多");
        host.touch("更多");
        host.waitFor(ACT_AppMarKet.class);
    }

    /** G1: the work tab shows the account's apps from getAppByAccount, the built-in tiles and "更多". */
    @Test
    public void workTabShowsMyApps() {
        host.signIn("zhangsan", "Passw0rd!");
        host.tapText("工作");
        host.waitForText("新闻资讯");
        List<String> texts = host.texts();
        assertTrue(texts.toString(), texts.contains("请假申请")); // fixed for everyone
        assertTrue(texts.toString(), texts.contains("更多"));
        assertFalse(texts.toString(), texts.contains("食堂菜谱")); // neither subscribed nor fixed
    }

    /**
     * G1/G3: the first tap on a tile of the work grid downloads the app's package, with a progress ring on the tile
     * until it is there; the next tap opens the app in the container.
     */
    @Test
    public void workTileDownloadsThenOpensApp() {
        host.signIn("zhangsan", "Passw0rd!");
        host.tapText("工作");
        host.waitForText("新闻资讯");
        host.touch("新闻资讯");
        host.waitUntil("the package downloaded", () -> {
            DownloadTask2 t = DownloadManagerHolder.getInstance().findDownloadTask("app_news", "app_news1.0.1.zip");
            return t != null && t.getState() == DownloadState.FINISHED;
        });
        host.waitUntil("the tile without its progress ring", () -> {
            View tile = host.onScreen("新闻资讯");
            while (tile.findViewById(R.id.layout_progress) == null) {
                tile = (View) tile.getParent();
            }
            return !tile.findViewById(R.id.layout_progress).isShown();
        });

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the grid takes no second tap within 800 ms
        host.touch("新闻资讯");
        ACT_WebApp web = host.waitFor(ACT_WebApp.class);
        assertEquals("app_news", web.getLightAppId());
        assertEquals("file://" + new File(DownloadManagerHolder.getInstance().getDownloadDir(), "app_news1.0.1/index.html").getPath(),
                new CordovaPage(web).url());
    }

    /**
     * G3: the launcher unpacks a package whose start page is not unpacked yet on its executor; when the page is not
     * in the package either, the caller hears of it on the main thread, as of an open.
     */
    @Test
    public void launcherReportsFailedUnpackOnMainThread() {
        ACT_Main main = host.signIn("zhangsan", "Passw0rd!");
        host.tapText("工作");
        host.waitForText("新闻资讯");
        host.touch("新闻资讯");
        host.waitUntil("the package downloaded", () -> downloaded("app_news", "app_news1.0.1.zip"));

        final Thread[] failedOn = {null};
        LightAppLauncher.openLightApp(main, new File(DownloadManagerHolder.getInstance().getDownloadDir(), "app_news1.0.1.zip").getPath(),
                "start.html", "", "app_news", "1.0.1", "新闻资讯", new LightAppLauncher.LightAppOpenCallback() {
                    @Override
                    public void onSuccess(String path) {
                    }

                    @Override
                    public void onFailed(int status) {
                        failedOn[0] = Thread.currentThread();
                    }
                });
        host.waitUntil("the failure reported", () -> failedOn[0] != null);
        assertEquals(Looper.getMainLooper().getThread(), failedOn[0]);
    }

    /**
     * G4: on the life apps, a tile whose id begins another app's id ("app_news", "app_news2") is not taken for that
     * app when the other app's package arrives: its first tap downloads its own package, the next opens it.
     */
    @Test
    public void lifeTileKeepsItsOwnPackageBesideLongerId() {
        Map<String, Object> flash = new java.util.LinkedHashMap<>(host.server().getStore().find("lightApps", "AppID", "app_news"));
        flash.put("AppID", "app_news2");
        flash.put("AppName", "新闻快讯");
        host.server().getStore().list("lightApps").add(flash);
        Store.arr(host.server().getStore().user("zhangsan"), "Apps").add("app_news2");
        host.signIn("zhangsan", "Passw0rd!");
        host.tapText("我的");
        host.waitForText("社区");
        host.tapText("社区");
        host.waitForText("新闻快讯");
        host.touch("新闻快讯");
        host.waitUntil("the other app's package downloaded", () -> downloaded("app_news2", "app_news21.0.1.zip"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the grid takes no second tap within 800 ms
        host.touch("新闻资讯");
        host.waitUntil("the tile's own package downloaded", () -> downloaded("app_news", "app_news1.0.1.zip"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.touch("新闻资讯");
        assertEquals("file://" + new File(DownloadManagerHolder.getInstance().getDownloadDir(), "app_news1.0.1/index.html").getPath(),
                new CordovaPage(host.waitFor(ACT_WebApp.class)).url());
    }

    private static boolean downloaded(String id, String zip) {
        DownloadTask2 t = DownloadManagerHolder.getInstance().findDownloadTask(id, zip);
        return t != null && t.getState() == DownloadState.FINISHED;
    }

    /** G2: "更多" opens the market; the download button of an app of the 精品 list subscribes the account (AddApp). */
    @Test
    public void marketSubscribesApp() {
        openMarket();
        host.waitForText("食堂菜谱");
        View row = host.onScreen("食堂菜谱");
        while (row.findViewById(R.id.btn_download_status) == null) {
            row = (View) row.getParent();
        }
        Button button = row.findViewById(R.id.btn_download_status);
        assertEquals(host.string(R.string.lightapp_btn_download), button.getText().toString());
        button.performClick();
        host.pump();
        host.waitUntil("the account subscribed on the server",
                () -> Store.arr(host.server().getStore().user("zhangsan"), "Apps").contains("app_canteen"));
        host.back();
        host.waitFor(ACT_Main.class);
        host.waitForText("食堂菜谱");
    }

    /**
     * G2: "分类" / "办公" lists the kind's apps (getKindListByID); a row opens the app's detail (getDetailByAppID),
     * whose "下载" fetches the package; the detail shows "打开" then, and again when it is opened anew.
     */
    @Test
    public void marketKindOpensAppDetail() {
        openMarket();
        host.tapText("分类");
        host.waitForText("办公");
        host.tapText("办公");
        host.waitFor(ACT_KindAppList.class);
        host.waitForText("新闻资讯");
        host.tapText("新闻资讯");
        host.waitFor(ACT_AppDetail.class);
        host.waitForText("更新日期：2024-01-10 09:00:00");
        host.tap(R.id.btn_download_status);
        host.waitForText("打开");
        host.back();
        host.tapText("新闻资讯");
        host.waitFor(ACT_AppDetail.class);
        host.waitForText("集团新闻与公告");
        assertTrue(host.texts().toString(), host.texts().contains("打开"));
    }

    /** G4: "我的" / "社区" opens the life apps: the account's apps from getAppByAccount. */
    @Test
    public void lifeAppsShowMyApps() {
        host.signIn("zhangsan", "Passw0rd!");
        host.tapText("我的");
        host.waitForText("社区");
        host.tapText("社区");
        host.waitFor(com.evdalix.ekinglink.activity.ACT_LifeApp.class);
        host.waitForText("新闻资讯");
        List<String> texts = host.texts();
        assertTrue(texts.toString(), texts.contains("请假申请"));
        assertFalse(texts.toString(), texts.contains("食堂菜谱"));

        // made anew (as on turning the phone), the screen shows its one grid, not a second one over it
        Activity life = host.top();
        life.recreate();
        host.waitUntil("the life apps made anew", () -> host.top() != life);
        host.waitForText("新闻资讯");
        assertEquals(host.texts().toString(), 1, java.util.Collections.frequency(host.texts(), "新闻资讯"));
    }

    /** G3: download from the file host, unpack beside the zip, open by id in the container at the start page. */
    @Test
    public void openByIdDownloadsUnpacksAndLoadsStartPage() throws Exception {
        ACT_WebApp web = openFeedbackApp();
        String url = new CordovaPage(web).url();
        File start = new File(DownloadManagerHolder.getInstance().getDownloadDir(), FEEDBACK_ID + "1.0.0/index.html");
        assertEquals("file://" + start.getPath(), url);
        assertTrue(new String(Files.readAllBytes(start.toPath()), StandardCharsets.UTF_8).contains("<h1>意见反馈</h1>"));
        assertEquals(FEEDBACK_ID, web.getLightAppId());
    }

    /** G5: DoudouPlugin and PagePlugin tell the page which app runs and who is signed in. */
    @Test
    public void pluginsAnswerAppAndLoginInfo() throws Exception {
        CordovaPage page = new CordovaPage(openFeedbackApp());

        Answer app = page.call("DoudouPlugin", "getLightAppInfo");
        assertTrue(app.toString(), app.success);
        assertEquals(FEEDBACK_ID, ((JSONObject) app.message).getString("lightAppID"));
        assertEquals("1.0.0", ((JSONObject) app.message).getString("lightAppVersionNo"));

        JSONObject login = (JSONObject) page.call("PagePlugin", "getLoginInfo").message;
        assertEquals("zhangsan", login.getString("account"));
        assertEquals("张三", login.getString("name"));
        assertEquals("1001", login.getString("number"));

        page.exec("DoudouPlugin", "setDocListSortType", new JSONObject().put("sortField", "time").put("sortDirection", "desc"));
        JSONObject sort = (JSONObject) page.call("DoudouPlugin", "getDocSignListSortType").message;
        assertEquals("time", sort.getString("sortField"));
        assertEquals("desc", sort.getString("sortDirection"));
    }

    /** G5: ExtendApp keeps runtime variables and the page's files (saved from Base64, checked, removed). */
    @Test
    public void extendAppKeepsVariablesAndFiles() {
        CordovaPage page = new CordovaPage(openFeedbackApp());

        assertTrue(page.exec("ExtendApp", "setRuntimeVariable", "draft", "打印机坏了").isEmpty());
        assertEquals("打印机坏了", page.call("ExtendApp", "getRuntimeVariable", "draft").message);

        String body = Base64.encodeToString("报修单".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        assertEquals(1, page.call("ExtendApp", "saveFile", "report", "txt", body).message);
        assertEquals(1, page.call("ExtendApp", "ifFileExist", "report", "txt").message);
        assertEquals(1, page.call("ExtendApp", "removeFile", "report", "txt").message);
        assertEquals(0, page.call("ExtendApp", "ifFileExist", "report", "txt").message);
    }

    /** G5: EKNetworkPlugin.invoke sends the page's request to the gateway and answers with the reply. */
    @Test
    public void networkPluginInvokesGateway() {
        final CordovaPage page = new CordovaPage(openFeedbackApp());
        assertTrue(page.exec("EKNetworkPlugin", "invoke", "getKindList", "<Params></Params>", false).isEmpty());
        host.waitUntil("the gateway's reply in the page", () -> page.laterAnswer() != null);
        Answer reply = page.laterAnswer();
        assertTrue(reply.toString(), reply.success);
        assertTrue(reply.toString(), reply.message.toString().contains("办公"));
    }

    /**
     * G5: a page that opens the recognition panel again as soon as it has the text keeps the new panel on screen
     * once the closing of the last one has run its course.
     */
    @Test
    public void recognitionPanelOpenedAgainStaysOpen() throws Exception {
        host.allow(android.Manifest.permission.RECORD_AUDIO);
        CordovaPage page = new CordovaPage(openFeedbackApp());
        com.iflytek.cloud.SpeechRecognizer.setMicrophoneText("明天上午十点开会");
        try {
            assertTrue(page.exec("SpeechRecognitionPlugin", "openRecognitionPanel", new JSONObject().put("ifRecord", false)).isEmpty());
            host.waitForText(host.string(R.string.voice_input_click_lab));
            View button = host.top().findViewById(R.id.recordview_voice_input);
            float x = button.getWidth() / 2f, y = button.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            host.pump();
            button.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x, y, 0));
            host.waitUntil("the recognised text in the page", () -> page.laterAnswer() != null);
            assertEquals("明天上午十点开会", ((JSONObject) page.laterAnswer().message).getString("text"));

            assertTrue(page.exec("SpeechRecognitionPlugin", "openRecognitionPanel", new JSONObject().put("ifRecord", false)).isEmpty());
            host.pump();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            host.pump();
            View again = host.top().findViewById(R.id.recordview_voice_input);
            assertTrue("the panel is gone", again != null && again.isShown());
        } finally {
            com.iflytek.cloud.SpeechRecognizer.setMicrophoneText(null);
        }
    }

    /** G5: an action no plugin has, and a service config.xml does not name, answer the page with an error. */
    @Test
    public void unknownActionAndServiceAnswerErrors() {
        CordovaPage page = new CordovaPage(openFeedbackApp());
        Answer action = page.call("ExtendApp", "noSuchAction");
        assertFalse(action.success);
        assertEquals("Invalid action", action.message);
        Answer service = page.call("NoSuchPlugin", "anything");
        assertFalse(service.success);
        assertEquals("Class not found", service.message);
    }
}
