package com.evdalix.ekinglink.lightapp;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The web engine's part for a page on an X5 web view, which Robolectric does not render: it fetches the URL the view
 * was told to load, adds it to the history, and tells the view's clients that the page started, its title (the
 * &lt;title&gt;, or the URL when there is none, as a browser does) and that it finished. A tap on a link asks the
 * client first and loads the link when the client leaves it to the engine. With TitledShadowWebView among the test's
 * shadows, the view's getTitle() answers the page's title as well.
 */
public class WebEngine {
    private final WebView view;
    private String html = "";
    private String current;

    public WebEngine(com.tencent.smtt.sdk.WebView x5) {
        this.view = (WebView) x5.getView();
    }

    /** The first X5 web view shown in the view tree. */
    public static com.tencent.smtt.sdk.WebView find(View v) {
        if (v instanceof com.tencent.smtt.sdk.WebView && v.isShown()) {
            return (com.tencent.smtt.sdk.WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                com.tencent.smtt.sdk.WebView w = find(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /** The URL of the page in the view (javascript: URLs that the app runs in the page do not navigate). */
    public String url() {
        return current;
    }

    /** Loads the URL the view was last told to load. */
    public void load() throws Exception {
        String url = shadowOf(view).getLastLoadedUrl();
        shadowOf(view).pushEntryToHistory(url);
        show(url);
    }

    /** Shows the page that the view's history is at (after a back), as the engine does. */
    public void show() throws Exception {
        show(view.getUrl());
    }

    private void show(String url) throws Exception {
        current = url;
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            html = new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
        Matcher t = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL).matcher(html);
        android.webkit.WebViewClient client = shadowOf(view).getWebViewClient();
        android.webkit.WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        String title = t.find() ? t.group(1) : url;
        if (shadowOf(view) instanceof TitledShadowWebView) {
            ((TitledShadowWebView) shadowOf(view)).setTitle(title);
        }
        client.onPageStarted(view, url, null);
        chrome.onReceivedTitle(view, title);
        chrome.onProgressChanged(view, 100);
        client.onPageFinished(view, url);
    }

    /** A tap on the link with this text on the page. */
    public void tapLink(String text) throws Exception {
        Matcher a = Pattern.compile("<a [^>]*href=\"([^\"]*)\"[^>]*>" + Pattern.quote(text) + "</a>").matcher(html);
        if (!a.find()) {
            throw new AssertionError("no link \"" + text + "\" on the page: " + html);
        }
        String url = new URL(new URL(current), a.group(1)).toString();
        if (!shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url)) {
            view.loadUrl(url);
            load();
        }
    }
}
