/*
 * Adds a "getAvatarBase64" action that returns a user's avatar as a circular base64 image tagged
 * with the account key. The first argument is the lookup key. A second argument of "number" looks
 * the user up by phone number; anything else goes through fetchUserInfo. When the loader reports a
 * contact, downloading, cropping and encoding run on one background executor, and failure paths
 * reply with an empty base64 string. onDestroy shuts that executor down.
 */
package com.evdalix.ekinglink.cordovaplugin;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.evdalix.ekinglink.util.ImageUtils;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;
import com.im.cache.UserInfoLoader;
import com.evtavia.javabean.ChatContact;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PagePlugin extends com.evdalix.cordova.plugin.PagePlugin {

    /**
     * A single thread processes avatar tasks one at a time in submission order, so a slow download
     * delays later requests.
     */
    private final ExecutorService mExec = Executors.newSingleThreadExecutor();

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if(action.equals("getAvatarBase64")){
            // Defaults to empty so that a missing first argument ends in the immediate empty reply
            // below.
            String phoneNumber="";

            try {
                phoneNumber = args.getString(0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The second argument is optional; a read failure leaves it empty, which selects the
            // fetchUserInfo branch.
            String isPhone="";

            try {
                isPhone = args.getString(1);
            } catch (Exception e) {

            }

            // An empty key is answered at once with account "" and Base64String "".
            if(android.text.TextUtils.isEmpty(phoneNumber)){
                sendAvatarBase64(callbackContext,phoneNumber,"");
            }else {
                // Only the exact string "number" selects phone lookup, for example
                // ["abc","number"]; ["abc"] or ["abc","id"] take the else branch.
                if(isPhone!=null&&!android.text.TextUtils.isEmpty(isPhone)&&isPhone.equals("number")){
                    final String accountId = phoneNumber;
                    UserInfoLoader.getInstance().loadByPhoneNumber(this.cordova.getActivity(), phoneNumber, new UserInfoLoader.UserInfoListener() {
                        @Override
                        public void onUserInfoLoaded(ChatContact contact) {
                            // After onDestroy the executor rejects new tasks, so this check
                            // returns without submitting and without replying.
                            if (mExec.isShutdown()) return;
                            mExec.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String iconUrl = contact.getFaceUrl();
                                        if (!android.text.TextUtils.isEmpty(iconUrl)) {
                                            // Loading runs on the executor thread rather than on
                                            // the listener's thread.
                                            Bitmap bitmap = ImageFillUtils.loadBitmap(cordova.getActivity(), iconUrl);

                                            // Only a non-null bitmap after circle cropping is
                                            // encoded; otherwise execution falls through to the
                                            // empty reply.
                                            bitmap = ImageFillUtils.toCircleBitmap(cordova.getActivity(), bitmap);
                                            if (bitmap != null) {
                                                String str = ImageUtils.bitmapToBase64(bitmap);
                                                sendAvatarBase64(callbackContext, accountId, str);
                                                return;
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Reached when the contact has no face URL, the bitmap is
                                    // null, or an exception was caught.
                                    sendAvatarBase64(callbackContext, accountId, "");
                                }
                            });
                        }

                        @Override
                        public void onUserNotFound(String userId) {
                            sendAvatarBase64(callbackContext,accountId,"");
                        }
                    });
                }else {
                    final String accountId = phoneNumber;
                    // Same flow as the phone branch, with the contact found through fetchUserInfo
                    // instead.
                    UserInfoLoader.getInstance().fetchUserInfo(this.cordova.getActivity(), phoneNumber, new UserInfoLoader.UserInfoListener() {
                        @Override
                        public void onUserInfoLoaded(ChatContact contact) {
                            if (mExec.isShutdown()) return;
                            mExec.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String iconUrl = contact.getFaceUrl();
                                        if (!android.text.TextUtils.isEmpty(iconUrl)) {
                                            Bitmap bitmap = ImageFillUtils.loadBitmap(cordova.getActivity(), iconUrl);

                                            bitmap = ImageFillUtils.toCircleBitmap(cordova.getActivity(), bitmap);
                                            if (bitmap != null) {
                                                String str = ImageUtils.bitmapToBase64(bitmap);
                                                sendAvatarBase64(callbackContext, accountId, str);
                                                return;
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    sendAvatarBase64(callbackContext, accountId, "");
                                }
                            });
                        }

                        @Override
                        public void onUserNotFound(String userId) {
                            sendAvatarBase64(callbackContext,accountId,"");
                        }
                    });
                }
            }

            return true;
        }


        return super.execute(action, args, callbackContext);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow discards queued tasks and interrupts the running one; later loader callbacks
        // see isShutdown and return.
        mExec.shutdownNow();
    }



    /**
     * Each key is put in its own try, so a failure on one still leaves the other; success is
     * called in every case.
     */
    public void sendAvatarBase64(CallbackContext callbackContext, final String account, String base64String){
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("account",account);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("Base64String",base64String);
        } catch (Exception e) {
            e.printStackTrace();
        }

        callbackContext.success(jsonObject);
    }
}
