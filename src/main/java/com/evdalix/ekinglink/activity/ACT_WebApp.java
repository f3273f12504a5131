/*
 * Hosts a light app inside a Cordova-based web activity. On creation it reads the app's id, name
 * and version from the launching intent and copies the signed-in user's details into AccountStore.
 * It then builds web views whose clients send page start, progress and title to the title bar of
 * the top entry of the inherited page stack. Closable pages get a title bar, a primary-colored
 * status bar and a JavaScript bridge named "native" that gives SSO info only to pages at the
 * origin it was issued for, checked against the URL each view last started loading. Page show,
 * pop, enter and exit events go to the page tracker unless the intent's isDebug extra is set, with
 * URLs shortened to paths inside the light app's download folder.
 */
package com.evdalix.ekinglink.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdalix.cordova.PageParams;
import com.evdalix.cordova.WebAppActivity;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.ekinglink.base.statusbar.StatusBarUtil;
import com.evdalix.ekinglink.common.analytics.ActivityAnimator;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.cordovaplugin.utils.AccountStore;
import com.evdalix.ekinglink.cordovaplugin.utils.CordovaLoginHelper;
import com.evdalix.ekinglink.javabean.EvdalixUserDetail;
import com.evdalix.ekinglink.javabean.LoginUserInfo;
import com.evdalix.ekinglink.lightapp.download.DownloadManagerHolder;
import com.evdalix.ekinglink.session.LoginState;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.evdalix.ekinglink.webbrowser.ACT_OpenWebUrl;
import com.evdalix.ekinglink.webbrowser.EngineChromeClient;
import com.evdalix.ekinglink.webbrowser.UrlInterceptWebViewClient;
import com.evdalix.ekinglink.webbrowser.WebDownloadListener;
import com.evdalix.ekinglink.widget.blur.MyBlurLayout;
import com.drabera.mobile.android.frameworks.service.GKNetWorkUtil;
import com.drabera.mobile.android.frameworks.service.tracking.PageInfo;
import com.drabera.mobile.android.frameworks.service.tracking.PageTrackable;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.engine.SystemWebViewEngine;

public class ACT_WebApp extends WebAppActivity implements PageTrackable, PageInfo {

    /**
     * Light app identity from the launching intent; initLightAppInfo turns null or empty extras
     * into "", so the three getters never return null.
     */
    private String lightAppId = "";
    private String lightAppName = "";
    private String lightAppVersion = "";
    // the page each web view shows, read by the SSO bridges off the UI thread
    private final Map<WebView, String> pageUrls = Collections.synchronizedMap(new WeakHashMap<WebView, String>());

    /**
     * Web view client installed by makeWebView: it records each view's starting URL in pageUrls
     * for isPageFrom, and drives the progress bar and title of whichever page is on top of the
     * stack.
     */
    private class PageLoadClient extends UrlInterceptWebViewClient {

        public PageLoadClient(SystemWebViewEngine parentEngine) {
            super(parentEngine);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Stored when a load starts, so from this point isPageFrom compares against the page
            // now loading rather than the previous one.
            pageUrls.put(view, url);
            showProgress();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideProgress();
            // Uses the title the view holds at finish; updateTitle ignores an empty one and leaves
            // the earlier text.
            updateTitle(view.getTitle());
        }
    }

    /**
     * Created in onCreate and used again in onPostCreate, so it must exist before that callback
     * runs.
     */
    protected SwipeBackActivityHelper swipeHelper;
    protected ActivityAnimator activityAnimator;
    private MyBlurLayout blurLayout;

    /**
     * Set by shouldSkipExit after it reports an exit; the next shouldSkipEnter records the top
     * page again and clears it.
     */
    private boolean reportPending = false;
    
    /**
     * 状态栏颜色
     */
    private int statusBarColor = Color.BLACK;

    /**
     * The status bar color and the intent and user data are set before super.onCreate, so the
     * light app fields and AccountStore values are filled during superclass setup; the animator,
     * blur layout and swipe helper are created after it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// 初始化状态栏颜色
        statusBarColor = ContextCompat.getColor(this, R.color.black);
        StatusBarUtil.setColor(this, statusBarColor);
        initLightAppInfo();
        super.onCreate(savedInstanceState);
        initActivityAnimator();
        if (activityAnimator != null) {
            activityAnimator.readExtras();
        }
        // findViewById returns null until a content view exists, so the blur layout is looked up
        // only after super.onCreate.
        blurLayout = (MyBlurLayout) findViewById(R.id.layout_base_root);
        swipeHelper = new SwipeBackActivityHelper(this);
        swipeHelper.onActivityCreate();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Any exception from the swipe helper is ignored so that creation still completes.
        try {
            swipeHelper.onPostCreate();
        } catch (Exception e) {
        }
    }

    /**
     * Creates the animator only if none exists yet, so a second call keeps the first instance.
     */
    protected void initActivityAnimator() {
        if (activityAnimator == null) {
            activityAnimator = new ActivityAnimator(this);
        }
    }

