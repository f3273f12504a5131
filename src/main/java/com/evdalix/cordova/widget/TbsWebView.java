/*
 * Subclasses the SDK WebView, passing every constructor straight through, and adds a reflective
 * read of a private flag. TbsWebViewClient uses that flag to decide how to route intercepted
 * requests.
 */
package com.evdalix.cordova.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.lang.reflect.Field;
import java.util.Map;

public class TbsWebView extends WebView {
    /**
     * Cached after the first successful lookup so later calls skip getDeclaredField.
     */
    private Field field;

    public TbsWebView(Context context) {
        super(context);
    }

    public TbsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TbsWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TbsWebView(Context context, AttributeSet attrs, int defStyleAttr,
                      boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    public TbsWebView(Context context, AttributeSet attrs, int defStyleAttr,
                      Map<String, Object> javaScriptInterfaces, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, javaScriptInterfaces, privateBrowsing);
    }

    /**
     * Only delegates to the SDK; it adds no behaviour.
     */
    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(client);
    }

    // Reads the SDK WebView's private boolean field "e" by reflection.
    public boolean isUseTbsWebView() {
        // Any reflection failure, such as a missing field or denied access, is printed and
        // reported as false.
        try {
            if (field == null) {
                field = WebView.class.getDeclaredField("e");
            }
            field.setAccessible(true);
            return field.getBoolean(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
