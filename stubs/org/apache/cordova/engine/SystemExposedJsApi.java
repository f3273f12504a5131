// Stand-in for Apache Cordova Android (this app's customised fork on the X5 web view; the served 10.1.1 is AndroidX and lacks its members): written from this app's calls.
// SystemExposedJsApi: the JS->native bridge, added to the page as window._cordovaNative:
// exec(service, action, callbackId, argsJson) runs the plugin and returns the callback scripts of the results
// sent during the call (the page evaluates them); later results arrive through evaluateJavascript.
package org.apache.cordova.engine;

import android.webkit.JavascriptInterface;

import org.apache.cordova.CordovaWebViewImpl;

public class SystemExposedJsApi {
    private final CordovaWebViewImpl parentWebView;

    public SystemExposedJsApi(CordovaWebViewImpl parentWebView) {
        this.parentWebView = parentWebView;
    }

    @JavascriptInterface
    public String exec(String service, String action, String callbackId, String arguments) {
        if (arguments == null) {
            arguments = "[]";
        }
        return parentWebView.execFromBridge(service, action, callbackId, arguments);
    }
}
