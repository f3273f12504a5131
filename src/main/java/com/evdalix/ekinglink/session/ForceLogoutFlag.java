/*
 * Clears login-related state when the user is logged out or forced out. clearEnvironment is the
 * entry point. It stops the step and location services, logs out of the network, cancels and
 * resets downloads, and resets the light-app managers. It then flushes visit records, disables
 * ReadyState and SwitchState, possibly wipes the stored password, and releases the IM connection.
 * Last, it removes cookies from both the Android WebView store and the com.tencent.smtt.sdk store.
 * All steps run inside one try block, so an exception in any step skips every step after it.
 */
package com.evdalix.ekinglink.session;

import android.webkit.CookieManager;

import com.badge.BadgeManager;
import com.evdalix.android.phone.framework.net.HNANetWorkUtil;
import com.evdalix.ekinglink.api.NetworkManager;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.ekinglink.lightapp.download.DownloadManagerHolder;
import com.evdalix.ekinglink.lightapp.utils.LightAppListManager;
import com.evdalix.ekinglink.lightapp.utils.LightAppManager;
import com.evdalix.ekinglink.location.LocationReporter;
import com.evdalix.ekinglink.steps.service.StepService;
import com.evdalix.net.callback.MessageListener;
import com.drabera.mobile.android.frameworks.service.GKNetWorkUtil;
import com.drabera.mobile.android.frameworks.service.util.VisitRecordReporter;
import com.im.message.ConnectionManager;

/**
 * 清理登录相关的环境与状态。
 */
public class ForceLogoutFlag {


    /**
     * Logs the IM connection out through ConnectionManager; clearEnvironment does not call this
     * and uses ConnectionManager.release instead.
     */
    public static void disconnectIm() {
        ConnectionManager.getInstance().logout();
    }

    /**
     * Does anything only when NetworkManager reports a logged-in user, as read through
     * LoginState.isNetworkReady.
     */
    private static void logoutNetwork() {
        if (LoginState.isNetworkReady()) {
            NetworkManager.logoutUser(MainApplication.getInstance());

            final HNANetWorkUtil util = HNANetWorkUtil.getInstance(MainApplication.getInstance());

            // deleteSession's listener calls util.enqueue on both the message path and the event
            // path, so the follow-up request is queued whether the session delete succeeds or
            // fails; its own results are ignored.
            util.deleteSession(new MessageListener() {
                @Override
                public void onMessage(String url1) {
                    util.enqueue(new MessageListener() {
                        @Override
                        public void onMessage(String url2) {
                        }

                        @Override
                        public void onEvent(String event, String url, String info) {

                        }
                    });
                }

                @Override
                public void onEvent(String event, String url, String info) {
                    util.enqueue(new MessageListener() {
                        @Override
                        public void onMessage(String url2) {
                        }

                        @Override
                        public void onEvent(String event, String url, String info) {

                        }
                    });
                }
            });
        }
    }

    /**
     * Both services are stopped before any network logout, using the application context held by
     * MainApplication.
     */
    private static void stopServices() {
        StepService.stopFromContext(MainApplication.getInstance());
        LocationReporter.getInstance().stopReporting();
    }

    /**
     * forceLogout only decides whether the saved password is wiped; every other step runs either
     * way.
     */
    public static void clearEnvironment(boolean forceLogout) {
        try{
            Logger2.error("--------清空环境");
            stopServices();
            logoutNetwork();
            DownloadManagerHolder.getInstance().cancelAll();
            DownloadManagerHolder.resetInstance();
            LightAppManager.getInstance().clear();

            LightAppListManager.getInstance().reset();
            VisitRecordReporter.getInstance(MainApplication.getInstance()).flushIfNeeded(true);
            GKNetWorkUtil.getInstance(MainApplication.getInstance()).checkInfo(true);
            NetworkManager.logoutUser(MainApplication.getInstance());

            // 确认所有的状态为，未登录，未验证

            ReadyState.getInstance().setEnabled(false);
            SwitchState.getInstance().setEnabled(false);

            // Saving "" empties both the PushManager cache and the stored preference, so
            // LoginManager.canAutoLogin and loginWithGesture find no password afterward. The check
            // runs after both states above were set to disabled.
            if (forceLogout || LoginState.isFullyAuthorized()) {
                PushManager.getInstance().savePassword(MainApplication.getInstance(),"");
            }

            // Releases the IM connection after the login states are disabled and the password is
            // handled.
            ConnectionManager.getInstance().release();

            // BadgeManager is initialized with the application context only when it reports itself
            // uninitialized, so repeated clears don't initialize it twice.
            if (!BadgeManager.getInstance().isInitialized()) {
                BadgeManager.getInstance().init(MainApplication.getInstance());
            }

            //清除cookies
            CookieManager.getInstance().removeAllCookie();
            // Cookies are cleared in the com.tencent.smtt.sdk CookieManager as well as the
            // platform one, because each keeps its own store.
            com.tencent.smtt.sdk.CookieManager.getInstance().removeAllCookie();
        }catch (Exception e){
            // The exception is printed and swallowed, so the caller gets no signal that cleanup
            // stopped partway.
            e.printStackTrace();
        }

    }
}
