package com.evdalix.ekinglink.lightapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_Main;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evdalix.ekinglink.picker.ACT_ContactsPicker;
import com.evdalix.ekinglink.picker.PickerIntents;
import com.evdalix.ekinglink.webbrowser.ACT_OpenWebUrl;

import com.dtr.zbar.scan.CaptureActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** G7: the web browser, opened from the work tab's ad banner: load, title, back, share, download. */
@RunWith(AppRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = TitledShadowWebView.class)
public class WebBrowserTest {
    @Rule
    public AppHost host = new AppHost();

    /** Signs in and taps the work tab's ad: the browser with the ad's page. */
    private ACT_OpenWebUrl openAd() {
        host.signIn("zhangsan", "Passw0rd!");
        host.tapText("工作");
        // the banner shows the account's ads (GetADListByAccount); a tap on one opens its page
        final ViewGroup banner = host.top().findViewById(R.id.layout_slider);
        host.waitUntil("the ad banner", () -> banner.isShown() && ((ViewPager) banner.getChildAt(0)).getChildCount() > 0);
        ((ViewPager) banner.getChildAt(0)).getChildAt(0).performClick();
        host.pump();
        return host.waitFor(ACT_OpenWebUrl.class);
    }

    @Test
    public void adOpensBrowserWithTitleAndBack() throws Exception {
        ACT_OpenWebUrl browser = openAd();
        assertTrue(host.texts().toString(), host.texts().contains("新应用上线")); // the ad's name until the page has a title

        WebEngine page = new WebEngine(WebEngine.find(browser.getWindow().getDecorView()));
        page.load();
        host.pump();
        assertEquals(host.server().getBaseUrl() + "/xhna/page/ad/ad-001.html", page.url());
        host.waitForText("安全月活动");

        page.tapLink("春季健步走");
        host.waitForText("春季健步走");

        host.tap(R.id.image_planeticket_back); // back in the page's history
        page.show();
        host.waitForText("安全月活动");
        assertEquals(host.server().getBaseUrl() + "/xhna/page/ad/ad-001.html", page.url());

        host.tap(R.id.image_planeticket_back); // nothing left to go back to: the browser closes
        host.waitFor(ACT_Main.class);
    }

