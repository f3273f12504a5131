/*
 * Central setup and entry point for the app's network layer. initNetwork turns off the SDK test
 * and logging flags, sets the base URL and app key, then configures the MDM service. The other
 * methods call services through GKNetWorkUtil, HNANetWorkUtil or NetRequest, or manage the static
 * loggedIn flag. requestWithUtil and requestWithParams refuse to run while loggedIn is false, so
 * setLoggedIn(true) must come before any synchronous request. loginRequest parses the login reply
 * with GetUserInfoRequest and splits the result into success, failure and event callbacks.
 */
package com.evdalix.ekinglink.api;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.android.phone.framework.net.HNANetWorkUtil;
import com.evdalix.android.phone.framework.net.NetRequest;
import com.evdalix.android.phone.framework.net.config.AppKeyConfig;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.ekinglink.util.CrashHandler;
import com.evdalix.ekinglink.javabean.LoginUserInfo;
import com.evdalix.ekinglink.request.GetUserInfoRequest;
import com.evdalix.ekinglink.session.LoginRequest;
import com.evdalix.ekinglink.util.AppConfig;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.util.url.ServerConfig;
import com.evdalix.net.callback.MessageListener;
import com.evdalix.net.util.ApiException;
import com.evdalix.net.util.EncryptionConfig;
import com.evdalix.net.util.SdkConfig;
import com.drabera.mobile.android.frameworks.service.GKNetWorkUtil;
import com.drabera.mobile.android.frameworks.service.util.LanguageConstants;
import com.drabera.mobile.android.frameworks.service.util.MdmConfigLoader;
import com.drabera.mobile.android.frameworks.service.util.VisitRecordReporter;

import lombok.SneakyThrows;
import okhttp3.Call;

public class NetworkManager {

    /**
     * Process-wide flag read by the synchronous request methods. It is cleared by logoutUser and
     * markLoggedOut and set through setLoggedIn.
     */
    private static boolean loggedIn = false;


    /**
     * Turns off test mode and all three logging switches before anything else. DialogRequest reads
     * the base URL in its constructor, so requests built before this call keep whatever URL
     * AppKeyConfig held at that time.
     */
    public static void initNetwork() {
        //net sdk
        SdkConfig.setTestMode(false);
        SdkConfig.setLogRawParams(false);
        SdkConfig.setLogParams(false);
        SdkConfig.setLogEnabled(false);

        // base request config
        AppKeyConfig.getInstance().setBaseUrl(ServerConfig.getMicroUrl());
        // The app key comes from EncryptionConfig.parse applied to AppConfig.encryptKeyXml.
        AppKeyConfig.getInstance().setAppKey(EncryptionConfig.parse(AppConfig.encryptKeyXml));

        initServiceUtil();
    }

    /**
     * Points MdmConfigLoader at the control URL, enables MDM, loads its parsed config and sets the
     * language to LanguageConstants.chinese.
     */
    private static void initServiceUtil() {
        MdmConfigLoader.getInstance().setServiceUrl(ServerConfig.getControlUrl());
        MdmConfigLoader.getInstance().setMdmEnabled(true);
        MdmConfigLoader.getInstance().setConfig(EncryptionConfig.parse(AppConfig.encryptedConfig));
        MdmConfigLoader.getInstance().setLanguage(LanguageConstants.chinese);
    }


    public static void fetchCityNum(Context context) {
        GKNetWorkUtil.getInstance(context).fetchCityNum();
    }

    /**
     * Saved crash reports are sent first. Then visit records are flushed with false and checkInfo
     * runs with true, and these last two use the application instance rather than the given
     * context.
     */
    public static void reportStartupInfo(Context context) {
        // 统一上报崩溃日志
        CrashHandler.getInstance().reportSavedCrash(context);

        VisitRecordReporter.getInstance(MainApplication.getInstance()).flushIfNeeded(false);
        GKNetWorkUtil.getInstance(MainApplication.getInstance()).checkInfo(true);
    }


