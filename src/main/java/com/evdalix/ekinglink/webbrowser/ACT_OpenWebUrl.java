/*
 * Shows one web page in an activity that start() launches with a URL, a title and a title-bar flag
 * passed as intent extras. initViews reads those extras and normalizes the URL, then hands the
 * WebView to WebBrowserController with a callback that drives the progress bar, the page title and
 * a close link. A JavaScript object named "native" gives pages the PARAMS_KEY string, but only
 * while the loaded page has the same scheme, host and port as the launch URL. The back key and the
 * back icon step through the WebView history before they close the activity.
 */
package com.evdalix.ekinglink.webbrowser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdalix.cordova.KeyboardAdjuster;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.common.activity.ACT_BaseRecord;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;
import com.tencent.smtt.sdk.WebView;

/**
 * Passes itself to KeyboardAdjuster as the touch-offset source, reporting the raw screen Y of the
 * latest finger-down that dispatchTouchEvent records.
 */
public class ACT_OpenWebUrl extends ACT_BaseRecord implements KeyboardAdjuster.TouchOffsetProvider {

    /**
     * ACT_OpenWebUrl4LightApp repeats these key strings as literals and launches this class with
     * them, so renaming one here breaks those reads.
     */
    private static final String SHOWTITLE_KEY = "SHOWTITLE_KEY";
    private static final String PARAMS_KEY = "PARAMS_KEY";
    private static final String URL_KEY = "URL_KEY";
    private static final String TITLE_KEY = "TITLE_KEY";
    private static final String SHOW_INFO = "SHOW_INFO";

    /**
     * Only the URL, title and title flag are set, so PARAMS_KEY is absent and paramsValue ends up
     * null, which the bridge turns into an empty string.
     */
    public static void start(Context context, String url, String title,
                             boolean showTitle) {
        Intent intent = new Intent(context, ACT_OpenWebUrl.class);
        intent.putExtra(SHOWTITLE_KEY, showTitle);
        intent.putExtra(TITLE_KEY, title);
        intent.putExtra(URL_KEY, url);
        ActivityNavigator.startActivity(context, intent);
    }

    private WebView webView;
    private ImageView appInfoImage; // 占位图
    /**
     * showInfo is the URL opened in a new instance when the info image is tapped; paramsValue is
     * the string SsoBridge hands to the page.
     */
    private String showInfo = "",paramsValue = "";
    private String url = "";
    private TextView titleView;
    private View titleBar;
    private TextView goBackText;
    private ImageView backButton;// 返回
    private ProgressBar progressBar;
    private float touchRawY;
    private float touchRawX;
    /**
     * Null before initViews creates it, or if initViews throws first, and set back to null in
     * onDestroy, so every lifecycle use checks it.
     */
    private WebBrowserController webHelper;