    @Override
    public void loadStartPage() {
        // When LoginState.isNetworkReady() is false, the start page is not loaded and only an
        // error is logged.
        if (LoginState.isNetworkReady()) {
            super.loadStartPage();
        } else {
            Logger2.error("已经退出登录，需要重新启动");
        }
    }

    public MyBlurLayout getBlurLayout() {
        // Null before onCreate has looked the layout up, or when the layout has no view with that
        // id.
        return blurLayout != null ? blurLayout : null;
    }

    /**
     * 设置状态栏颜色，颜色未变化时不做处理
     *
     * @param color 状态栏颜色
     */
    public void setStatusBarColor(int color) {
        // The comparison means repeated calls from showTopPage and popTo with an unchanged color
        // do not call StatusBarUtil again.
        if(color != statusBarColor) {
            statusBarColor = color;
            StatusBarUtil.setColor(this, color);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation runs after super.finish(); nothing happens when no animator was
        // created.
        if (activityAnimator != null) {
            activityAnimator.playAnimation();
        }
    }

    private void initLightAppInfo() {
        final Intent intent = getIntent();
        lightAppId = intent.getStringExtra("lightAppID");
        lightAppName = intent.getStringExtra("lightAppName");
        lightAppVersion = intent.getStringExtra("lightAppVersionNo");
        // getStringExtra gives null for a missing extra; null and the empty string both become "".
        if (TextUtils.isEmpty(lightAppId)) {
            lightAppId = "";
        }
        if (TextUtils.isEmpty(lightAppName)) {
            lightAppName = "";
        }
        if (TextUtils.isEmpty(lightAppVersion)) {
            lightAppVersion = "";
        }

        // When there is no user detail, each AccountStore entry is written as "" rather than
        // skipped, so values saved for an earlier user do not carry over.
        EvdalixUserDetail userDetail = UserSession.getUserDetail();
        if (userDetail != null) {
            AccountStore.saveAccount(this, userDetail.getUserAccount());
            AccountStore.saveName(this, userDetail.getUserName());
            AccountStore.saveNumber(this, userDetail.getUserID());
            AccountStore.saveOrganFullName(this, userDetail.getCompany());
            AccountStore.saveTel(this, userDetail.getMobile());
            AccountStore.saveNodeId(this, userDetail.getCompanyID());
        } else {
            AccountStore.saveAccount(this, "");
            AccountStore.saveName(this, "");
            AccountStore.saveNumber(this, "");
            AccountStore.saveOrganFullName(this, "");
            AccountStore.saveTel(this, "");
            AccountStore.saveNodeId(this, "");
        }
        // Token and organization path come from the login profile, held apart from the user
        // detail, and are cleared the same way when it is missing.
        LoginUserInfo loginUserInfo = UserSession.getUserProfile();
        if (loginUserInfo != null) {
            AccountStore.saveLoginToken(this, loginUserInfo.getQyyToken());
            AccountStore.saveOrganPath(this, loginUserInfo.getOrganOrder());
        } else {
            AccountStore.saveLoginToken(this, "");
            AccountStore.saveOrganPath(this, "");
        }
    }

    public String getLightAppId() {
        return lightAppId;
    }

    public String getLightAppName() {
        return lightAppName;
    }

    public String getLightAppVersion() {
        return lightAppVersion;
    }

    /**
     * Wraps the Cordova view in the ui_weburl_content layout: the view goes into
     * web_layout_content, the title bar is hidden for this first page, close ends the activity and
     * back goes through onBackPressed. If the layout has no content container, the superclass
     * builds the content view instead.
     */
    @Override
    protected View makeContentView(CordovaWebView webView) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent, so the returned root is the layout's own top view.
        View contentView = inflater.inflate(R.layout.ui_weburl_content, null);
        LinearLayout webContentLayout = (LinearLayout) ViewHolderUtils.findViewCached(contentView, R.id.web_layout_content);
        if (webContentLayout != null) {
            webContentLayout.addView(webView.getView());
            View titleView = ViewHolderUtils.findViewCached(contentView, R.id.web_layout_title);
            if (titleView != null) {
                titleView.setVisibility(View.GONE);
            }
            TextView closeText = (TextView) ViewHolderUtils.findViewCached(contentView, R.id.web_txt_close);
            if (closeText != null) {
                closeText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        endActivity();
                    }
                });
            }
            TextView backText = (TextView) ViewHolderUtils.findViewCached(contentView, R.id.web_txt_back);
            if (backText != null) {
                backText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
            return contentView;
        }
        return super.makeContentView(webView);
    }

    /**
     * Takes the superclass's web view and, only when its view is a WebView, adds a download
     * listener; when the engine is also a SystemWebViewEngine it swaps in PageLoadClient and a
     * chrome client that pass progress and titles on. Any other view or engine is returned
     * unchanged.
     */
    @Override
    protected CordovaWebView makeWebView() {
        CordovaWebView cordovaView = super.makeWebView();
        View appView = cordovaView.getView();
        if (appView != null) {
            if (appView instanceof WebView) {
                WebView webView = (WebView) appView;
                // 自定义下载服务
                WebDownloadListener downloadListener = new WebDownloadListener(this, webView);
                webView.setDownloadListener(downloadListener);
                // Kept so onDestroy can stop its downloads; the list is a field initializer, so it
                // exists before onCreate runs.
                downloadListeners.add(downloadListener);
                CordovaWebViewEngine cordovaEngine = cordovaView.getEngine();
                if (cordovaEngine != null && cordovaEngine instanceof SystemWebViewEngine) {
                    SystemWebViewEngine systemWebEngine = (SystemWebViewEngine) cordovaEngine;
                    PageLoadClient pageClient = new PageLoadClient(systemWebEngine);
                    webView.setWebViewClient(pageClient);
                    webView.setWebChromeClient(new EngineChromeClient(systemWebEngine) {
                        @Override
                        public void onProgressChanged(WebView view, int newProgress) {
                            // Progress goes to the top page's bar, whichever view reported it.
                            updateProgress(newProgress);
                            super.onProgressChanged(view, newProgress);
                        }

                        @Override
                        public void onReceivedTitle(WebView view, String title) {
                            super.onReceivedTitle(view, title);
                            updateTitle(title);
                        }

                    });
                }
            }
        }
        return cordovaView;
    }

    /**
     * After the superclass shows the page, restyles the top of the stack: a closable page gets its
     * title bar and the colorPrimaryDark status bar, any other page a hidden title bar and black.
     * The app info icon appears only when the page has a non-empty extra, and opens that extra as
     * a URL in ACT_OpenWebUrl with empty params.
     */
    @Override
    protected void showTopPage(String url) {
        super.showTopPage(url);
        // With an empty stack or a top page that has no view yet, nothing is changed.
        if (pageStack == null || pageStack.isEmpty()) return;
        PageParams pageParams = pageStack.lastElement();
        if (pageParams == null) return;
        if (pageParams.getView() == null) return;
        View topView = pageParams.getView();
        View titleView = ViewHolderUtils.findViewCached(topView, R.id.web_layout_title);
        // The status bar color is only updated when the page layout has a title bar view; pages
        // without one keep the current color.
        if (titleView != null) {
            titleView.setVisibility(pageParams.isClosable() ? View.VISIBLE : View.GONE);
            setStatusBarColor(pageParams.isClosable() ? ContextCompat.getColor(this, R.color.colorPrimaryDark) : ContextCompat.getColor(this, R.color.black));
        }
        ImageView imageInfo = (ImageView) ViewHolderUtils.findViewCached(topView, R.id.web_image_app_info);
        if (imageInfo != null) {
            if(!TextUtils.isEmpty(pageParams.getExtra())) {
                imageInfo.setVisibility(View.VISIBLE);
                imageInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ACT_WebApp.this,
                                ACT_OpenWebUrl.class);
                        intent.putExtra("URL_KEY",
                                pageParams.getExtra());
                        intent.putExtra("PARAMS_KEY",
                                "");
                        ActivityNavigator.startActivity(ACT_WebApp.this, intent);
                    }
                });
            } else {
                imageInfo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * After the pop, applies the same closable-page status bar rule as showTopPage to the new top
     * page, but without requiring a title bar view.
     */
    @Override
    public void popTo(String popKey, int popStyle) {
        super.popTo(popKey, popStyle);
        if (pageStack == null || pageStack.isEmpty()) return;
        PageParams pageParams = pageStack.lastElement();
        if (pageParams == null) return;
        if (pageParams.getView() == null) return;
        setStatusBarColor(pageParams.isClosable() ? ContextCompat.getColor(this, R.color.colorPrimaryDark) : ContextCompat.getColor(this, R.color.black));
    }

    /**
     * Only closable pages get the SSO bridge. It is registered as "native" before the superclass
     * call, carrying that page's params as the SSO info and its URL as the origin the info belongs
     * to.
     */
    @Override
    public void loadPageView(CordovaWebView targetView, PageParams pageParams) {
        if (pageParams.isClosable()) {
            View targetWebView = targetView.getView();
            if (targetWebView != null) {
                if (targetWebView instanceof WebView) {
                    WebView webSsoView = (WebView) targetWebView;
                    SsoJsBridge ssoJsBridge = new SsoJsBridge(pageParams.getParams(), webSsoView, pageParams.getUrl());
                    webSsoView.addJavascriptInterface(ssoJsBridge, "native");
                }
            }
        }
        super.loadPageView(targetView, pageParams);
    }

    /**
     * Whether the page in view is at the origin (scheme, host and port) of url, the page that the SSO
     * info was given for. Before its first page has started, the view counts as showing url.
     */
    protected boolean isPageFrom(WebView view, String url) {
        // A null url never matches, so a bridge built with one returns "" from both methods.
        if (url == null) {
            return false;
        }
        // With no recorded URL, the expected URL stands in as the actual one, so the check passes
        // whenever url has a scheme.
        String current = pageUrls.get(view);
        Uri expected = Uri.parse(url);
        Uri actual = Uri.parse(current == null ? url : current);
        // Schemes must be present and equal ignoring case, hosts equal ignoring case (two missing
        // hosts both read "null" and match), and ports equal after defaults: an https URL with no
        // port matches the same host with port 443, but not the same host over http.
        return expected.getScheme() != null && expected.getScheme().equalsIgnoreCase(actual.getScheme())
                && String.valueOf(expected.getHost()).equalsIgnoreCase(String.valueOf(actual.getHost()))
                && portOf(expected) == portOf(actual);
    }

    // The engine reports a page without its scheme's default port.
    private static int portOf(Uri uri) {
        if (uri.getPort() != -1) {
            return uri.getPort();
        }
        // Every scheme other than https, http included, falls back to 80, so two port-less URLs of
        // any other scheme also match on port.
        return "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
    }

    /**
     * One bridge per closable page view, called from the page's JavaScript; both methods give ""
     * unless the view's current page shares the origin of pageUrl.
     */
    private class SsoJsBridge {

        private boolean ssoFetched = false;
        private String ssoInfo = "";
        private final WebView view;
        private final String pageUrl;

        public SsoJsBridge(String info, WebView view, String pageUrl) {
            ssoInfo = info;
            this.view = view;
            this.pageUrl = pageUrl;
        }

        /**
         * Hands the info out once: the first call from a matching page gets it and sets
         * ssoFetched, and later calls get "". A call from another origin returns "" without using
         * up that single read.
         */
        @JavascriptInterface
        public String getSsoInfo() {
            String tempInfo = "";
            if (!ssoFetched && isPageFrom(view, pageUrl)) {
                ssoFetched = true;
                // A null info is returned as "" but still counts as the one read.
                tempInfo = ssoInfo == null ? "" : ssoInfo;
            }
            return tempInfo;
        }

        /**
         * Same origin check without the one-time limit; it still returns the info after getSsoInfo
         * has used its read.
         */
        @JavascriptInterface
        public String getSsoInfoAlways() {
            if (!isPageFrom(view, pageUrl)) {
                return "";
            }
            return ssoInfo == null ? "" : ssoInfo;
        }
    }


    /**
     * Shows the bar only for a closable top page whose title bar is currently visible;
     * hideProgress and updateProgress skip that visibility check.
     */
    protected void showProgress() {
        if (pageStack == null || pageStack.isEmpty())
            return;
        PageParams pageParams = pageStack.lastElement();
        if (pageParams == null)
            return;
        if (pageParams.isClosable()) {

            View topView = pageParams.getView();
            if (topView == null)
                return;
            ProgressBar progress = (ProgressBar) ViewHolderUtils.findViewCached(topView, R.id.web_progress);
            View titleView = ViewHolderUtils.findViewCached(topView, R.id.web_layout_title);
            if (progress != null && titleView != null && titleView.getVisibility() == View.VISIBLE) {
                progress.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Like the other progress and title helpers, acts on the view of the top page, not on the web
     * view whose client called it.
     */
    protected void hideProgress() {
        if (pageStack == null || pageStack.isEmpty())
            return;
        PageParams pageParams = pageStack.lastElement();
        if (pageParams == null)
            return;
        if (pageParams.isClosable()) {
            View topView = pageParams.getView();
            if (topView == null)
                return;
            ProgressBar progress = (ProgressBar) ViewHolderUtils.findViewCached(topView, R.id.web_progress);
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * newProgress comes from the chrome client's onProgressChanged and is set on the bar as
     * received.
     */
    protected void updateProgress(int newProgress) {
        if (pageStack == null || pageStack.isEmpty())
            return;
        PageParams pageParams = pageStack.lastElement();
        if (pageParams == null)
            return;
        if (pageParams.isClosable()) {
            View topView = pageParams.getView();
            if (topView == null)
                return;
            ProgressBar progress = (ProgressBar) ViewHolderUtils.findViewCached(topView, R.id.web_progress);
            if (progress != null) {
                progress.setProgress(newProgress);
            }
        }
    }

    /**
     * Empty titles are dropped, so an empty title from onReceivedTitle or getTitle does not blank
     * one already shown; only closable top pages have their title text set.
     */
    protected void updateTitle(String title) {
        if (TextUtils.isEmpty(title))
            return;
        if (pageStack == null || pageStack.isEmpty())
            return;
        PageParams pageParams = pageStack.lastElement();
        if (pageParams == null)
            return;
        if (pageParams.isClosable()) {
            View topView = pageParams.getView();
            if (topView == null)
                return;
            TextView txtTitle = (TextView) ViewHolderUtils.findViewCached(topView, R.id.web_txt_title);
            if (txtTitle != null) {
                txtTitle.setText(title);
            }
        }
    }

    /**
     * Back walks the inherited appView's history first and consumes the key; only when it cannot
     * go back does the superclass handle it. If its view is not a WebView, the key is still
     * consumed without navigating.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && appView != null && appView.canGoBack()) {
            View topview = appView.getView();
            if (topview != null && topview instanceof WebView) {
                ((WebView) topview).goBack(); // goBack()表示返回WebView的上一页面
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Filled by makeWebView and emptied in onDestroy after each listener's downloads are stopped.
     */
    private List<WebDownloadListener> downloadListeners = new ArrayList<WebDownloadListener>();

    /**
     * After superclass teardown, stops the downloads of every view this activity created and, when
     * accountKey is non-empty, calls CordovaLoginHelper.initFromActivity with this activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(downloadListeners != null) {
            for(WebDownloadListener listener : downloadListeners) {
                listener.stopDownloads();
            }
            downloadListeners.clear();
        }
        if (!TextUtils.isEmpty(accountKey)) {
            CordovaLoginHelper.initFromActivity(this);
        }
    }

    @Override
    protected String getLogLevel() {
        return "ERROR";
    }

    /**
     * getClass() gives the runtime class, so ACT_WebAppSoftware reports its own simple name; with
     * the isDebug extra set the name is empty.
     */
    @Override
    public String getPageName() {
        if (!getIntent().getBooleanExtra("isDebug", false)) {
            return this.getClass().getSimpleName();
        }
        return "";
    }

    @Override
    public String getPageParams() {
        return "";
    }

    /**
     * Outside debug mode it always returns true; if tracking is on and an exit was reported since
     * the last enter, it records the top page again with its params and clears reportPending. In
     * debug mode it returns false and records nothing.
     */
    @Override
    public boolean shouldSkipEnter() {
        if (!getIntent().getBooleanExtra("isDebug", false)) {
            if (LifecycleTracker.networkStatsEnabled && reportPending) {
                if (pageStack != null && pageStack.size() > 0) {
                    PageParams page = pageStack.peek();
                    if (page != null) {
                        String url = page.getUrl();
                        // The tracked name is the app id, a fixed separator and the path from
                        // toRelativePath, the same form every tracker call here uses.
                        url = lightAppId + "-》" + toRelativePath(url);
                        GKNetWorkUtil.getInstance(MainApplication.getInstance()).getPageTracker().recordObject(page.getView(), url, page.getParams(),
                                lightAppId, lightAppVersion);
                    }
                }
                reportPending = false;
            }
            return true;
        }
        return false;
    }

    /**
     * Outside debug mode it returns true and, when tracking is on, reports an exit event for the
     * top page and sets reportPending so the next shouldSkipEnter records it again. With tracking
     * off the flag is left unchanged.
     */
    @Override
    public boolean shouldSkipExit() {
        if (!getIntent().getBooleanExtra("isDebug", false)) {
            if (LifecycleTracker.networkStatsEnabled) {
                if (pageStack != null && pageStack.size() > 0) {
                    PageParams page = pageStack.peek();
                    if (page != null) {
                        String url = page.getUrl();
                        url = lightAppId + "-》" + toRelativePath(url);
                        GKNetWorkUtil.getInstance(MainApplication.getInstance()).getPageTracker().recordSimpleEvent(page.getView(), url,
                                lightAppId, lightAppVersion);
                    }
                }
                reportPending = true;
            }
            return true;
        }
        return false;
    }

    /**
     * Records each page as it is shown, with its params, after the superclass has handled it.
     */
    @Override
    public void onPageShown(PageParams currentPage) {
        super.onPageShown(currentPage);
        if (!getIntent().getBooleanExtra("isDebug", false)) {
            if (LifecycleTracker.networkStatsEnabled) {
                String url = currentPage.getUrl();
                url = lightAppId + "-》" + toRelativePath(url);
                GKNetWorkUtil.getInstance(MainApplication.getInstance()).getPageTracker().recordObject(currentPage.getView(), url,
                        currentPage.getParams(), lightAppId, lightAppVersion);
            }
        }
    }

    /**
     * Reports an exit event for the popped page, then calls forgetObject on its view, the
     * counterpart of the recordObject done in onPageShown.
     */
    @Override
    public void onPagePopped(PageParams currentPage) {
        super.onPagePopped(currentPage);
        if (!getIntent().getBooleanExtra("isDebug", false)) {
            if (LifecycleTracker.networkStatsEnabled) {
                String url = currentPage.getUrl();
                url = lightAppId + "-》" + toRelativePath(url);
                GKNetWorkUtil.getInstance(MainApplication.getInstance()).getPageTracker().recordSimpleEvent(currentPage.getView(), url,
                        lightAppId, lightAppVersion);
                GKNetWorkUtil.getInstance(MainApplication.getInstance()).getPageTracker().forgetObject(currentPage.getView());
            }
        }
    }

    /**
     * Passes a key and JSON text to the tracker's sendRecord, under the same debug and tracking
     * switches as the page events.
     */
    public void reportLog(String key, String jsonData) {
        if (!getIntent().getBooleanExtra("isDebug", false)) {
            if (LifecycleTracker.networkStatsEnabled) {
                GKNetWorkUtil.getInstance(MainApplication.getInstance()).getPageTracker().sendRecord(key, jsonData);
            }
        }
    }

    public String toRelativePath(String originalPath) {
        String resultPath = originalPath;
        try {
            resultPath = resolveUriPath(this, Uri.parse(originalPath));
            if (TextUtils.isEmpty(resultPath)) {
                return originalPath;
            }
            String root = DownloadManagerHolder.getInstance().getDownloadDir();
            if (!resultPath.startsWith(root)) {
                return originalPath;
            }
            int length = root.length();
            // A path equal to the directory itself makes this substring throw, and the catch then
            // returns the original string.
            String temp = resultPath.substring(length + 1);
            // If no separator is left, indexOf gives -1 and the +1 starts the cut at 0, keeping
            // the rest whole.
            int index = temp.indexOf(File.separator) + 1;
            temp = temp.substring(index);
            resultPath = temp;
        } catch (Exception e) {
            e.printStackTrace();
            resultPath = originalPath;
        }
        return resultPath;
    }

    /**
     * A URI with no scheme gives its path, a file URI its canonical path (the raw path if that
     * fails), a content URI the DATA column of its first row; any other scheme or a null URI gives
     * null.
     */
    public static String resolveUriPath(Context context, Uri uri) {
        String returnPath = null;
        if (uri == null) {
            return null;
        }
        final String scheme = uri.getScheme();
        if (scheme == null)
            returnPath = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            returnPath = uri.getPath();
            try {
                if (!TextUtils.isEmpty(returnPath)) {
                    File file = new File(returnPath);
                    // getCanonicalPath resolves . and .. segments and symbolic links.
                    returnPath = file.getCanonicalPath();
                }
            } catch (Exception e) {
            }
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Only the first row is read; a missing column or an empty result leaves the path
            // null, and a non-null cursor is closed.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    final int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        returnPath = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return returnPath;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ui_light_app_base;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
