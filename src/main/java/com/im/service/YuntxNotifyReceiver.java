/*
 * Receives IM SDK callbacks and forwards messages, calls, group notices, notification clicks and
 * message notifies unchanged to IMCommandServer's static methods. It also restarts login when the
 * connection comes back. On CONNECT_SUCCESS while not online-ready, it registers itself as a
 * LoginManager listener and queues an InitHelper callback whose onPass starts a gesture login.
 * LoginManager then calls onLoginSuccess or onLoginFailure. Success switches the IM login to AUTO
 * mode and registers this instance with ImLoginManager, which later reports through onSuccess or
 * onFailed. Each of those outcomes unregisters this instance.
 */
package com.im.service;

import android.content.Context;
import android.content.Intent;

import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.ekinglink.javabean.LoginUserInfo;
import com.evdalix.ekinglink.session.ForceLogoutFlag;
import com.evdalix.ekinglink.session.ImLoginManager;
import com.evdalix.ekinglink.session.InitHelper;
import com.evdalix.ekinglink.session.LoginManager;
import com.evdalix.ekinglink.session.LoginState;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.booter.ECNotifyReceiver;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

/**
 * 云通讯 SDK 的通知接收器, 将收到的消息和事件转交给 IMCommandServer
 */
public class YuntxNotifyReceiver extends ECNotifyReceiver implements ImLoginManager.LoginCallback, LoginManager.LoginListener {
    @Override
    public void onReceivedMessage(Context context, ECMessage msg) {
        // The log call is wrapped so that a failure while building the log text, such as a null
        // msg, cannot stop the message from being forwarded.
        try {
            Logger2.error("--------YuntxNotifyReceiver---onReceivedMessage" + msg.getMsgId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        IMCommandServer.postMessage(context, msg);
    }

    @Override
    public void onCallArrived(Context context, Intent intent) {
        IMCommandServer.forwardIntent(context, intent);
    }

    @Override
    public void onReceiveGroupNoticeMessage(Context context, ECGroupNoticeMessage notice) {
        IMCommandServer.postGroupNotice(context, notice);
    }

    @Override
    public void onNotificationClicked(Context context, int notifyId, String content) {
        IMCommandServer.launchWelcome(context, notifyId, content);
    }

    @Override
    public void onReceiveMessageNotify(Context context, ECMessageNotify notify) {
        IMCommandServer.postMessageNotify(context, notify);
    }

    @Override
    public void onSoftVersion(Context context, String version, String downloadAdd, boolean force) {
        super.onSoftVersion(context, version, downloadAdd, force);
    }

    @Override
    public void onConnectState(Context context, ECDevice.ECConnectState state, ECError error) {
        // The base class handles the state first; the extra logic below only adds to it.
        super.onConnectState(context, state, error);


        String info = "-------------------state" + state;
        if (error != null) {
            info += "---error" + error.errorCode + "---errorMsg:" + error.errorMsg;
        }
        Logger2.error(info);

        if (state == ECDevice.ECConnectState.CONNECT_SUCCESS) {
            // A new login flow starts only when the session is not online-ready, no login is
            // already running and auto-login is allowed, so repeated connect events do not start
            // parallel logins.
            if (!LoginState.isOnlineReady()) {
                if (!LoginManager.getInstance().isLoggingIn() && LoginManager.getInstance().canAutoLogin()) {
                    // The listener is added before the InitHelper callback, so the login started
                    // from onPass reports back to this instance.
                    LoginManager.getInstance().addListener(this);
                    InitHelper.getInstance().addCallback(new InitHelper.SessionCallback() {
                        @Override
                        public void onPass() {
                            LoginManager.getInstance().loginWithGesture();
                        }

                        @Override
                        public void onReject(String message) {
                            // Neither reject nor error leads to a login, so the listener added
                            // above is removed and onFailed runs the same IM cleanup as a failed
                            // login.
                            LoginManager.getInstance().removeListener(YuntxNotifyReceiver.this);
                            YuntxNotifyReceiver.this.onFailed("");
                        }

                        @Override
                        public void onError(String error) {
                            LoginManager.getInstance().removeListener(YuntxNotifyReceiver.this);
                            YuntxNotifyReceiver.this.onFailed("");
                        }
                    });
                }
            }
        } else if (state == ECDevice.ECConnectState.CONNECT_FAILED) {
            // The environment is cleared only for error code 175004, and only while IM is
            // connected but the session is not fully authorized.
            if (error != null && error.errorCode == 175004 && !LoginState.isFullyAuthorized() && LoginState.isImConnected()) {
                ForceLogoutFlag.clearEnvironment(false);
            }
        }
    }



    /**
     * Removing itself as a listener keeps later logins from calling back here. The IM login mode
     * and callback are set before onSignedIn() is called.
     */
    @Override
    public void onLoginSuccess() {
        ImLoginManager.getInstance().setLoginMode(ECInitParams.LoginMode.AUTO);
        ImLoginManager.getInstance().addCallback(this);
        LoginManager.getInstance().removeListener(this);

        LoginManager.getInstance().onSignedIn();
    }

    @Override
    public void onLoginFailure(LoginUserInfo userInfo, String imSession, String errorStr) {
        // Unregisters before cleaning up so that a later login does not call this instance again.
        LoginManager.getInstance().removeListener(this);
        onFailed("");
    }

    @Override
    public void onSuccess() {
        ImLoginManager.getInstance().removeCallback(this);
    }

    @Override
    public void onFailed(String error) {
        // Logs out of ConnectionManager only when IM is ready; the ImLoginManager callback is
        // removed in every case.
        if (LoginState.isImReady()) {
            com.im.message.ConnectionManager.getInstance().logout();
        }
        ImLoginManager.getInstance().removeCallback(this);
    }
}
