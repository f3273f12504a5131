/*
 * Receives MiPush callbacks and keeps the latest regId, message content, alias, topic, user
 * account and accept-time window in instance fields. The three message callbacks apply the same
 * updates: they overwrite the content and one of topic, alias or user account. The command
 * callbacks update fields only when the result code is 0. Only the register-result path sends
 * anything out of this object: it logs the regId and reports it through
 * ECDevice.reportXiaoMiToken.
 */
package com.evdalix.ekinglink.push;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.ekinglink.base.Logger2;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.yuntongxun.ecsdk.ECDevice;

import java.util.List;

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
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        // The content is overwritten on every pass-through message, even when it is null or empty.
        mMessage = message.getContent();
        // Only the first non-empty value in the order topic, alias, user account is stored. The other two fields keep
        // whatever earlier messages set.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        // Uses the same precedence as onReceivePassThroughMessage. For example, a message with
        // topic "news" and alias "a1" sets only mTopic and leaves mAlias unchanged.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        // Arrival is handled exactly like a click: the content and the first non-empty of topic,
        // alias and user account are stored.
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Arguments are read by position with bounds checks. A null list gives two nulls, and a
        // one-element list sets cmdArg1 and leaves cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
                .get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments
                .get(1) : null);
        // Commands are matched by their exact string, and an unrecognised command changes nothing.
        if ("register".equals(command)) {
            // Fields change only when getResultCode() is 0. Any other value leaves the previous value in
            // place.
            if (message.getResultCode() == 0) {
                mRegId = cmdArg1;
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                // Both set-alias and unset-alias store the first argument. After a successful
                // unset-alias, mAlias therefore holds cmdArg1, not null.
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0) {
                // accept-time uses two arguments, the start and the end. A result with only one
                // argument sets mEndTime to null.
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
                .get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments
                .get(1) : null);
        // Only register with getResultCode() equal to 0 is acted on. Other commands arriving here are ignored.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0) {
                // This is the only place the receiver reports to ECDevice. A failed registration
                // reports nothing and keeps any earlier mRegId.
                mRegId = cmdArg1;
                Logger2.error("小米推送RegId为：" + mRegId);
                //设备上报推送Token给云通讯平台
                ECDevice.reportXiaoMiToken(mRegId);
            }
        }
    }
}
