/*
 * Runs the same kind of web page screen on the ACT_WebApp Cordova activity: it colors the status
 * bar, then loadStartPage reads the same intent extras as ACT_OpenWebUrl, normalizes the URL,
 * initializes the Cordova web view if needed and loads the page. makeWebView attaches a "native"
 * JavaScript object that hands the PARAMS_KEY string to pages that pass isPageFrom. The hooks at
 * the end route progress and title updates to this layout's progress bar and title text.
 */
package com.evdalix.ekinglink.webbrowser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_WebApp;
import com.evdalix.ekinglink.base.statusbar.StatusBarUtil;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;
import com.tencent.smtt.sdk.WebView;

import org.apache.cordova.CordovaWebView;

public class ACT_OpenWebUrl4LightApp extends ACT_WebApp {
    private ProgressBar progressBar;
    private TextView backButton,goBackText;
    private ImageView appInfoImage; // 占位图
    private String showInfo = "";
    private String paramsValue = "";
    private TextView titleView;
    private View titleBar;
    private boolean ssoConsumed = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setStatusBarColor(ContextCompat.getColor(ACT_OpenWebUrl4LightApp.this, R.color.statusbarcolor));
        super.onCreate(savedInstanceState);
    }

    /**
     * Routes the base class's status bar coloring through StatusBarUtil.
     */
    @Override
    public void setStatusBarColor(int color) {
        // 设置状态栏颜色
        StatusBarUtil.setColor(ACT_OpenWebUrl4LightApp.this, color);
    }

    @Override
    public void loadStartPage() {
        Intent intent = getIntent();
        appInfoImage = (ImageView) findViewById(R.id.image_app_info);
        // 进度条
        progressBar = (ProgressBar) findViewById(R.id.progress_loading);
        progressBar.setVisibility(View.VISIBLE);

        backButton = (TextView) findViewById(R.id.txtViewBack);
        goBackText = (TextView) findViewById(R.id.tv_GoBACK);
        titleView = (TextView) findViewById(R.id.txt_title);
        titleBar = findViewById(R.id.relativeLayout1);

        // These literals must match ACT_OpenWebUrl's keys so both activities accept the same
        // Intent.
        String titleStr = getIntent().getStringExtra("TITLE_KEY");
        if (TextUtils.isEmpty(titleStr)) {
            titleView.setText(getString(R.string.common_webpage));
        } else {
            titleView.setText(titleStr);
        }
        if (intent.hasExtra("SHOWTITLE_KEY")) {
            if (!getIntent().getBooleanExtra("SHOWTITLE_KEY", true)) {
                titleBar.setVisibility(View.GONE);
            }
        }
        // Goes back only when the underlying view is the WebView class and Cordova reports
        // history; otherwise it closes the activity.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                View currentView = appView.getView();
                if (currentView != null && currentView instanceof WebView
                        && appView.canGoBack()) {
                    ((WebView) currentView).goBack();
                } else {
                    ACT_OpenWebUrl4LightApp.this.finish();
                }
            }
        });

        // This class never changes the close link's visibility, so the layout's setting applies.
        goBackText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ACT_OpenWebUrl4LightApp.this.finish();
            }
        });

        appInfoImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens ACT_OpenWebUrl rather than this class, with an empty PARAMS_KEY, so that
                // page's bridge hands out nothing.
                Intent intent = new Intent(ACT_OpenWebUrl4LightApp.this,ACT_OpenWebUrl.class);
                intent.putExtra("URL_KEY", showInfo);
                intent.putExtra("PARAMS_KEY", "");  // 默认占位展示不需要传参
                ActivityNavigator.startActivity(ACT_OpenWebUrl4LightApp.this, intent);
            }
        });
        if (intent.hasExtra("SHOW_INFO")) {
            showInfo = intent.getStringExtra("SHOW_INFO");
            if (!TextUtils.isEmpty(showInfo)) {
                appInfoImage.setVisibility(View.VISIBLE);
            }
        }
        // url is the inherited field that the bridge later passes to isPageFrom.
        url = intent.getStringExtra("URL_KEY");
        // 规范化URL
        url = UrlNormalizer.normalizeUrl(url);
        // The web view is initialized only if it does not exist yet, so an existing one is reused.
        if (appView == null) {
            init();
        }

        // Null when the extra is absent; the bridge then returns an empty string.
        paramsValue = intent.getStringExtra("PARAMS_KEY");
        try {
            // A null or empty URL loads nothing and the progress bar stays visible; load
            // exceptions are printed and swallowed.
            if (!TextUtils.isEmpty(url)) {
                loadPage(url, params, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected CordovaWebView makeWebView() {
        CordovaWebView cordovaWebView = super.makeWebView();
        android.view.View currentView = cordovaWebView.getView();
        // The bridge is attached only when the Cordova view is the WebView class; otherwise pages
        // get no "native" object.
        if (currentView != null && currentView instanceof WebView) {
            ((WebView) currentView).addJavascriptInterface(new SsoBridge((WebView) currentView), "native");
        }
        return cordovaWebView;
    }

    private class SsoBridge {
        /**
         * Kept so that each call checks the page this view shows at that moment.
         */
        private final WebView view;

        SsoBridge(WebView view) {
            this.view = view;
        }

        @JavascriptInterface
        public String getSsoInfo() {
            // ssoConsumed is tested first and never reset, so after the first successful call
            // every later call returns empty. A failed origin check does not consume it.
            if (ssoConsumed || !isPageFrom(view, url)) {
                return "";
            }
            ssoConsumed = true;
            return paramsValue == null ? "" : paramsValue;
        }

        @JavascriptInterface
        public String getSsoInfoAlways() {
            // Ignores ssoConsumed; only the isPageFrom check applies.
            if (!isPageFrom(view, url)) {
                return "";
            }
            return paramsValue == null ? "" : paramsValue;
        }
    }


    /**
     * These hooks use progressBar and titleView, which loadStartPage assigns.
     */
    @Override
    protected void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }
    @Override
    protected void hideProgress()  {
        progressBar.setVisibility(View.GONE);
    }
    @Override
    protected void updateProgress(int progress) {
        progressBar.setProgress(progress);
    }
    @Override
    protected void updateTitle(String title) {
        // Empty titles are ignored, keeping the intent title or the default.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }
    @Override
    public int getLayoutId() {
        return R.layout.ui_openweburl_lightapp;
    }
}
