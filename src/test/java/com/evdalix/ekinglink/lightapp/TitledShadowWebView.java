package com.evdalix.ekinglink.lightapp;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's web view, whose getTitle() answers the document's title once WebEngine has shown a page (a device's
 * engine does; Robolectric's answers the last URL given to loadUrl, javascript: URLs included).
 */
@Implements(WebView.class)
public class TitledShadowWebView extends ShadowWebView {
    private String title;

    void setTitle(String title) {
        this.title = title;
    }

    @Implementation
    @Override
    protected String getTitle() {
        return title != null ? title : super.getTitle();
    }
}
