/*
 * Holds back app start-up until the network config is initialized, then asks the server whether
 * the app signature is valid. Callers register a SessionCallback with addCallback. The first call
 * starts startCheck, which waits on HNANetWorkUtil.enqueue and then posts CheckAndroidSign.
 * onCheckFinished turns the outcome into onPass, onReject or onError for every waiting callback.
 * The singleton's checking flag stops a second check from starting while one runs, and each notify
 * method clears the callback list after delivering to it.
 */
package com.evdalix.ekinglink.session;

import android.content.Context;

import com.evdalix.android.phone.framework.net.HNANetWorkUtil;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.api.NetworkManager;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.base.AppSettings;
import com.evdalix.ekinglink.service.InitService;
import com.evdalix.ekinglink.steps.core.TimeProvider;
import com.evdalix.net.callback.MessageListener;
import com.im.message.ConnectionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 管理应用初始化中与服务器连接相关的检查，如会话有效性和签名校验。
 */
public class InitHelper {

    /**
     * For each finished check, exactly one of these three methods runs on each waiting callback,
     * and then the callback is dropped from the list.
     */
    public interface SessionCallback {
        void onPass();

        void onReject(String message);

        void onError(String message);
    }

    private static InitHelper instance;

    private boolean checking = false;
    private List<SessionCallback> callbacks = new ArrayList<>();
    /**
     * Three states: TRUE means valid, FALSE means invalid, and null means unknown or not yet
     * checked. Nothing resets it, so once FALSE, every later addCallback on an initialized config
     * goes straight to notifyError.
     */
    private Boolean signValid = null;

    private Context appContext;

    private InitHelper(Context c) {
        appContext = c.getApplicationContext();
    }

    public static InitHelper getInstance() {
        if (instance == null) {
            instance = new InitHelper(MainApplication.getInstance());
        }
        return instance;
    }

    /**
     * Null and duplicate callbacks are not added, but a null still triggers the check logic. If
     * the config is already initialized, waiting callbacks are answered at once through
     * onCheckFinished(false), with no sign request and no ad load. While a check runs, the
     * callback simply waits in the list.
     */
    public void addCallback(SessionCallback cb) {
        HNANetWorkUtil util = HNANetWorkUtil.getInstance(appContext);
        if (cb != null && !callbacks.contains(cb)) {
            callbacks.add(cb);
        }
        if (!checking) {
            if (util.getNetConfig().isInitialized()) {
                onCheckFinished(false);
            } else {
                startCheck();
            }
        }
    }

    private void startCheck() {
        // checking is set first so that addCallback calls arriving while enqueue is pending join
        // the list instead of starting another check.
        checking = true;
        final HNANetWorkUtil util = HNANetWorkUtil.getInstance(appContext);
        // The initialized test is repeated here; if it passes, the check finishes without a sign
        // request.
        if (util.getNetConfig().isInitialized()) {
            onCheckFinished(false);
        } else {

            util.enqueue(new MessageListener() {
                @Override
                public void onMessage(String url) {
                    requestSignCheck();
                }

                @Override
                public void onEvent(String event, String url, String info) {
                    // If enqueue fails, every waiting callback is rejected with the event's info
                    // text, and no sign check is made.
                    notifyFailed(info);
                }
            });
        }
    }

    /**
     * True only when no check is running and the config is initialized; signValid is not
     * consulted.
     */
    public boolean canUse() {
        HNANetWorkUtil util = HNANetWorkUtil.getInstance(appContext);

        return !(checking || !util.getNetConfig().isInitialized());

    }

    private void requestSignCheck() {
        // The request body wraps the signature from AppSettings in an androidSign element.
        String soap = "<androidSign>" + AppSettings.getSignature(appContext) + "</androidSign>";
        NetworkManager.postRequest(appContext, "CheckAndroidSign", soap, (MessageListener) (new MessageListener() {

            @Override
            public void onMessage(String url) {
                // If the pattern doesn't match, ec stays "-1" and counts as unknown. For example,
                // a body with <ReturnData><ErrorCode>0</ErrorCode></ReturnData> gives "0", so
                // signValid becomes true.
                Pattern p = Pattern.compile("<ReturnData>.*<ErrorCode>(.*)</ErrorCode>.*</ReturnData>");
                Matcher m = p.matcher(url);
                String ec = "-1";
                if(m.find()) {
                    ec = m.group(1);
                }

                switch(ec) {
                    case "1":
                        // 無效的簽名
                        signValid = false;
                        break;
                    case "-1":
                        // 未知錯誤
                        signValid = null;
                        break;
                    case "0":
                        // 有效的簽名
                        signValid = true;
                        break;
                    // Any other code leaves signValid as an earlier check set it.
                    default:
                        break;
                }

                onCheckFinished(true);
            }

            @Override
            public void onEvent(String event, String url, String info) {
                // A network failure counts as unknown, which still lets callbacks pass.
                signValid = null;
                onCheckFinished(true);
            }
        }));
    }

    /**
     * Only FALSE fails the check; TRUE and null both pass. parseSign is true only after a real
     * sign request, so the advertisement load starts once per server check and never on the
     * addCallback shortcut.
     */
    private void onCheckFinished(boolean parseSign) {
        if (signValid == Boolean.FALSE) {
            notifyError();
        } else {
            notifyPassed();

            if (parseSign) {
                InitService.startAdvertisementLoad(appContext);
            }
        }
    }

    /**
     * On every pass, even with no waiting callbacks, this initializes the IM ConnectionManager and
     * starts a server time sync before delivering onPass.
     */
    private void notifyPassed() {
        checking = false;

        ConnectionManager.getInstance().init(MainApplication.getInstance());
        TimeProvider.getInstance().syncServerTime(null);
        if (callbacks != null && callbacks.size() > 0) {
            for (SessionCallback cb : callbacks) {
                if (cb != null) {
                    cb.onPass();
                }
            }
            callbacks.clear();
        }
    }

    private void notifyFailed(String reason) {
        checking = false;

        if (callbacks != null && callbacks.size() > 0) {
            for (SessionCallback cb : callbacks) {
                if (cb != null) {
                    cb.onReject(reason);
                }
            }
            callbacks.clear();
        }
    }

    private void notifyError() {
        checking = false;

        if (callbacks != null && callbacks.size() > 0) {
            // Every callback gets the same localized login_errmsg_apperr text, not the server's
            // error code.
            String defReason = MainApplication.getInstance().getString(R.string.login_errmsg_apperr);
            for (SessionCallback cb : callbacks) {
                if (cb != null) {
                    cb.onError(defReason);
                }
            }
            callbacks.clear();
        }
    }

}
