/*
 * Static checks of login state, read from ReadyState, SwitchState, NetworkManager and the IM
 * ConnectionManager, with no state of its own.
 */
package com.evdalix.ekinglink.session;

import com.evdalix.ekinglink.api.NetworkManager;
import com.im.message.ConnectionManager;
import com.yuntongxun.ecsdk.ECDevice;

/**
 * 提供登录完成所需的各项状态检查。
 * */
public class LoginState {

    public static boolean isFullyAuthorized() {
        // Both the ready state and the switch state must hold; either one alone returns false.
        return ReadyState.getInstance().isReady()&& SwitchState.getInstance().isEnabled();
    }

    public static boolean isOnlineReady() {
        // 用户登录网络连接成功，IM连接成功
        return isNetworkReady() && isImReady();
    }

    public static boolean isNetworkReady() {
        return NetworkManager.isLoggedIn();
    }

    public static boolean isImReady() {
        // Counts an IM login still in progress as ready, unlike isImConnected. Both check
        // isInitialized first, so getInstance is never reached before initialization.
        return ConnectionManager.isInitialized() && (ConnectionManager.getInstance().getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS
                || ConnectionManager.getInstance().isLoggingIn());
    }

    public static boolean isImConnected() {
        return ConnectionManager.isInitialized() && (ConnectionManager.getInstance().getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS);
    }

}
