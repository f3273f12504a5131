/*
 * Intercepts requests for TbsWebView instances whose flag reads false. The Bundle overload steps
 * down to the request-only overload, and that one steps down to the URL-string overload, so an
 * override of the string version still sees these requests. All other WebViews get the SDK
 * default.
 */
package com.evdalix.cordova.widget;

import android.os.Bundle;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class TbsWebViewClient extends WebViewClient {

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
        if (webView instanceof TbsWebView) {
            TbsWebView tWebView = (TbsWebView) webView;
            if (!tWebView.isUseTbsWebView()) {
                // Without the TBS core, fall back to the URL-based overload.
                return shouldInterceptRequest(webView, request.getUrl().toString());
            }
        }
        return super.shouldInterceptRequest(webView, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request, Bundle extra) {
        if (webView instanceof TbsWebView) {
            TbsWebView tWebView = (TbsWebView) webView;
            if (!tWebView.isUseTbsWebView()) {
                // This call re-checks the flag in the two-argument overload, which then passes the
                // URL string on.
                return shouldInterceptRequest(webView, request);
            }
        }

        return super.shouldInterceptRequest(webView, request, extra);
    }

}
