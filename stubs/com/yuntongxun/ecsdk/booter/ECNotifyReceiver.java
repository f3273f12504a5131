// Stand-in for the IM cloud SDK com.yuntongxun.ecsdk (not served by any registry), written from the app's calls:
// the SDK's broadcast receiver the app extends (registered in the manifest for these actions). Incoming calls
// arrive as ACTION_CALL_ARRIVED; a message the SDK's push channel delivers while the app holds no IM login
// arrives as ACTION_MESSAGE_ARRIVED with the ECMessage in EXTRA_MESSAGE (online messages reach the app through
// OnChatReceiveListener instead), and that channel's connection state as ACTION_CONNECT_STATE with the state's name
// in EXTRA_STATE and the error code in EXTRA_ERROR_CODE (200 when none).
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
    public static final String ACTION_MESSAGE_ARRIVED = "com.yuntongxun.ecsdk.MESSAGE_ARRIVED";
    public static final String EXTRA_MESSAGE = "com.yuntongxun.ecsdk.EXTRA_MESSAGE";
    public static final String ACTION_CONNECT_STATE = "com.yuntongxun.ecsdk.CONNECT_STATE";
    public static final String EXTRA_STATE = "com.yuntongxun.ecsdk.EXTRA_STATE";
    public static final String EXTRA_ERROR_CODE = "com.yuntongxun.ecsdk.EXTRA_ERROR_CODE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ACTION_CALL_ARRIVED.equals(intent.getAction())) {
            onCallArrived(context, intent);
        } else if (intent != null && ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
            onReceivedMessage(context, (ECMessage) intent.getParcelableExtra(EXTRA_MESSAGE));
        } else if (intent != null && ACTION_CONNECT_STATE.equals(intent.getAction())) {
            onConnectState(context, ECDevice.ECConnectState.valueOf(intent.getStringExtra(EXTRA_STATE)),
                    new ECError(intent.getIntExtra(EXTRA_ERROR_CODE, 200), ""));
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
