/*
 * Sets up a WebView for in-app browsing and routes its events to a replaceable WebBrowserCallback.
 * setupWebView must be called first; it applies the settings and installs BrowserWebViewClient, a
 * FileChooser chrome client and the WebDownloadListener. The hosting Activity then forwards
 * onActivityResult and lifecycle calls here. Page events and titles go to the callback, while
 * ddweb: links run local actions: back, close, share and opening a light app. A share started from
 * a page is held in shareHelper until onWebShareFinish clears it, so activity results for the
 * share request code reach it only in between.
 */
package com.evdalix.ekinglink.webbrowser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.evdalix.cordova.util.WebViewUtils;
import com.evdalix.ekinglink.base.Base64Util;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.jsbridge.FileChooser;
import com.evdalix.ekinglink.jsbridge.IntentLauncher;
import com.evdalix.ekinglink.lightapp.utils.OpenLightAppHelper;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;
import com.cyvirex.library.callback.ShareChannels;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.net.URLDecoder;

import org.json.JSONObject;

public class WebBrowserController implements WebShareHelper.ShareFinishListener {

    /**
     * Null until setupWebView runs; onActivityResult checks for that.
     */
    private FileChooser chromeClient;
    private WebView webView;
    private Activity activity;
    /**
     * Set only while a page-triggered share is running; onWebShareFinish resets it to null.
     */
    private WebShareHelper shareHelper;
    /**
     * Created in the constructor and set to null by releaseDownloader; setupWebView registers
     * whatever this holds at that moment, so it must run before releaseDownloader.
     */
    private WebDownloadListener downloadListener;
    /**
     * Starts as the base class, whose hooks do nothing, until setCallback replaces it; each use
     * checks for null, so setCallback(null) turns all hooks off.
     */
    private WebBrowserCallback callback = new WebBrowserCallback();

    public WebBrowserController(Activity activity,WebView webView) {
        this.activity = activity;
        this.webView = webView;
        this.downloadListener = new WebDownloadListener(this.activity, this.webView);
        this.callback = new WebBrowserCallback();
    }

    public void setCallback(WebBrowserCallback cb) {
        this.callback = cb;
    }

