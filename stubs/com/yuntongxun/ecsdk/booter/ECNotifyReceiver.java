// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// the SDK's broadcast receiver the app extends. The stand-in broadcasts incoming calls to it
// (action ACTION_CALL_ARRIVED, registered for it in the manifest); messages reach the app through
// OnChatReceiveListener instead.
package com.yuntongxun.ecsdk.booter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

public abstract class ECNotifyReceiver extends BroadcastReceiver {
    public static final String ACTION_CALL_ARRIVED = "com.yuntongxun.ecsdk.CALL_ARRIVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ACTION_CALL_ARRIVED.equals(intent.getAction())) {
            onCallArrived(context, intent);
        }
    }

    public abstract void onReceivedMessage(Context context, ECMessage msg);

    public abstract void onCallArrived(Context context, Intent intent);

    public abstract void onReceiveGroupNoticeMessage(Context context, ECGroupNoticeMessage notice);

    public abstract void onNotificationClicked(Context context, int notifyId, String content);

    public abstract void onReceiveMessageNotify(Context context, ECMessageNotify notify);

    public void onSoftVersion(Context context, String version, String downloadUrl, boolean force) {
    }

    public void onConnectState(Context context, ECDevice.ECConnectState state, ECError error) {
    }
}
