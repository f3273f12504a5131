/*
 * Bridge exposed to pages as doudouJsBridge, with one method, scanQRCode, that opens the scanner
 * activity through the IntentLauncher and stores a callback under request code 53249. When the
 * result is routed back to onActivityResult, the stored callback is removed. On success it sends
 * {code: 0, result: text} to the page's JsCallback. Only one scan can be pending at a time.
 */
package com.evdalix.ekinglink.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.dtr.zbar.scan.CaptureActivity;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanJsBridge extends JsBridge {

    private IntentLauncher launcher;

    /**
     * Keyed by request code; an entry under 53249 marks a scan in progress.
     */
    private SparseArray<ResultCallback> pendingCallbacks = new SparseArray<>();

    public ScanJsBridge(IntentLauncher launcher) {
        this.launcher = launcher;
    }

    @JsInterface
    public void scanQRCode(WebView webView, JSONObject data, JsCallback callback) {
        // 已有未完成的扫码请求时忽略
        if (pendingCallbacks.get(53249) == null) {
            Context context = webView.getContext();
            Intent intent = new Intent(context, CaptureActivity.class);
            intent.putExtra("ONLY_SCAN_KEY", true);
            // The anonymous subclass replaces the throwing invoke; args[0] is the scanned text.
            pendingCallbacks.put(53249, new UnsupportedCallback() {
                @Override
                public void invoke(Object... args) {

                    if (callback != null) {

                        try {
                            JSONObject responseData = new JSONObject();
                            responseData.put("code", 0);
                            responseData.put("result", args[0].toString());
                            callback.apply(responseData);
                        } catch (JsCallback.JsCallbackException e) {
                            Log.e("ScanJsBridge", "scanQRCode callback failed", e);
                        } catch (JSONException e) {
                            Log.e("ScanJsBridge", "scanQRCode response build failed", e);
                        }
                    }

                }
            });
            launcher.launchIntent(intent, 53249);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 53249) {
            ResultCallback callback = pendingCallbacks.get(requestCode);
            // Removed before the result check, so a cancelled scan frees the slot without calling
            // back the page, and a new scan can start.
            pendingCallbacks.remove(requestCode);

            if (resultCode != Activity.RESULT_OK || intent == null) return;

            if (callback != null) {
                String result = intent.getStringExtra("ScanResult");
                // A missing ScanResult extra is sent as an empty string.
                callback.invoke(TextUtils.isEmpty(result) ? "" : result);
            }
        }
    }

    @Override
    public String getInterfaceName() {
        return "doudouJsBridge";
    }

    private interface ResultCallback {
        void invoke(Object... args);
    }

    /**
     * Its own invoke throws, so it works only when overridden, as scanQRCode does.
     */
    class UnsupportedCallback implements ResultCallback {
        @Override
        public void invoke(Object... args) {
            throw new RuntimeException("Not support yet");
        }
    }

}
