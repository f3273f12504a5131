/*
 * Opens a URL in a separate in-app browser activity and answers the JavaScript callback once that
 * activity finishes. execute stores the callback, registers this plugin for activity results and
 * starts the activity with request code 205 and a transition. onActivityResult then answers the
 * stored callback and clears it.
 */
package com.evdalix.cordova.plugin;

import android.content.Intent;

import com.evdalix.ekinglink.webbrowser.ACT_OpenWebUrl4LightApp;
import com.evdalix.cordova.nav.TransitionHelper;
import com.evdalix.cordova.nav.TransitionStarter;
import com.evdalix.cordova.nav.TransitionType;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

/**
 * 内置轻应用打开Url
 *
 */

public class HnaInnerBrowserPlugin extends CordovaPlugin{

    public static final int OPENBROWSER_KEYNUM = 205;


    private CallbackContext oneKeyPullcallbackContext;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The callback succeeds on any result code, so simply closing the browser counts as
        // success.
        if(requestCode == OPENBROWSER_KEYNUM){//内置轻应用

            onOpenBrowserSuccess(oneKeyPullcallbackContext);
            oneKeyPullcallbackContext = null;
        }

    }

    @Override
    public boolean execute(String action, CordovaArgs args,
                           CallbackContext callbackContext) throws JSONException {

        if ("open".equals(action)) {
            String animation = "";
            try {
                // The arguments are animation, URL and extra params, and any missing one stays an
                // empty string.
                animation = args.getString(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String url = "";
            try {
                url = args.getString(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String params = "";
            try {
                params = args.getString(2);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Only one pending callback is kept, so a second open before the first returns
            // replaces it.
            oneKeyPullcallbackContext = callbackContext;

            cordova.setActivityResultCallback(this);
            this.cordova.setKeepRunning(true);

            //内置轻应用打开Url
            Intent intent = new Intent(cordova.getActivity(), ACT_OpenWebUrl4LightApp.class);
            intent.putExtra("URL_KEY", url);
            intent.putExtra("PARAMS_KEY", params);
            TransitionStarter.startForResultWithTransition(cordova.getActivity(), intent, OPENBROWSER_KEYNUM, TransitionType
                    .parse(TransitionHelper.normalizeType(animation)));

            return true;
        }

        return super.execute(action, args, callbackContext);
    }

    public void onOpenBrowserSuccess(CallbackContext callbackContext) {
        if (callbackContext != null) {
            try {
                callbackContext.success();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
