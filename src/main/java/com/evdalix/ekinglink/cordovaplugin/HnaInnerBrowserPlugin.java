/*
 * Takes over the "open" action to launch an in-app web page activity with a named transition
 * animation, and resolves the script's callback when that activity returns. execute stores the
 * callback, registers this plugin for activity results and starts the activity under
 * OPENBROWSER_KEYNUM. onActivityResult calls onOpenBrowserSuccess for that code and then drops the
 * callback. Other request codes and actions go to the superclass.
 */
package com.evdalix.ekinglink.cordovaplugin;

import android.app.Activity;
import android.content.Intent;

import com.evdalix.ekinglink.activity.ACT_WebApp;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;
import com.evdalix.ekinglink.util.anim.TransitionAnims;
import com.evdalix.ekinglink.util.anim.TransitionType;
import com.evdalix.ekinglink.webbrowser.ACT_OpenWebUrl;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.json.JSONException;

public class HnaInnerBrowserPlugin extends com.evdalix.cordova.plugin.HnaInnerBrowserPlugin {
    /**
     * Request code shared by execute and onActivityResult; the two must match for the callback to
     * be resolved.
     */
    public final static int OPENBROWSER_KEYNUM=205;

    private CallbackContext oneKeyPullcallbackContext;



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode) {
            case OPENBROWSER_KEYNUM:
                // resultCode and data are ignored, so any return from the browser activity counts
                // as success.
                onOpenBrowserSuccess(oneKeyPullcallbackContext);
                oneKeyPullcallbackContext=null;
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean execute(String action, CordovaArgs args, final CallbackContext callbackContext) throws JSONException {
        if ("open".equals(action)) {
            // optString yields an empty string for a missing argument, so each value is at worst
            // "".
            String animation = args.optString(0);

            String url = args.optString(1);
            String params = args.optString(2);
            String showInfo = args.optString(3);

            // A second "open" call made before the first activity returns overwrites this
            // callback, and only the newer one is resolved.
            this.oneKeyPullcallbackContext = callbackContext;
            cordova.setActivityResultCallback(this);
            cordova.setKeepRunning(true);


            Activity appActivity = cordova.getActivity();

            Intent intent = new Intent(cordova.getActivity(), ACT_OpenWebUrl.class);

            intent.putExtra("URL_KEY",url);
            intent.putExtra("PARAMS_KEY",params);
            intent.putExtra("SHOW_INFO",showInfo);

            // A title extra is added only when the host activity is ACT_WebApp; otherwise none is
            // sent.
            if(appActivity instanceof ACT_WebApp){
                intent.putExtra("TITLE_KEY",((ACT_WebApp)appActivity).getLightAppName());
            }
            // The raw animation argument is normalized and then mapped to a TransitionType before
            // starting the activity for a result.
            ActivityNavigator.startActivityForResultWithAnim(cordova.getActivity(), intent, OPENBROWSER_KEYNUM, TransitionType
                    .fromName(TransitionAnims.normalizeAnimName(animation)));

            return true;
        }
        return super.execute(action, args, callbackContext);
    }

    @Override
    public void onOpenBrowserSuccess(CallbackContext oneKeyPullcallbackContext) {


        // The null check covers a result arriving with no stored callback; any exception thrown by
        // success is logged and swallowed.
        if (oneKeyPullcallbackContext != null) {
            try {
                oneKeyPullcallbackContext.success();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
}
