// Stand-in for Apache Cordova Android (this app's customised fork on the X5 web view; the served 10.1.1 is AndroidX and lacks its members): written from this app's calls.
// CordovaWebViewEngine: the web view behind a CordovaWebView (here the X5 engine.SystemWebViewEngine).
package org.apache.cordova;

import android.view.View;

public interface CordovaWebViewEngine {
    void init(CordovaWebView parentWebView, CordovaInterface cordova, PluginManager pluginManager);

    View getView();

    void loadUrl(String url);

    void evaluateJavascript(String js);

    boolean canGoBack();

    void clearCache();

    String getUrl();

    void setPaused(boolean value);

    void destroy();
}
