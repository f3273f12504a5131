/*
 * Receives HMS push callbacks, and every override first defers to the base PushReceiver. Only the
 * three-argument onToken does more: it logs the token and passes it to ECDevice.reportHuaWeiToken.
 */
package com.evdalix.ekinglink.push;

import android.content.Context;
import android.os.Bundle;

import com.evdalix.ekinglink.base.Logger2;
import com.huawei.hms.support.api.push.PushReceiver;
import com.yuntongxun.ecsdk.ECDevice;

public class HuaweiPushReceiver extends PushReceiver {

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        super.onEvent(context, event, extras);
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        super.onToken(context, token, extras);
        // super runs first, then the token is logged and reported. The two-argument onToken
        // overload further down reports nothing.
        Logger2.debug("华为推送token为：" + token);
        ECDevice.reportHuaWeiToken(token);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
        return super.onPushMsg(context, msg, extras);
    }

    @Override
    public void onPushMsg(Context context, byte[] msg, String token) {
        super.onPushMsg(context, msg, token);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        super.onPushState(context, pushState);
    }

    @Override
    public void onToken(Context context, String token) {
        super.onToken(context, token);
    }

}
