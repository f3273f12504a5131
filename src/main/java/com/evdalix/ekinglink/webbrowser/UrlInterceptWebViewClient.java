/*
 * Adds app-specific handling on top of the Cordova system web view client for page navigation and
 * resource loading, falling back to the superclass for anything it leaves alone. Navigation first
 * rewrites the URL with ServerConfig.replaceFileHost and offers it to the Alipay PayTask
 * interceptor. URLs that URLUtil does not accept are then routed: the app's own wake-up schemes
 * open ACT_WebPullUp, and other schemes go to the system as ACTION_VIEW intents. Resource requests
 * whose URL starts with the file-host prefix are fetched directly from the rewritten address and
 * returned as a WebResourceResponse.
 */
package com.evdalix.ekinglink.webbrowser;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_WebPullUp;
import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.util.url.ServerConfig;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

import java.net.URL;

import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * 功能描述：自定义URL拦截类
 * <p/>
 */
@SuppressWarnings("deprecation")
public class UrlInterceptWebViewClient extends SystemWebViewClient {
    public UrlInterceptWebViewClient(SystemWebViewEngine parentEngine) {
        super(parentEngine);
    }

    /**
     * Checks run in this order: payment interception, wake-up schemes, other non-web schemes, then
     * the superclass; returning true stops the view from loading the URL itself. Example: a
     * weixin: link with no app installed to handle it shows the unavailable toast and still
     * returns true.
     */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String url) {
        // The rewritten URL is used for every later check and for the superclass call, not only
        // for loading.
        url = ServerConfig.replaceFileHost(url);
        try {
            final Context context = view.getContext();
            // PayTask needs an Activity, so with any other context the payment check is skipped.
            if (null != context && context instanceof Activity) {
                //支付宝支付时的拦截功能
                PayTask task = new PayTask((Activity) context);
                boolean isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                    @Override
                    public void onPayResult(final com.alipay.sdk.util.H5PayResultModel result) {
                        final String url = result.getReturnUrl();
                        // An empty return URL leaves the page as it is; otherwise the load is
                        // posted through runOnUiThread because WebView calls must run on the UI
                        // thread.
                        if (!TextUtils.isEmpty(url)) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 支付结果返回
                                    view.loadUrl(url);
                                }
                            });
                        }
                    }
                });
                if (isIntercepted) {
                    return true;
                }
            }
            // Only URLs that URLUtil rejects, such as custom schemes like ekingapp:, reach the
            // scheme routing; valid http or https URLs go straight to the superclass.
            if (!URLUtil.isValidUrl(url)) { // 检查是否合法的url
                Uri uri = Uri.parse(url);
                // A URL with no scheme or host makes getScheme() or getHost() return null; the
                // resulting exception is caught by the outer catch and the superclass handles the
                // URL.
                if ((uri.getScheme().equals("ekingapp")
                        && uri.getHost().equals("com.doudou"))
                        ||
                        (uri.getScheme().equals("ekingdoudou")
                                && (uri.getHost().equals("wakeup.example")
                                || uri.getHost().equals("portal.example")))) {
                    // 外来唤醒处理
                    Intent intent = new Intent(view.getContext(), ACT_WebPullUp.class);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    // The full URI travels as the intent data of the ACT_WebPullUp launch.
                    ActivityNavigator.startActivity(view.getContext(), intent);
                    return true;
                } else {
                    try {
                        // 其他协议交给系统处理
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        // If no installed app handles the scheme, startActivity throws
                        // ActivityNotFoundException.
                        view.getContext().startActivity(intent);
                        return true;
                    } catch (ActivityNotFoundException e) {
                        // The URL is consumed even when no app is found; only the weixin and
                        // alipay schemes get a toast, and every other scheme fails without a
                        // message.
                        if (uri.getScheme().equals("weixin")) {
                            ToastHelper.getInstance().showToast(view.getContext().getString(R.string.ssdk_wechat_client_inavailable));
                        } else if (uri.getScheme().equals("alipay")) {
                            ToastHelper.getInstance().showToast(view.getContext().getString(R.string.ssdk_alipay_client_inavailable));
                        }
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Any other failure is logged and the superclass decides.
            e.printStackTrace();
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * For URLs starting with the file-host prefix, opens the rewritten URL and streams its body,
     * always declaring UTF-8 encoding. The MIME type comes from the file extension and defaults to
     * image/png when unknown. Example: a .jpg URL yields image/jpeg, while a URL with no extension
     * yields image/png.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        try {
            Uri url = request.getUrl();
            String strUrl = url.toString();
            // The prefix is matched on the URL as requested, before replaceFileHost rewrites it.
            if (strUrl.startsWith("http://files.example")) {
                strUrl = ServerConfig.replaceFileHost(strUrl);
                MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                URL url2 = new URL(strUrl);
                url2.openConnection();
                String mimeType = mimeTypeMap.getMimeTypeFromExtension(FileUtil2.getFileExtension(strUrl));
                if (TextUtils.isEmpty(mimeType)) {
                    mimeType = "image/png";
                }
                // openStream does the network read; if it throws, the catch logs it and the
                // superclass handles the request.
                return new WebResourceResponse(mimeType, "UTF-8", url2.openStream());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.shouldInterceptRequest(view, request);
    }

    /**
     * String-URL counterpart of the method above, with the same prefix test, host rewrite and MIME
     * fallback.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String strUrl) {
        if (strUrl.startsWith("http://files.example")) {
            strUrl = ServerConfig.replaceFileHost(strUrl);
            try {
                MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                URL url = new URL(strUrl);
                url.openConnection();
                String mimeType = mimeTypeMap.getMimeTypeFromExtension(FileUtil2.getFileExtension(strUrl));
                if (TextUtils.isEmpty(mimeType)) {
                    mimeType = "image/png";
                }
                return new WebResourceResponse(mimeType, "UTF-8", url.openStream());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.shouldInterceptRequest(view, strUrl);
    }
}
