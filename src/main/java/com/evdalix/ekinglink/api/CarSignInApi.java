/*
 * Sends a car sign-in asynchronously through NetRequest with the action Car_Singin and reports the
 * outcome through a two-method callback. A reply counts as success only when its Result tag reads
 * Success or Succeed. An empty reply, any other Result value, or a network event all lead to
 * onFailure.
 */
package com.evdalix.ekinglink.api;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.android.phone.framework.net.NetRequest;
import com.evdalix.net.callback.MessageListener;
import com.evdalix.net.util.DeviceUtils;

public class CarSignInApi {

    /**
     * Receives the sign-in outcome. The callback passed to signIn may be null, and then the
     * outcome is simply dropped.
     */
    public interface SignInCallback {
        void onSuccess();
        void onFailure();
    }

    public static void signIn(final Context context, String typeId, String account, String signCarNum, final SignInCallback callback) {
        String[] paramNames = new String[]{"TypeID", "Account", "SignCarNum"};
        String[] paramValues = new String[]{typeId, account, signCarNum};

        NetRequest.create("Car_Singin")
                .addParams(paramNames, paramValues)
                .executeAsync(context, new MessageListener() {
                    @Override
                    public void onMessage(String response) {
                        boolean success = false;
                        if (!TextUtils.isEmpty(response)) {
                            String result = DeviceUtils.extractTag(response, "Result");
                            // The comparison is case-sensitive, so a Result of "success" or
                            // "SUCCESS" is treated as failure.
                            if (!TextUtils.isEmpty(result) && (result.equals("Success") || result.equals("Succeed"))) {
                                success = true;
                            }
                        }
                        if (success) {
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    }

                    // Any event from the network layer counts as failure, and its code, type and
                    // desc are not passed on.
                    @Override
                    public void onEvent(String code, String type, String desc) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                });
    }

}
