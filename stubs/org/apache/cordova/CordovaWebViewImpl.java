// Stand-in for Apache Cordova Android (this app's customised fork on the X5 web view; the served 10.1.1 is AndroidX and lacks its members): written from this app's calls.
// CordovaWebViewImpl: a CordovaWebView over an engine; results of plugins go to the page as
// cordova.callbackFromNative(...) scripts: returned from the bridge's exec when sent during the call, else evaluated.
package org.apache.cordova;

import android.view.View;

import org.json.JSONObject;

import java.util.List;

public class CordovaWebViewImpl implements CordovaWebView {
    private static final String TAG = "CordovaWebViewImpl";

    private PluginManager pluginManager;
    protected final CordovaWebViewEngine engine;
    private CordovaInterface cordova;
    private CordovaPreferences preferences;

    /** Scripts of the results sent on this thread while the bridge's exec runs. */
    private final ThreadLocal<StringBuilder> pendingResults = new ThreadLocal<StringBuilder>();

    public CordovaWebViewImpl(CordovaWebViewEngine cordovaWebViewEngine) {
        this.engine = cordovaWebViewEngine;
    }

    @Override
    public void init(CordovaInterface cordova, List<PluginEntry> pluginEntries, CordovaPreferences preferences) {
        if (this.cordova != null) {
            throw new IllegalStateException();
        }
        this.cordova = cordova;
        this.preferences = preferences;
        pluginManager = new PluginManager(this, this.cordova, pluginEntries);
        engine.init(this, cordova, pluginManager);
        pluginManager.init();
    }

    @Override
    public boolean isInitialized() {
        return cordova != null;
    }

    @Override
    public void loadUrl(final String url) {
        LOG.d(TAG, ">>> loadUrl(" + url + ")");
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                engine.loadUrl(url);
            }
        });
    }

    /**
     * The bridge's exec: runs the call and returns the scripts of the results that were sent while it ran
     * ("" when none), as Cordova's bridge returns its queued messages.
     */
    public String execFromBridge(String service, String action, String callbackId, String arguments) {
        StringBuilder previous = pendingResults.get();
        StringBuilder buffer = new StringBuilder();
        pendingResults.set(buffer);
        try {
            pluginManager.exec(service, action, callbackId, arguments);
        } finally {
            pendingResults.set(previous);
        }
        return buffer.toString();
    }

    @Override
    public void sendPluginResult(PluginResult cr, String callbackId) {
        boolean noResult = cr.getStatus() == PluginResult.Status.NO_RESULT.ordinal();
        boolean keepCallback = cr.getKeepCallback();
        // A NO_RESULT that keeps the callback only says "an answer will follow".
        if (noResult && keepCallback) {
            return;
        }
        boolean success = cr.getStatus() == PluginResult.Status.OK.ordinal() || noResult;
        String js = "cordova.callbackFromNative(" + JSONObject.quote(callbackId) + "," + success + "," + cr.getStatus()
                + ",[" + cr.getMessage() + "]," + keepCallback + ");";
        StringBuilder buffer = pendingResults.get();
        if (buffer != null) {
            buffer.append(js);
        } else {
            sendJavascript(js);
        }
    }

    @Override
    public void sendJavascript(final String statement) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                engine.evaluateJavascript(statement);
            }
        });
    }

    @Override
    public void postMessage(String id, Object data) {
        pluginManager.postMessage(id, data);
    }

    @Override
    public boolean canGoBack() {
        return engine.canGoBack();
    }

    @Override
    public void clearCache() {
        engine.clearCache();
    }

    @Override
    public void clearCache(boolean b) {
        engine.clearCache();
    }

    @Override
    public String getUrl() {
        return engine.getUrl();
    }

    @Override
    public View getView() {
        return engine.getView();
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public CordovaWebViewEngine getEngine() {
        return engine;
    }

    @Override
    public CordovaPreferences getPreferences() {
        return preferences;
    }

    @Override
    public void handlePause(boolean keepRunning) {
        if (!isInitialized()) {
            return;
        }
        pluginManager.onPause(keepRunning);
        if (!keepRunning) {
            engine.setPaused(true);
        }
    }

    @Override
    public void handleResume(boolean keepRunning) {
        if (!isInitialized()) {
            return;
        }
        engine.setPaused(false);
        pluginManager.onResume(keepRunning);
    }

    @Override
    public void handleStart() {
        if (!isInitialized()) {
            return;
        }
        pluginManager.onStart();
    }

    @Override
    public void handleStop() {
        if (!isInitialized()) {
            return;
        }
        pluginManager.onStop();
    }

    @Override
    public void handleDestroy() {
        if (!isInitialized()) {
            return;
        }
        pluginManager.onDestroy();
        engine.destroy();
    }
}