    /**
     * Clears the cache, disk files included, before applying the settings.
     */
    public void setupWebView() {
        webView.clearCache(true);
        WebSettings webSettings = webView.getSettings();

        //缓存
        webSettings.setCacheMode(webSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        WebViewUtils.appendUserAgent(activity, webView);
        webView.setWebViewClient(new BrowserWebViewClient());
        // File-picker intents are started on the activity through ActivityNavigator, so their
        // results arrive in the Activity's onActivityResult, which must pass them to this
        // controller's onActivityResult.
        IntentLauncher launcher =  new IntentLauncher() {
            @Override
            public void launchIntent(Intent intent, int requestCode) {
                ActivityNavigator.startActivityForResult(activity, intent, requestCode);
            }
        };
        chromeClient = new FileChooser(activity, launcher) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if(callback != null) {
                    callback.onProgressChanged(view, newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                if(!TextUtils.isEmpty(title) && callback != null) {
                    callback.onTitleReceived(title);
                }
            }
        };

        webView.setWebChromeClient(chromeClient);
        webView.setDownloadListener(downloadListener);
    }

    public void resumeWebView() {
        if(webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    /**
     * Request code 65285 goes to the active share helper and every other code goes to the file
     * chooser; a result that arrives with no share in progress, or before setup, is dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 65285) {
            if(shareHelper != null) {
                shareHelper.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            if(chromeClient != null) {
                chromeClient.handleFileResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * The listener cancels or deletes its tasks depending on its cache mode; dropping the
     * reference makes a second call do nothing.
     */
    public void releaseDownloader() {
        if(downloadListener != null) {
            downloadListener.stopDownloads();
            downloadListener = null;
        }
    }

    public void onDestroy() {
    }

    /**
     * Shows toastText when ShareChannels.isShareable(state) is true and the text is non-empty,
     * except for DOUDOU and Email with state 1, which stay silent. Example: Email with state 1
     * shows nothing. In every case shareHelper is cleared, so later results for the share request
     * code are ignored.
     */
    @Override
    public void onWebShareFinish(String platform, String channelCode, int state, String toastText) {
        if((platform.equals("DOUDOU") || platform.equals("Email")) && state == 1) {
            // 这两个渠道在状态为1时不提示
        } else if(ShareChannels.isShareable(state) && !TextUtils.isEmpty(toastText)) {
            ToastHelper.getInstance().showToast(toastText);
        }
        shareHelper = null;
    }

    /**
     * Hook class whose defaults do nothing and decline interception; override only the methods
     * needed. Returning true from shouldOverrideUrl or interceptPath stops any further handling of
     * that URL.
     */
    public static class WebBrowserCallback {
        public boolean shouldOverrideUrl(WebView view, String url) {
            return false;
        }
        public boolean interceptPath(String path){
            return false;
        }
        public void onProgressChanged(WebView view, int newProgress) {

        }
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }
        public void onPageFinished(WebView view, String url) {

        }
        public void onTitleReceived(String title) {

        }
    }

    /**
     * In page events, the HybridWebViewClient behaviour runs first and the callback is notified
     * after it.
     */
    private class BrowserWebViewClient extends HybridWebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            if(callback != null) {
                callback.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if(callback != null) {
                callback.onPageFinished(view, url);
            }

            // The chrome client also reports titles, so onTitleReceived may be called twice for
            // one page.
            if(!TextUtils.isEmpty(view.getTitle()) && callback != null) {
                callback.onTitleReceived(view.getTitle());
            }
        }

        /**
         * Precedence: the callback's shouldOverrideUrl, then the literal ek:main.start, then
         * ddweb: paths, then the superclass.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(callback != null && callback.shouldOverrideUrl(view, url)) {
                return true;
            }
            /*support ek:main.start*/
            if("ek:main.start".equals(url) && activity != null) {
                // Finishes the activity with RESULT_OK, for whoever started it for a result.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                return true;
            }
            try {
                // A URL without a scheme makes getScheme() return null; the exception is caught
                // below and the superclass gets the URL.
                Uri uri = Uri.parse(url);
                if(uri.getScheme().equals("ddweb")) {
                    String path = uri.getPath();
                    if (!TextUtils.isEmpty(path)) {
                        // The callback sees the path before the built-in handlers, so it can take
                        // over /back, /close and the others.
                        if(callback != null && callback.interceptPath(path)) {
                            return true;
                        }

                        if (path.equals("/back")) {
                            // /back walks the WebView history first and hands off to the
                            // activity's back handling only when no history is left; with no
                            // history and no activity, the URL falls through to the superclass.
                            if (webView.canGoBack()) {
                                webView.goBack();
                                return true;
                            } else if (activity != null) {
                                activity.onBackPressed();
                                return true;
                            }
                        } else if (path.equals("/close")) {
                            if (activity != null) {
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                                return true;
                            }
                        } else if (path.equals("/share")) {
                            // /share needs a non-empty param query value, which goes to
                            // WebShareHelper.parseBase64, with this controller as the finish
                            // listener; without param the URL goes to the superclass.
                            String param = uri.getQueryParameter("param");
                            if (!TextUtils.isEmpty(param)){
                                shareHelper = new WebShareHelper(activity);
                                shareHelper.parseBase64(param).setNeedPicker(true).setFinishListener(WebBrowserController.this).share();
                                return true;
                            }
                        } else if (path.equals("/gotomicroapp")) {
                            String param = uri.getQueryParameter("param");
                            if (TextUtils.isEmpty(param)) {
                                return super.shouldOverrideUrlLoading(view,url);
                            }

                            // URL解码失败时不再做Base64解码
                            try {
                                // If URL decoding throws, the Base64 step is skipped; if Base64
                                // decoding throws, the URL-decoded text is kept. Either way the
                                // result must parse as JSON with appid and optional startpath and
                                // startparams.
                                param = URLDecoder.decode(param, "UTF-8");

                                try {
                                    param = new String(Base64Util.decode(param));
                                } catch (Exception e) {

                                }
                            } catch (Exception e) {

                            }

                            try {
                                // A JSON error is logged, and a missing appid opens nothing; the
                                // URL then still goes to the superclass, because this branch never
                                // returns true.
                                JSONObject jsonObject = new JSONObject(param);
                                final String appid = jsonObject.optString("appid");
                                String startPath = jsonObject.optString("startpath");
                                String startParams = jsonObject.optString("startparams");
                                if (!TextUtils.isEmpty(appid)) {
                                    // The helper shows a loading indicator, is tagged with this
                                    // class's simple name plus "loadLightApp", and reports its
                                    // errors as a toast.
                                    OpenLightAppHelper lightAppHelper = new OpenLightAppHelper(activity).setShowLoading(true).setTag(this.getClass().getSimpleName() + "loadLightApp").setStartPath(startPath).setStartParams(startParams)
                                            .setListener(new OpenLightAppHelper.Listener() {
                                        @Override
                                        public void onError(String msg) {
                                            super.onError(msg);

                                            ToastHelper.getInstance().showToast(msg);
                                        }
                                    });
                                    lightAppHelper.open(appid);
                                    lightAppHelper.openApp();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
