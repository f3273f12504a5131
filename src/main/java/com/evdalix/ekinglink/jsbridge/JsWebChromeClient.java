/*
 * Chrome client that installs the bridge object into each page and answers its calls.
 * onProgressChanged injects the script once per page load, tracked for each WebView through a view
 * tag. onJsPrompt hands each prompt message to JsInjector and returns its response as the prompt
 * result. Page alert dialogs are suppressed.
 */
package com.evdalix.ekinglink.jsbridge;

import android.text.TextUtils;

import com.evdalix.ekinglink.base.Logger2;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class JsWebChromeClient extends WebChromeClient {

    private JsInjector bridge;

    public JsWebChromeClient(JsBridge jsBridge) {
        String interfaceName = jsBridge.getInterfaceName();
        if (TextUtils.isEmpty(interfaceName)) {
            // Throws here so a bridge without a name fails at construction, whereas JsInjector
            // would only log it.
            throw new IllegalArgumentException("JsBridge must have a interface name");
        }

        this.bridge = new JsInjector(interfaceName, jsBridge);
    }

    /**
     * 屏蔽html alert
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Confirming at once and returning true lets the page continue without showing a dialog.
        result.confirm();
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        String url = view.getUrl();
        PageTracker tracker = null;
        // 用View的Tag记录当前页面的注入状态
        Object tag = view.getTag(279773184);
        if (tag != null) {
            // 有Tag
            if (tag instanceof PageTracker) {
                tracker = (PageTracker) tag;
                // A new URL gets a fresh tracker so the script is injected again for that page.
                if (!tracker.matchesUrl(url)) {
                    // 原有tracker的url与当前页面url不一致
                    tracker = new PageTracker(url);
                    view.setTag(279773184, tracker);
                }
            }
        } else {
            // 没有Tag
            tracker = new PageTracker(url);
            view.setTag(279773184, tracker);
        }

        if (tracker != null && tracker.shouldInject(newProgress)) {
            view.loadUrl(bridge.getInjectScript());
            Logger2.debug("inject js interface to [" + url + "] completely on progress " + newProgress);
        }

        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // A non-bridge prompt yields null or empty, and returning false leaves it to the default
        // prompt handling.
        String ret = bridge.invokeFromJs(view, message);
        if (!TextUtils.isEmpty(ret)) {
            result.confirm(ret);
            return true;
        }

        return false;
    }

    private static class PageTracker {
        private final String url;
        private int lastProgress;

        PageTracker(String url) {
            this.url = url;
            lastProgress = 0;
        }

        boolean matchesUrl(String url) {
            return TextUtils.equals(this.url, url);
        }

        /**
         * 在进度越过25时注入接口
         */
        boolean shouldInject(int progress) {
            // A drop in progress marks a new load; for example 100 then 10 resets, so the next
            // value above 25 injects again.
            if (progress < lastProgress) {
                lastProgress = 0;
            }

            boolean should = false;
            // Fires once as progress passes 25: 10 then 40 injects, while 40 then 70 does not.
            if (lastProgress < 25 && progress > 25) {
                should = true;
            }

            lastProgress = progress;
            return should;
        }
    }
}
