package com.evdalix.ekinglink.push;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.ekinglink.base.Logger2;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.xiaomi.mipush.sdk.j;
import com.xiaomi.mipush.sdk.k;
import com.yuntongxun.ecsdk.ECDevice;

import java.util.List;

/**
 * Holds the last values seen from MiPush callbacks. Only onReceiveRegisterResult passes anything
 * on; the other callbacks just overwrite fields.
 */
public class XiaoMiPushReceiver extends PushMessageReceiver {
    private String mRegId;
    private String mMessage;
    private String mAlias;
    private String mTopic;
    private String mStartTime;
    private String mEndTime;
    private String mUserAccount;
    private long mResultCode = -1;
    private String mReason;
    private String mCommand;

    @Override
    public void onReceivePassThroughMessage(Context context, k message) {
        mMessage = message.c();
        // Only the first non-empty value in the order f, d, e is stored. The other two fields keep
        // whatever earlier messages set.
        if (!TextUtils.isEmpty(message.f())) {
            mTopic = message.f();
        } else if (!TextUtils.isEmpty(message.d())) {
            mAlias = message.d();
        } else if (!TextUtils.isEmpty(message.e())) {
            mUserAccount = message.e();
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, k message) {
        mMessage = message.c();
        if (!TextUtils.isEmpty(message.f())) {
            mTopic = message.f();
        } else if (!TextUtils.isEmpty(message.d())) {
            mAlias = message.d();
        } else if (!TextUtils.isEmpty(message.e())) {
            mUserAccount = message.e();
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, k message) {
        mMessage = message.c();
        if (!TextUtils.isEmpty(message.f())) {
            mTopic = message.f();
        } else if (!TextUtils.isEmpty(message.d())) {
            mAlias = message.d();
        } else if (!TextUtils.isEmpty(message.e())) {
            mUserAccount = message.e();
        }
    }

    @Override
    public void onCommandResult(Context context, j message) {
        String command = message.a();
        List<String> arguments = message.b();
        // A null or short argument list gives null arguments rather than throwing. cmdArg2 is read
        // only for accept-time.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
                .get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments
                .get(1) : null);
        if ("register".equals(command)) {
            // Fields change only when c() is 0. Any other value leaves the previous value in
            // place.
            if (message.c() == 0) {
                mRegId = cmdArg1;
            }
        } else if ("set-alias".equals(command)) {
            if (message.c() == 0) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.c() == 0) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.c() == 0) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.c() == 0) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (message.c() == 0) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, j message) {
        String command = message.a();
        List<String> arguments = message.b();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
                .get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments
                .get(1) : null);
        // Only register with c() equal to 0 is acted on. Other commands arriving here are ignored.
        if ("register".equals(command)) {
            if (message.c() == 0) {
                // With an empty argument list, mRegId is null and is still logged and reported.
                mRegId = cmdArg1;
                Logger2.error("小米推送RegId为：" + mRegId);
                //设备上报推送Token给云通讯平台
                ECDevice.reportXiaoMiToken(mRegId);
            }
        }
    }
}
