// Stand-in for Apache Cordova Android (this app's customised fork on the X5 web view; the served 10.1.1 is AndroidX and lacks its members): written from this app's calls.
// SystemWebViewClient: the X5 client of a Cordova page: reports page start/finish/error to the plugins and the
// activity (onMessage) and serves URIs that a plugin remaps (remapUri) to file:///android_asset/ or file://.
package org.apache.cordova.engine;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.apache.cordova.LOG;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;

public class SystemWebViewClient extends WebViewClient {
    private static final String TAG = "SystemWebViewClient";
    private static final String ASSET_PREFIX = "file:///android_asset/";

    protected final SystemWebViewEngine parentEngine;

    public SystemWebViewClient(SystemWebViewEngine parentEngine) {
        this.parentEngine = parentEngine;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        parentEngine.pluginManager.onReset();
        parentEngine.pluginManager.postMessage("onPageStarted", url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        parentEngine.pluginManager.postMessage("onPageFinished", url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        LOG.d(TAG, "CordovaWebViewClient.onReceivedError: Error code=" + errorCode + " Description=" + description + " URL=" + failingUrl);
        JSONObject data = new JSONObject();
        try {
            data.put("errorCode", errorCode);
            data.put("description", description);
            data.put("url", failingUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        parentEngine.pluginManager.postMessage("onReceivedError", data);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return shouldInterceptRequest(view, request.getUrl().toString());
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        try {
            Uri remapped = parentEngine.pluginManager.remapUri(Uri.parse(url));
            if (remapped != null) {
                String target = remapped.toString();
                InputStream in;
                if (target.startsWith(ASSET_PREFIX)) {
                    AssetManager assets = view.getContext().getAssets();
                    in = assets.open(Uri.decode(target.substring(ASSET_PREFIX.length())));
                } else if ("file".equals(remapped.getScheme())) {
                    in = new FileInputStream(remapped.getPath());
                } else {
                    return null;
                }
                String ext = MimeTypeMap.getFileExtensionFromUrl(target);
                String mime = "js".equals(ext) ? "application/javascript" : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                return new WebResourceResponse(mime == null ? "text/plain" : mime, "UTF-8", in);
            }
        } catch (Exception e) {
            LOG.e(TAG, "Error serving remapped " + url, e);
        }
        return null;
    }
}
