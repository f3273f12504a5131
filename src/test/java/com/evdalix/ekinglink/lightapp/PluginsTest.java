package com.evdalix.ekinglink.lightapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.util.Base64;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_WebApp;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evdalix.ekinglink.ibeacon.BeaconService;
import com.evdalix.ekinglink.lightapp.CordovaPage.Answer;
import com.evdalix.ekinglink.lightapp.download.DownloadManagerHolder;
import com.evdalix.ekinglink.lightapp.download.DownloadState;
import com.evdalix.ekinglink.lightapp.download.DownloadTask2;
import com.iflytek.cloud.SpeechRecognizer;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Region;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/** Area G5: the device plugins of the Cordova container (audio, date/time, beacons, speech, share) answering the page. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PluginsTest {
    @Rule
    public AppHost host = new AppHost();

    private static DownloadTask2 feedbackTask() {
        return DownloadManagerHolder.getInstance().findDownloadTask(LightAppTest.FEEDBACK_ID,
                LightAppTest.FEEDBACK_ID + "1.0.0.zip");
    }

    /** Signs in and opens the feedback app of "我的" / "帮助与反馈" (as LightAppTest does): its page. */
    private CordovaPage openPage() {
        host.signIn("zhangsan", "Passw0rd!");
        host.waitUntil("the package fetched after sign-in", () -> feedbackTask() != null
                && (feedbackTask().getState() == DownloadState.FINISHED || feedbackTask().getState() == DownloadState.ERROR));
        host.tapText("我的");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the pager's scroll to the tab
        host.waitForText("帮助与反馈");
        host.tapText("帮助与反馈");
        if (host.dialog() != null) {
            host.tapDialogButton(host.string(R.string.lightapp_btn_update));
            host.waitUntil("the package downloaded again", () -> feedbackTask().getState() == DownloadState.FINISHED);
            host.tapText("帮助与反馈");
        }
        return new CordovaPage(host.waitFor(ACT_WebApp.class));
    }

    private Answer later(CordovaPage page, String what) {
        host.waitUntil(what, () -> page.laterAnswer() != null);
        return page.laterAnswer();
    }

    /** HNAAudio: the page records a memo, plays it back, reads its length and its data; an unknown id is refused. */
    @Test
    public void audioRecordsAndPlaysBack() throws Exception {
        host.allow(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CordovaPage page = openPage();
        assertTrue(page.call("HNAAudio", "create", "memo", "").success);
        Answer rec = page.call("HNAAudio", "startRecordingAudio", "memo");
        assertTrue(rec.toString(), rec.success);
        assertTrue(page.call("HNAAudio", "stopRecordingAudio", "memo").success);

        // what the microphone recorded into the recorder's file, and how long the player finds it
        File memo = new File(host.top().getCacheDir(), "HNAAudio_memo.aac");
        byte[] sound = "ADTS-AAC-FRAMES".getBytes(StandardCharsets.UTF_8);
        Files.write(memo.toPath(), sound);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(memo.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2500, 0));

        Answer play = page.call("HNAAudio", "startPlayingAudio", "memo");
        assertTrue(play.toString(), play.success);
        assertEquals(2.5, ((Number) page.call("HNAAudio", "getDurationAudio", "memo").message).doubleValue(), 0.001);
        assertTrue(page.call("HNAAudio", "stopPlayingAudio", "memo").success);
        assertEquals(Base64.encodeToString(sound, Base64.NO_WRAP),
                page.call("HNAAudio", "getAudioStream", "memo").message.toString().replace("\n", ""));

        Answer unknown = page.call("HNAAudio", "startPlayingAudio", "nosuch");
        assertFalse(unknown.success);
        assertEquals("未找到对应资源，请确认参数是否正确", unknown.message);
        page.call("HNAAudio", "releaseAll");
    }

    /** DateTimePicker: the date dialog opens at the page's date, the chosen date comes back; the time likewise; a cancel is told. */
    @Test
    public void dateAndTimePickersAnswerTheChoice() throws Exception {
        CordovaPage page = openPage();
        assertTrue(page.exec("DateTimePicker", "selectDate", "2024-03-05",
                new JSONObject().put("from", "2024-03-01").put("to", "2024-03-31")).isEmpty());
        host.pump();
        DatePickerDialog date = (DatePickerDialog) host.dialog();
        assertEquals(5, date.getDatePicker().getDayOfMonth());
        date.updateDate(2024, 2, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
        Answer picked = later(page, "the date in the page");
        assertTrue(picked.toString(), picked.success);
        assertEquals("2024-03-20", picked.message);

        assertTrue(page.exec("DateTimePicker", "selectTime", "09:30").isEmpty());
        host.pump();
        TimePickerDialog time = (TimePickerDialog) host.dialog();
        time.updateTime(14, 45);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
        Answer t = later(page, "the time in the page");
        assertTrue(t.toString(), t.success);
        assertEquals("14:45", t.message);

        // "取消" on the date dialog: the page is told the user cancelled
        assertTrue(page.exec("DateTimePicker", "selectDate", "").isEmpty());
        host.pump();
        ((DatePickerDialog) host.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.pump();
        Answer cancelled = later(page, "the cancel in the page");
        assertFalse(cancelled.toString(), cancelled.success);
        assertEquals("用户取消选择", cancelled.message);
    }

    /** IBeaconPlugin: with Bluetooth off the page is told so; on, it gets the beacons BeaconService has ranged. */
    @Test
    public void beaconSeekingReportsBluetoothOffThenRangedBeacons() throws Exception {
        host.allow(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        CordovaPage page = openPage();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        JSONObject off = (JSONObject) page.call("IBeaconPlugin", "seekingDevice").message;
        assertEquals(-1001, off.getInt("result"));
        assertEquals("蓝牙设备没开启", off.getString("message"));

        // Bluetooth on: the service runs and its radio has ranged one beacon
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ServiceController<BeaconService> service = Robolectric.buildService(BeaconService.class).create();
        try {
            Beacon beacon = new Beacon.Builder().setId1("fda50693-a4e2-4fb1-afcf-c6eb07647825").setId2("10")
                    .setId3("7").setRssi(-62).build();
            service.get().didRangeBeaconsInRegion(Collections.singletonList(beacon), new Region("all", null, null, null));
            shadowOf(host.app()).setComponentNameAndServiceForBindService(
                    new ComponentName(host.app(), BeaconService.class), service.get().onBind(null));

            assertTrue(page.exec("IBeaconPlugin", "seekingDevice").isEmpty());
            String first = page.lastId();
            // asked again before the service is bound: the first ask is answered too
            assertTrue(page.exec("IBeaconPlugin", "seekingDevice").isEmpty());
            host.pump();
            host.waitUntil("the first ask's beacons in the page", () -> page.laterAnswer(first) != null);
            Answer found = page.laterAnswer(first);
            JSONObject r = (JSONObject) found.message;
            assertEquals(1, r.getInt("result"));
            JSONArray devices = r.getJSONArray("devices");
            assertEquals(1, devices.length());
            assertEquals("fda50693-a4e2-4fb1-afcf-c6eb07647825", devices.getJSONObject(0).getString("uuid"));
            assertEquals(10, devices.getJSONObject(0).getInt("major"));
            assertEquals(7, devices.getJSONObject(0).getInt("minor"));
            assertEquals(-62, devices.getJSONObject(0).getInt("rssi"));
        } finally {
            service.destroy();
        }
    }

    /** DoudouPlugin: a one-key group chat with none but oneself is refused, and the page is told so. */
    @Test
    public void oneKeyGroupChatWithOnlyOneselfAnswersThePage() throws Exception {
        CordovaPage page = openPage();
        JSONObject ask = new JSONObject().put("title", "一键群聊").put("description", "临时沟通").put("type", "TYPE_TEXT")
                .put("accounts", new JSONArray().put(new JSONObject().put("account", "zhangsan")));
        JSONObject r = (JSONObject) page.call("DoudouPlugin", "startDoudouGroupChat", ask).message;
        assertEquals(1, r.getInt("resultCode"));
        assertEquals("一键拉起失败", r.getString("message"));
    }

    /** SpeechRecognitionPlugin: the recognition panel listens (iFlytek stand-in) and the page gets the text. */
    @Test
    public void speechRecognitionAnswersWhatWasSaid() throws Exception {
        host.allow(Manifest.permission.RECORD_AUDIO);
        CordovaPage page = openPage();
        SpeechRecognizer.setMicrophoneText("明天上午十点开会");
        try {
            assertTrue(page.exec("SpeechRecognitionPlugin", "openRecognitionPanel",
                    new JSONObject().put("ifRecord", false)).isEmpty());
            host.pump();
            // the panel's "点击开始说话": the user holds the record button while speaking, then lets go
            host.waitForText(host.string(R.string.voice_input_click_lab));
            android.view.View button = host.top().findViewById(R.id.recordview_voice_input);
            float x = button.getWidth() / 2f, y = button.getHeight() / 2f;
            long t = android.os.SystemClock.uptimeMillis();
            button.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            host.pump();
            button.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 900, android.view.MotionEvent.ACTION_UP, x, y, 0));
            host.pump();
            JSONObject r = (JSONObject) later(page, "the recognised text in the page").message;
            assertEquals(1, r.getInt("result"));
            assertEquals("明天上午十点开会", r.getString("text"));
            assertEquals(0, r.getInt("duration"));
        } finally {
            SpeechRecognizer.setMicrophoneText(null);
        }
    }

    /**
     * AppSharePlugin: parameters that are no share answer code -1 with the reason; a message shared to a colleague
     * ("DOUDOU_IM") goes through the picker to 李四's IM client and the page gets code 0.
     */
    @Test
    public void shareSendsMessageToPickedColleague() throws Exception {
        CordovaPage page = openPage();
        JSONObject bad = (JSONObject) page.call("AppSharePlugin", "selectPanel", "not a share").message;
        assertEquals("-1", bad.getString("code"));
        assertEquals(host.string(R.string.share_params_error), bad.getString("message"));
        shareToLisi(page, new JSONObject().put("title", "安全月活动").put("content", "本月安全主题活动安排"), "本月安全主题活动安排");
    }

    /** AppSharePlugin: a web link with a picture from the web, shared to 李四, reaches him with its picture. */
    @Test
    public void shareSendsLinkWithPictureToPickedColleague() throws Exception {
        String heard = shareToLisi(openPage(), new JSONObject().put("title", "安全月活动").put("content", "本月安全主题活动安排")
                .put("url", "http://127.0.0.1:" + AppHost.PORT + "/xhna/safety.html")
                .put("image", new JSONObject().put("type", "url")
                        .put("data", "http://127.0.0.1:" + AppHost.PORT + "/xhna/kind/safety.png")), "safety.html");
        assertTrue(heard, heard.contains("\"remoteUrl\":\"http"));
    }

    /** AppSharePlugin: the page's share panel (the channel list) backed out of: the page gets the cancel, code 1. */
    @Test
    public void cancelledSharePanelAnswersThePage() throws Exception {
        CordovaPage page = openPage();
        JSONObject share = new JSONObject().put("shareType", "message").put("list", new JSONArray().put("WX_SESSION").put("QQ_SESSION"))
                .put("message", new JSONObject().put("title", "安全月活动").put("content", "本月安全主题活动安排"));
        assertTrue(page.exec("AppSharePlugin", "selectPanel", share).isEmpty());
        host.waitForText(host.string(R.string.share_wechat));
        host.dialog().onBackPressed();
        JSONObject done = (JSONObject) later(page, "the cancel in the page").message;
        assertEquals("1", done.getString("code"));
        assertEquals(host.string(R.string.share_cancel), done.getString("message"));
    }

    /**
     * PagePlugin.loadUrlWithNavBar: the page opened with the bar gets its parameters from window.native.getSsoInfoAlways;
     * once that view has gone on to another site (here the same server by another host name), the site gets nothing.
     */
    @Test
    public void navBarPageSsoInfoOnlyForItsOwnSite() throws Exception {
        CordovaPage page = openPage();
        String own = "http://127.0.0.1:" + AppHost.PORT + "/xhna/page/ad/ad-001.html";
        page.exec("PagePlugin", "loadUrlWithNavBar", new JSONObject().put("url", own).put("params", "ticket=T-1001"));
        host.pump();
        ACT_WebApp web = (ACT_WebApp) host.top();
        com.tencent.smtt.sdk.WebView x5 = (com.tencent.smtt.sdk.WebView) web.pageStack.lastElement().getWebView().getView();
        android.webkit.WebView view = (android.webkit.WebView) x5.getView();
        Object bridge = shadowOf(view).getJavascriptInterface("native");
        java.lang.reflect.Method always = bridge.getClass().getMethod("getSsoInfoAlways");
        always.setAccessible(true);
        new WebEngine(x5).load();
        assertEquals("ticket=T-1001", always.invoke(bridge));

        view.loadUrl("http://localhost:" + AppHost.PORT + "/xhna/page/ad/ad-001.html");
        new WebEngine(x5).load();
        assertEquals("", always.invoke(bridge));
    }

    /** Shares the message to 李四 through the picker; returns what his IM client received, once it holds the awaited text. */
    private String shareToLisi(CordovaPage page, JSONObject message, String awaited) throws Exception {
        standin.im.ImClient lisi = new standin.im.ImClient("http://127.0.0.1:" + AppHost.PORT + "/im",
                standin.im.ImServer.imId("lisi"));
        lisi.login();
        try {
            JSONObject share = new JSONObject().put("launch", true).put("shareType", "message")
                    .put("list", new JSONArray().put("DOUDOU_IM")).put("message", message);
            assertTrue(page.exec("AppSharePlugin", "selectPanel", share).isEmpty());
            host.pump();
            com.evdalix.ekinglink.picker.ACT_ContactsPicker picker = host.waitFor(com.evdalix.ekinglink.picker.ACT_ContactsPicker.class);
            picker.toggleSelection(new com.evdalix.ekinglink.picker.PickerIntents.StringPickerItem("lisi")); // a tap on 李四's row
            host.pump();
            host.waitForText("1人");
            host.tap(R.id.button_confirm);
            host.waitFor(ACT_WebApp.class);

            JSONObject done = (JSONObject) later(page, "the share's result in the page").message;
            assertEquals(done.toString(), "0", done.getString("code"));
            assertEquals("DOUDOU_IM", done.getString("shareType"));
            final StringBuilder heard = new StringBuilder();
            host.waitUntil("李四 gets the message", () -> {
                try {
                    heard.append(lisi.poll().toString());
                } catch (java.io.IOException e) {
                    throw new AssertionError(e);
                }
                return heard.toString().contains(awaited);
            });
            return heard.toString();
        } finally {
            lisi.logout();
        }
    }
}