    public static void setSessionId(String sessionId) {
        AppKeyConfig.getInstance().setSessionId(sessionId);
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static void setLoggedIn(Context context, boolean loggedIn) {
        if (NetworkManager.loggedIn != loggedIn) {
            NetworkManager.loggedIn = loggedIn;
        }
    }


    /**
     * Adds login outcomes on top of MessageListener. loginRequest uses the inherited onEvent for
     * transport events, empty replies and unparseable replies.
     */
    public interface LoginCallback extends MessageListener {
        void onLoginSuccess(LoginUserInfo userInfo);

        void onLoginFailed(LoginRequest loginRequest, LoginUserInfo userInfo);
    }

    public static void bindDeviceAccount(Context context, String account) {
        GKNetWorkUtil.getInstance(context).changeDevAccountBind(
                account, new MessageListener() {
                    @Override
                    public void onEvent(String name, String type, String error) {
                        Logger2.info("失败 = " + name + type + error);
                    }

                    @Override
                    public void onMessage(String response) {
                        Logger2.info("成功 = " + response);
                    }
                }
        );
    }

    /**
     * Any exception thrown while starting the call is printed and swallowed, so it never reaches
     * the caller. The reply and any failure are only logged.
     */
    public static void recordLogin(Context context, String account, String loginCode, String loginResult, boolean record) {

        try {

            GKNetWorkUtil.getInstance(context).recordLogin(
                    account,
                    record,
                    loginCode,
                    loginResult,
                    "Android",
                    new MessageListener() {
                        @Override
                        public void onEvent(String name, String type, String error) {
                            Logger2.info("失败 = " + name + type + error);
                        }

                        @Override
                        public void onMessage(String response) {
                            Logger2.info("成功 = " + response);
                        }
                    }
            );

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asynchronous. It returns the okhttp Call from sendXmlRequest, which the caller can keep to
     * cancel the request.
     */
    public static Call postRequest(Context context, String cmd, String xmlParams, MessageListener listener) {
        return HNANetWorkUtil.getInstance(context).sendXmlRequest(cmd, xmlParams, listener);
    }

    /**
     * Sends the request's action with its parameters serialised by toParamsXml, through the same
     * login check and error mapping as requestWithUtil.
     */
    public static String requestData(Context context, SoapRequest soapRequest) {
        return requestWithUtil(context, soapRequest.getAction(), soapRequest.toParamsXml());
    }

    /**
     * SneakyThrows lets the checked ApiException escape without a throws clause. Calling while
     * logged out throws ApiException with code "0". An ApiException from invokeSync is rethrown
     * unchanged, and any other exception becomes ApiException("0", 获取数据失败).
     */
    @SneakyThrows
    public static String requestWithUtil(Context context, String action, String xmlParams) {
        if (!loggedIn) {
            throw new ApiException("0", "用户未登录");
        }
        HNANetWorkUtil util = HNANetWorkUtil.getInstance(context);
        try {
            return util.invokeSync(action, xmlParams);
        } catch (ApiException e) {
            throw e;
        } catch (Exception e) {
            throw new ApiException("0", "获取数据失败");
        }
    }

    /**
     * Follows the same rules as requestWithUtil, but builds the call with NetRequest from parallel
     * name and value arrays. The encode flag is passed on to executeSync.
     */
    @SneakyThrows
    public static String requestWithParams(Context context, String method, String[] paramNames, String[] paramValues, boolean encode) throws ApiException {
        if (!loggedIn) {
            throw new ApiException("0", "用户未登录");
        }
        try {
            return NetRequest.create(method)
                    .addParams(paramNames, paramValues)
                    .executeSync(context, encode);
        } catch (ApiException e) {
            throw e;
        } catch (Exception e) {
            throw new ApiException("0", "获取数据失败");
        }
    }

    /**
     * The same LoginRequest supplies the service name and XML body, and it is handed back
     * unchanged to onLoginFailed.
     */
    public static void loginRequest(Context context, final LoginRequest request, final LoginCallback callback) {
        HNANetWorkUtil.getInstance(context).sendXmlRequest(
                request.getServiceName(),
                request.buildRequestXml(),
                new MessageListener() {
                    @Override
                    public void onEvent(String code, String type, String desc) {
                        if (callback != null) {
                            callback.onEvent(code, type, desc);
                        }
                    }

                    @Override
                    public void onMessage(String msg) {
                        if (!TextUtils.isEmpty(msg)) {
                            try {
                                // The reply goes through parse(), and params is non-null, so &lt;
                                // and &gt; are unescaped before parsing.
                                GetUserInfoRequest req = new GetUserInfoRequest(new SoapRequest(), context);
                                req.parse(msg);
                                LoginUserInfo info = req.current;
                                // Outcomes: null info gives onEvent("4", "0", ...). ErrorCode "0"
                                // gives onLoginSuccess. Any other code gives onLoginFailed. If
                                // parsing throws, the exception is printed and onEvent("4", "0", ...) runs.
                                if (info == null) {
                                    if (callback != null) {
                                        callback.onEvent("4", "0", "登录接口调用失败返回值解析失败");
                                    }
                                    return;
                                }
                                if (TextUtils.equals(info.getErrorCode(), "0")) {
                                    if (callback != null) {
                                        callback.onLoginSuccess(info);
                                    }
                                    return;
                                } else {
                                    if (callback != null) {
                                        callback.onLoginFailed(request, info);
                                    }
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (callback != null) {
                                    callback.onEvent("4", "0", "登录接口调用失败返回值解析失败");
                                }
                                return;
                            }
                        }
                        // Reached only when msg is empty, because every path through the try block
                        // returns.
                        if (callback != null) {
                            callback.onEvent("4", "0", "解析报文为空");
                        }
                    }
                });
    }

    /**
     * Clears both the stored user profile and the flag, whereas markLoggedOut clears only the flag
     * and keeps the profile.
     */
    public static void logoutUser(Context context) {
        UserSession.setUserProfile(context, (LoginUserInfo) null);
        loggedIn = false;
    }

    public static void markLoggedOut(Context context) {
        loggedIn = false;
    }



}
