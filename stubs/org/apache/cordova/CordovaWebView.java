// Stand-in for Apache Cordova Android (this app's customised fork on the X5 web view; the served 10.1.1 is AndroidX and lacks its members): written from this app's calls.
// CordovaWebView: one page's web view with its plugins.
package org.apache.cordova;

import android.view.View;

import java.util.List;

public interface CordovaWebView {
    void init(CordovaInterface cordova, List<PluginEntry> pluginEntries, CordovaPreferences preferences);

    boolean isInitialized();

    View getView();

    void loadUrl(String url);

    boolean canGoBack();

    void clearCache();

    void clearCache(boolean b);

    String getUrl();

    /** Runs a script in the page. */
    void sendJavascript(String statement);

    /** Hands a plugin's result to the page: cordova.callbackFromNative(callbackId, isSuccess, status, [message], keepCallback). */
    void sendPluginResult(PluginResult cr, String callbackId);

    void postMessage(String id, Object data);

    void handlePause(boolean keepRunning);

    void handleResume(boolean keepRunning);

    void handleStart();

    void handleStop();

    void handleDestroy();

    PluginManager getPluginManager();

    CordovaWebViewEngine getEngine();

    CordovaPreferences getPreferences();

}
