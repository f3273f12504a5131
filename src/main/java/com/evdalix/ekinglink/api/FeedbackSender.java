/*
 * Builds, without sending, a FreeBackMsg request carrying the current account, an app id, the
 * device id, a fixed platform name and the feedback text. Params and values are paired by index,
 * so adding a field means adding to both arrays at the same position.
 */
package com.evdalix.ekinglink.api;

import android.content.Context;

import com.evdalix.net.util.AppInfoProvider;
import com.evdalix.ekinglink.util.UserSession;

public class FeedbackSender {
    public static SoapRequest sendFeedback(Context context, String feedbackMsg) {
        String methodName = "FreeBackMsg";
        String appId = "YOUR_APP_ID";
        
        String[] params = new String[] {
            "account",
            "AppID",
            "deviceID",
            "PlatfromName",
            "FeedbackMsg",
        };
        String[] values = new String[] {
            UserSession.getCurrentUserAccount(),
            appId,
            AppInfoProvider.getInstance().getDeviceId(context),
            "Android Phone",
            feedbackMsg
        };
        
        SoapRequest request = RequestBuilder.buildRequest(context, methodName, params, values);
        return request;
    }
}
