package com.evdalix.ekinglink.lightapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_Main;
import com.evdalix.ekinglink.host.AppHost;
import com.evdalix.ekinglink.host.AppRunner;
import com.evdalix.ekinglink.webbrowser.ACT_OpenWebUrl;

import com.dtr.zbar.scan.CaptureActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/** G7: the web browser, opened from the work tab's ad banner: load, title, back. */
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