    // /////////////////////////////////////////////////////////////////////
    // Override methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.planeticket_main);
        // Any exception from initViews is printed and swallowed, leaving the activity open with
        // whatever views were set up before it.
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        Intent intent = getIntent();
        // Below API 18 no keyboard adjustment is attached, though touch positions are still
        // recorded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            KeyboardAdjuster.attach(this, this);
        }
        webView = (WebView) findViewById(R.id.web);
        appInfoImage = (ImageView) findViewById(R.id.image_app_info);
        // 进度条
        progressBar = (ProgressBar) findViewById(R.id.progress_loading);
        progressBar.setVisibility(View.VISIBLE);

        backButton = (ImageView) findViewById(R.id.image_planeticket_back);
        goBackText = (TextView) findViewById(R.id.tv_GoBACK);
        titleView = (TextView) findViewById(R.id.txt_title);
        titleBar = findViewById(R.id.relativeLayout1);

        String titleStr = intent.getStringExtra(TITLE_KEY);
        if (TextUtils.isEmpty(titleStr)) {
            titleView.setText(getString(R.string.common_webpage));
        } else {
            titleView.setText(titleStr);
        }
        // The title bar is hidden only when the extra is present and false; without the extra it
        // stays visible.
        if (intent.hasExtra(SHOWTITLE_KEY)) {
            if (!getIntent().getBooleanExtra(SHOWTITLE_KEY, true)) {
                titleBar.setVisibility(View.GONE);
            }
        }
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Steps back one history entry and closes the activity only when no history is
                // left.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    ACT_OpenWebUrl.this.finish();
                }
            }
        });
        goBackText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ACT_OpenWebUrl.this.finish();
            }
        });
        // Stays hidden until onPageFinished first finds back history.
        goBackText.setVisibility(View.GONE);
        appInfoImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The new instance gets an empty PARAMS_KEY, so its bridge always hands out an
                // empty string.
                Intent intent = new Intent(ACT_OpenWebUrl.this,ACT_OpenWebUrl.class);
                intent.putExtra(URL_KEY, showInfo);
                intent.putExtra(PARAMS_KEY, "");  // 默认占位展示不需要传参
                ActivityNavigator.startActivity(ACT_OpenWebUrl.this, intent);
            }
        });
        // The info image is made visible only for a non-empty SHOW_INFO; otherwise it keeps its
        // layout visibility.
        if (intent.hasExtra(SHOW_INFO)) {
            showInfo = intent.getStringExtra(SHOW_INFO);
            if (!TextUtils.isEmpty(showInfo)) {
                appInfoImage.setVisibility(View.VISIBLE);
            }
        }
        // The normalized value is both the first page loaded and the origin that isTrustedOrigin
        // compares each later page against.
        url = intent.getStringExtra(URL_KEY);
        // 规范化URL
        url = UrlNormalizer.normalizeUrl(url);

        webHelper = new WebBrowserController(this, webView);
        webHelper.setupWebView();

        webHelper.setCallback(new WebBrowserController.WebBrowserCallback() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Updated on every navigation start, so the bridge check follows link clicks and
                // redirects.
                currentPageUrl = url;
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // Once any page has finished, a second getSsoInfo call returns empty.
                pageFinished = true;
                // The close link is shown at most once, on the first finished page that has back
                // history.
                if (!backButtonShown && webView.canGoBack()) {
                    goBackText.setVisibility(View.VISIBLE);
                    backButtonShown = true;
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);

            }

            @Override
            public void onTitleReceived(String pageTitle) {
                super.onTitleReceived(pageTitle);
                // An empty page title keeps the text already shown.
                if (!TextUtils.isEmpty(pageTitle)) {
                    titleView.setText(pageTitle);
                }
            }
        });
        paramsValue = intent.getStringExtra(PARAMS_KEY);
        // Registered before loadUrl so the first page's script can call it.
        webView.addJavascriptInterface(new SsoBridge(), "native");
        currentPageUrl = url; // the first page's script may ask before onPageStarted has run
        webView.loadUrl(url);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only finger-down updates the stored coordinates; moves and lifts leave them as they
        // were.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchRawX = event.getRawX();
            touchRawY = event.getRawY();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public int getTouchY() {
        // Truncated to int; touchRawX is recorded but never reported.
        return (int) touchRawY;
    }

    // 监听按键事件 对于返回键进行WebView的后退事件处理,那么在用户执行后退操作时，webView组件就不会关闭，而是执行后退事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed while history exists, so it leaves the activity only from the
        // first page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webHelper != null) {
            webHelper.resumeWebView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webHelper != null) {
            webHelper.onDestroy();
        }
    }

    @Override
    public void onDestroy() {
        // Releasing the downloader and nulling the controller here turns any later lifecycle or
        // result forwarding into a no-op.
        if (webHelper != null) {
            webHelper.releaseDownloader();
            webHelper = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (webHelper != null) {
            webHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    private boolean ssoConsumed = false;
    private boolean pageFinished = false;
    private boolean backButtonShown = false;
    /**
     * Volatile, so a bridge call sees the latest value that onPageStarted wrote.
     */
    private volatile String currentPageUrl;

    /**
     * False when either URL is null or the launch URL lacks a scheme or host; otherwise scheme and
     * host match ignoring case and ports go through portOf. Example: launch scheme HTTPS, host A,
     * no port, against a page on https, host a, port 443 gives 443 on both sides and true, while
     * port 8443 gives false.
     */
    private boolean isTrustedOrigin() {
        String current = currentPageUrl;
        if (current == null || url == null) {
            return false;
        }
        Uri expected = Uri.parse(url);
        Uri actual = Uri.parse(current);
        return expected.getHost() != null && expected.getScheme() != null
                && expected.getScheme().equalsIgnoreCase(actual.getScheme())
                && expected.getHost().equalsIgnoreCase(actual.getHost())
                && portOf(expected) == portOf(actual);
    }

    // The engine reports a page without its scheme's default port.
    private static int portOf(Uri uri) {
        // -1 means no explicit port; any scheme other than https, null included, falls back to 80.
        if (uri.getPort() != -1) {
            return uri.getPort();
        }
        return "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
    }

    /**
     * Both methods return an empty string instead of null, whether the origin check fails or no
     * value was passed.
     */
    private class SsoBridge {
        @JavascriptInterface
        public String getSsoInfo() {
            if (!isTrustedOrigin()) {
                return "";
            }
            // 页面加载完成后，已取过的SSO信息不再重复提供
            if (ssoConsumed && pageFinished) {
                return "";
            }
            // Before any page finishes, repeated calls all get the value; a call at load time sets
            // ssoConsumed, and after onPageFinished sets pageFinished, each later call returns
            // empty, even on a page of the same origin. An origin mismatch returns early without
            // consuming it.
            ssoConsumed = true;
            return paramsValue == null ? "" : paramsValue;
        }

        @JavascriptInterface
        public String getSsoInfoAlways() {
            // Ignores both flags; only the origin check applies.
            if (!isTrustedOrigin()) {
                return "";
            }
            return paramsValue == null ? "" : paramsValue;
        }
    }
}