    /** G7: the page's ddweb share link for a colleague (DOUDOU): the user picks 李四 and the link reaches him. */
    @Test
    public void shareLinkReachesPickedColleague() throws Exception {
        ACT_OpenWebUrl browser = openAd();
        com.tencent.smtt.sdk.WebView x5 = WebEngine.find(browser.getWindow().getDecorView());
        WebEngine page = new WebEngine(x5);
        page.load();
        host.pump();
        android.webkit.WebView view = (android.webkit.WebView) x5.getView();
        standin.im.ImClient lisi = new standin.im.ImClient("http://127.0.0.1:" + AppHost.PORT + "/im",
                standin.im.ImServer.imId("lisi"));
        lisi.login();
        try {
            String share = new JSONObject().put("launch", true).put("list", new JSONArray().put("DOUDOU_IM"))
                    .put("message", new JSONObject().put("title", "安全月活动").put("content", "本月安全主题活动安排")
                            .put("url", page.url()).put("image", new JSONObject().put("type", "url")
                                    .put("data", host.server().url("/xhna/kind/safety.png")))).toString();
            String param = URLEncoder.encode(Base64.encodeToString(share.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "UTF-8");
            // what the engine asks the client on a tap of the page's share link
            assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "ddweb://page/share?param=" + param));
            host.pump();
            ACT_ContactsPicker picker = host.waitFor(ACT_ContactsPicker.class);
            picker.toggleSelection(new PickerIntents.StringPickerItem("lisi")); // a tap on 李四's row
            host.pump();
            host.waitForText("1人");
            host.tap(R.id.button_confirm);
            host.waitFor(ACT_OpenWebUrl.class);
            final StringBuilder heard = new StringBuilder();
            host.waitUntil("李四 gets the link", () -> {
                try {
                    heard.append(lisi.poll().toString());
                } catch (java.io.IOException e) {
                    throw new AssertionError(e);
                }
                return heard.toString().contains("ad-001.html");
            });
        } finally {
            lisi.logout();
        }
    }

    /** G7: a link of the page to a file: after "下载" the file is saved in the phone's Download folder and opened. */
    @Test
    public void downloadSavesFileInDownloadFolder() throws Exception {
        startDownload(null);
        ((MaterialDialog) host.dialog()).getActionButton(DialogAction.POSITIVE).performClick(); // "下载"
        host.pump();
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "att-001.txt");
        host.waitUntil("the file in the Download folder", () -> saved.exists()
                && new String(readAll(saved), StandardCharsets.UTF_8).equals("差旅费管理办法全文……"));
        // the app hands the file to a viewer app through its file provider; the viewer reads it back
        host.waitUntil("the file opened", () -> host.outside() != null);
        android.net.Uri uri = host.outside().getData();
        assertEquals(uri.toString(), "content", uri.getScheme());
        try (java.util.Scanner in = new java.util.Scanner(host.app().getContentResolver().openInputStream(uri), "UTF-8")) {
            assertEquals("差旅费管理办法全文……", in.useDelimiter("\\A").next());
        }
    }

    /** G7: a file whose name has a percent sign ("增长率15%.txt"): the download dialog asks for it by that name. */
    @Test
    public void downloadOfFileWithPercentInNameAsksToDownload() throws Exception {
        startDownload("attachment; filename=\"增长率15%.txt\"");
        assertEquals(host.string(R.string.common_download_notice, "增长率15%.txt"),
                ((MaterialDialog) host.dialog()).getContentView().getText().toString());
    }

    /** Opens the ad page and, as the engine does with a link to a file it does not show, starts a download of att-001.txt. */
    private void startDownload(String contentDisposition) throws Exception {
        ACT_OpenWebUrl browser = openAd();
        com.tencent.smtt.sdk.WebView x5 = WebEngine.find(browser.getWindow().getDecorView());
        new WebEngine(x5).load();
        host.pump();
        android.webkit.WebView view = (android.webkit.WebView) x5.getView();
        shadowOf(view).getDownloadListener().onDownloadStart(host.server().url("/xhna/attachment/att-001.txt"),
                "Mozilla/5.0", contentDisposition, "text/plain", 0);
        host.pump();
    }

    private static byte[] readAll(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (java.io.IOException e) {
            return new byte[0];
        }
    }

    /**
     * G6: the page's doudouJsBridge.scanQRCode({}, callback) (a prompt with the call as JSON, as the injected script sends
     * it) opens the scanner; the code read comes back to the page's callback.
     */
    @Test
    public void jsBridgeScansQrCodeForPage() throws Exception {
        ACT_OpenWebUrl browser = openAd();
        com.tencent.smtt.sdk.WebView x5 = WebEngine.find(browser.getWindow().getDecorView());
        WebEngine page = new WebEngine(x5);
        page.load();
        host.pump();
        android.webkit.WebView view = (android.webkit.WebView) x5.getView();
        assertTrue(shadowOf(view).getLastLoadedUrl(), shadowOf(view).getLastLoadedUrl().contains("b.doudouJsBridge=a"));

        CaptureActivity.setScannedCode("ROOM-3F-301");
        android.webkit.JsPromptResult result = new android.webkit.JsPromptResult(r -> { });
        boolean handled = shadowOf(view).getWebChromeClient().onJsPrompt(view, page.url(),
                "{\"method\":\"scanQRCode\",\"types\":[\"object\",\"function\"],\"args\":[{},0]}", "", result);
        assertTrue(handled);
        host.waitUntil("the scan's answer in the page", () -> shadowOf(view).getLastLoadedUrl().contains("ROOM-3F-301"));
        assertEquals("javascript:doudouJsBridge.callback(0,0,{\"code\":0,\"result\":\"ROOM-3F-301\"});", shadowOf(view).getLastLoadedUrl());
    }
}
