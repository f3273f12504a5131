/*
 * Handles a server reply by pulling the ErrorCode, VipName and VipPhone tags out of the result
 * text. ErrorCode "0" with both name and phone present saves a VipInfo with an empty account. Any
 * other non-empty code, or missing fields, clears the stored info. An empty or absent ErrorCode
 * changes nothing, and onEvent is ignored.
 */
package com.evdalix.ekinglink.javabean;

import android.text.TextUtils;

import com.evdalix.net.util.DeviceUtils;
import com.evdalix.net.callback.MessageListener;

public final class VipInfoCallback implements MessageListener {
    VipInfoCallback() {
    }

    @Override
    public void onMessage(String result) {
        CharSequence errorCode = DeviceUtils.extractTag(result, "ErrorCode");
        if (!TextUtils.isEmpty(errorCode)) {
            if (TextUtils.equals(errorCode, "0")) {
                String vipName = DeviceUtils.extractTag(result, "VipName");
                String vipPhone = DeviceUtils.extractTag(result, "VipPhone");
                if (!TextUtils.isEmpty(vipName) && !TextUtils.isEmpty(vipPhone)) {
                    VipInfoManager.INSTANCE.saveInfo(new VipInfo("", vipName, vipPhone));
                    return;
                }
            }
            VipInfoManager.INSTANCE.clearInfo();
        }
    }

    @Override
    public void onEvent(String s, String s1, String s2) {
    }
}
