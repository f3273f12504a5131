/*
 * Cordova plugin that adds a selectPanel sharing action and hands every other action to the parent
 * plugin. selectPanel parses its first argument into a WebShareHelper, which can ask this plugin
 * to open a picker; the picker result returns through onActivityResult with request code 65285 and
 * goes back to the helper. When sharing ends, onWebShareFinish maps the helper's result code to a
 * page code, answers the saved callback once and drops the helper.
 */
package com.evdalix.ekinglink.cordovaplugin;

import android.content.Intent;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.picker.PickerIntents;
import com.evdalix.ekinglink.webbrowser.WebShareHelper;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSharePlugin extends com.evdalix.cordova.plugin.AppSharePlugin
        implements WebShareHelper.PickerRequestListener, WebShareHelper.ShareFinishListener {
    private WebShareHelper   webShareHelper;
    //私有的分享回调context
    private CallbackContext shareCallbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        switch (action) {
            case "selectPanel":
                return shareApp(args, callbackContext);
            default:
                return super.execute(action, args, callbackContext);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the picker request code is forwarded, and only while a share is in progress.
        if (requestCode == 65285) {
            if(webShareHelper!=null){
                webShareHelper.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    private boolean shareApp(JSONArray args, CallbackContext callbackContext) {
        // Saved so the asynchronous finish callback can reply; a new selectPanel replaces any
        // earlier pending callback.
        shareCallbackContext = callbackContext;
        try {
            JSONObject params = args.getJSONObject(0);
            webShareHelper = new WebShareHelper(cordova.getActivity())
                    .parse(params)
                    .setNeedPicker(true)
                    .setPickerListener(this)
                    .setFinishListener(this);
            webShareHelper.share();
        } catch (Exception e) {
            e.printStackTrace();
            onWebShareFinish("", "", 4, cordova.getActivity().getString(R.string.share_params_error));
        }
        return true;
    }

    @Override
    public void onWebShareFinish(String platform, String shareType, int shareCallbackCode, String message) {
        if (shareCallbackContext != null) {
            //将分享结果码转换为返回给页面的code
            String code = "-1";
            if (shareCallbackCode == 1) {
                code = "0";
            } else if (shareCallbackCode == 5 || shareCallbackCode == 3) {
                code = "1";
            } else if (shareCallbackCode == 6) {
                code = "2";
            }

            try {
                JSONObject json=new JSONObject();
                json.put("shareType",shareType);
                json.put("code",code);
                json.put("message",message);
                // The page always receives success, with the outcome carried in the code field.
                shareCallbackContext.success(json);
            } catch (JSONException e) {
                e.printStackTrace();
                shareCallbackContext.success(0);
            }
            // Cleared so each pending callback is answered only once.
            shareCallbackContext=null;
        }
        webShareHelper = null;
    }

    @Override
    public boolean onRequestPicker() {

        Intent intent = PickerIntents.buildIntent(cordova.getActivity());
        // Started through cordova with this plugin as receiver, so the result returns to
        // onActivityResult here.
        cordova.startActivityForResult(this, intent, 65285);

        return true;
    }
}
