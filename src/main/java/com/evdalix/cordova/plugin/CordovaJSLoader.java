/*
 * Redirects the WebView's requests for Cordova's bootstrap script, its plugin list and its plugin
 * scripts to copies bundled under the app's www assets. Recognising the bootstrap script switches
 * on local mode, and the plugin-list and plugin-script rewrites happen only while that mode is on.
 * useLocalCordova switches it on directly.
 */
package com.evdalix.cordova.plugin;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import org.apache.cordova.CordovaPlugin;

public class CordovaJSLoader extends CordovaPlugin {
    /**
     * Marker inside a request URL; everything after it is treated as a path below www/plugins/ in
     * the assets.
     */
    private static final String INJECTION_TOKEN = "**evdalix-local-plugins**/";
    public static final boolean ISREMAPURI = true;
    private static final String TAG = "CordovaJSLoader";
    private boolean isLocal = false;

    @Override // org.apache.cordova.CordovaPlugin
    public Uri remapUri(Uri uri) {
        if (ISREMAPURI) {
            if ("cordova-native-android.js".equals(uri.getLastPathSegment()) || "cordova-android.js".equals(uri.getLastPathSegment()) || "cordova.js".equals(uri.getLastPathSegment())) {
                Log.i(TAG, "Replace original cordova-android.js with local version!");
                this.isLocal = true;
                return Uri.parse("file:///android_asset/www/cordova.js");
            }
            // The plugin list and token URLs are rewritten only once local mode is on; before that
            // they fall through to the default mapping.
            if (this.isLocal) {
                if ("cordova_plugins.js".equals(uri.getLastPathSegment())) {
                    return Uri.parse("file:///android_asset/www/cordova_plugins.js");
                }
                if (uri != null) {
                    String uri2 = uri.toString();
                    if (!TextUtils.isEmpty(uri2) && uri2.contains(INJECTION_TOKEN)) {
                        // For a URL ending in the token followed by foo/www/bar.js, the result is
                        // the asset path www/plugins/foo/www/bar.js. indexOf picks the first
                        // occurrence of the token.
                        return Uri.parse("file:///android_asset/www/plugins/" + uri2.substring(uri2.indexOf(INJECTION_TOKEN) + INJECTION_TOKEN.length()));
                    }
                }
            }
        }
        return super.remapUri(uri);
    }

    public void useLocalCordova() {
        this.isLocal = true;
    }
}
