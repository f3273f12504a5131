package com.evdalix.ekinglink.jsbridge;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * A JS function handed to a bridge method: the injected script keeps it in
 * window[interfaceName].queue under index, and apply calls
 * window[interfaceName].callback(index, permanent, args...) in the page. A callback that is not
 * permanent can be applied once.
 */
public class JsCallback {
    private final WeakReference<WebView> webViewRef;
    private final String interfaceName;
    private final int index;
    private boolean permanent = false;
    private boolean applied = false;

    public JsCallback(WebView webView, String interfaceName, int index) {
        this.webViewRef = new WeakReference<>(webView);
        this.interfaceName = interfaceName;
        this.index = index;
    }

    /** Strings are passed quoted, JSON objects and other values as their JSON text. */
    public void apply(Object... args) throws JsCallbackException {
        final WebView webView = webViewRef.get();
        if (webView == null) {
            throw new JsCallbackException("the WebView of this callback is gone");
        }
        if (applied && !permanent) {
            throw new JsCallbackException("the callback can be called only once");
        }
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            sb.append(",");
            if (arg instanceof String) {
                sb.append(JSONObject.quote((String) arg));
            } else {
                sb.append(String.valueOf(arg));
            }
        }
        final String js = "javascript:" + interfaceName + ".callback(" + index + "," + (permanent ? 1 : 0) + sb + ");";
        applied = true;
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(js);
            }
        });
    }

    public static class JsCallbackException extends Exception {
        public JsCallbackException(String message) {
            super(message);
        }
    }
}
