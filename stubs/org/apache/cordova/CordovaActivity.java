// Stand-in for Apache Cordova Android (this app's customised fork on the X5 web view; the served 10.1.1 is AndroidX and lacks its members): written from this app's calls.
// CordovaActivity: shows getLayoutId() (root = its top view group), reads res/xml/config.xml, makes web views
// (makeWebView, each with its own plugin manager) and their content views (makeContentView), and forwards the
// activity's life cycle, results and permission answers to the plugins.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONObject;

import java.util.ArrayList;

public class CordovaActivity extends Activity {
    public static String TAG = "CordovaActivity";

    /** The web view of the page on screen. */
    protected CordovaWebView appView;
    /** The view that holds appView (what makeContentView made for it). */
    protected View contentView;
    /** The view group that the content views are added to. */
    protected ViewGroup root;

    protected boolean keepRunning = true;

    protected CordovaPreferences preferences;
    protected String launchUrl;
    protected ArrayList<PluginEntry> pluginEntries;
    protected CordovaInterface cordovaInterface;

    private CordovaPlugin activityResultCallback;
    private CordovaPlugin permissionResultCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        loadConfig();
        LOG.setLogLevel(getLogLevel());
        cordovaInterface = new ActivityInterface();
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            View top = content.getChildAt(0);
            root = top instanceof ViewGroup ? (ViewGroup) top : content;
        } else {
            root = new FrameLayout(this);
            setContentView(root);
        }
    }

    /** The layout shown by the activity; 0 = an empty frame. */
    public int getLayoutId() {
        return 0;
    }

    /** The LOG level, by default the config's "loglevel" preference. */
    protected String getLogLevel() {
        return preferences.getString("loglevel", "ERROR");
    }

    protected void loadConfig() {
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(this);
        preferences = parser.getPreferences();
        preferences.set("loglevel", preferences.getString("loglevel", "ERROR"));
        launchUrl = parser.getLaunchUrl();
        pluginEntries = parser.getPluginEntries();
    }

    /** Makes appView and its content view and adds them to root. */
    protected void init() {
        appView = makeWebView();
        contentView = makeContentView(appView);
        root.addView(contentView);
        appView.getView().requestFocusFromTouch();
    }

    /** A new web view on the X5 engine, with its own plugins. */
    protected CordovaWebView makeWebView() {
        CordovaWebView webView = new CordovaWebViewImpl(new SystemWebViewEngine(this, preferences));
        webView.init(cordovaInterface, pluginEntries, preferences);
        return webView;
    }

    /** The view that holds the web view on screen; by default the web view itself. */
    protected View makeContentView(CordovaWebView webView) {
        View view = webView.getView();
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /** Makes this page (its content view and web view) the one on screen. */
    public void setAppView(View view, CordovaWebView webView) {
        this.contentView = view;
        this.appView = webView;
    }

    /** Loads url into appView, made first if there is none. */
    public void loadUrl(String url) {
        if (appView == null) {
            init();
        }
        appView.loadUrl(url);
    }

    /** Loads url into the given web view. */
    public void loadUrl(CordovaWebView webView, String url) {
        if (!webView.isInitialized()) {
            webView.init(cordovaInterface, pluginEntries, preferences);
        }
        webView.loadUrl(url);
    }

    public void endActivity() {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.appView != null) {
            this.appView.handlePause(this.keepRunning);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.appView != null) {
            this.appView.handleResume(this.keepRunning);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (this.appView != null) {
            this.appView.handleStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.appView != null) {
            this.appView.handleStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.appView != null) {
            appView.handleDestroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (this.appView != null) {
            this.appView.getPluginManager().onNewIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        CordovaPlugin callback = activityResultCallback;
        activityResultCallback = null;
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        CordovaPlugin callback = permissionResultCallback;
        permissionResultCallback = null;
        if (callback != null) {
            try {
                callback.onRequestPermissionResult(requestCode, permissions, grantResults);
            } catch (Exception e) {
                LOG.e(TAG, "onRequestPermissionResult failed", e);
            }
        }
    }

    /**
     * A page failed to load: shows the "errorUrl" preference if there is one (and it is not what failed),
     * otherwise closes the activity.
     */
    public void onReceivedError(final int errorCode, final String description, final String failingUrl) {
        final String errorUrl = preferences.getString("errorUrl", null);
        if (!TextUtils.isEmpty(errorUrl) && !failingUrl.equals(errorUrl) && appView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    appView.loadUrl(errorUrl);
                }
            });
        } else {
            LOG.e(TAG, "Failed to load " + failingUrl + ": " + errorCode + " " + description);
        }
    }

    /** Messages from the web views' clients and plugins: "onReceivedError" and "exit" are handled here. */
    public Object onMessage(String id, Object data) {
        if ("onReceivedError".equals(id)) {
            JSONObject d = (JSONObject) data;
            onReceivedError(d.optInt("errorCode"), d.optString("description"), d.optString("url"));
        } else if ("exit".equals(id)) {
            finish();
        }
        return null;
    }

    /** The activity as plugins see it. */
    private class ActivityInterface implements CordovaInterface {
        @Override
        public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
            setActivityResultCallback(command);
            CordovaActivity.this.startActivityForResult(intent, requestCode);
        }

        @Override
        public void setActivityResultCallback(CordovaPlugin plugin) {
            activityResultCallback = plugin;
        }

        @Override
        public Activity getActivity() {
            return CordovaActivity.this;
        }

        @Override
        public void setKeepRunning(boolean value) {
            keepRunning = value;
        }

        @Override
        public Object onMessage(String id, Object data) {
            return CordovaActivity.this.onMessage(id, data);
        }

        @Override
        public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
            permissionResultCallback = plugin;
            if (Build.VERSION.SDK_INT >= 23) {
                CordovaActivity.this.requestPermissions(permissions, requestCode);
            }
        }

        @Override
        public boolean hasPermission(String permission) {
            if (Build.VERSION.SDK_INT >= 23) {
                return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            }
            return true;
        }
    }
}
