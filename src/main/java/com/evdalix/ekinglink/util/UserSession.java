/*
 * Keeps the signed-in account, its login profile and its detail in static fields shared by the
 * whole app. switchAccount is the central step: it sets logging levels, then, only when the
 * account changes, points the network session id, the config loader, the file manager, the message
 * database and the step manager at the new account. It then reloads or clears the stored detail.
 * saveUserName and restoreUserName persist the account under "USER_NAME" and route through
 * switchAccount. setUserDetail mirrors the detail into preferences as JSON. saveIamSession keeps a
 * login session and sets it as a cookie for the login URL in two WebView cookie managers.
 */
package com.evdalix.ekinglink.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.evdalix.android.ekingutils.TraceLog;
import com.evdalix.net.util.SdkConfig;
import com.evdalix.ekinglink.api.NetworkManager;
import com.evdalix.ekinglink.base.PreferenceUtils;
import com.evdalix.ekinglink.util.url.ServerConfig;
import com.evdalix.ekinglink.javabean.EvdalixUserDetail;
import com.evdalix.ekinglink.javabean.LoginUserInfo;
import com.evdalix.ekinglink.log.AppLog;
import com.evdalix.ekinglink.steps.core.StepManager;
import com.evdalix.ekinglink.cordovaplugin.utils.AccountStore;
import com.evdalix.ekinglink.dao.DatabaseManager;
import com.drabera.mobile.android.frameworks.service.util.MdmConfigLoader;
import com.im.cache.ImConfig;
import com.im.cache.ImFileManager;

public class UserSession {
    /**
     * "" means no signed-in account, so the first non-empty switch counts as a fresh sign-in when
     * the detail is restored.
     */
    private static String currentUserAccount = "";
    private static LoginUserInfo userProfile;
    private static EvdalixUserDetail userDetail;

    public static String getCurrentUserAccount() {
        return currentUserAccount;
    }

    /**
     * Logging and test-mode settings are applied on every call, even when the account then turns
     * out to be unchanged.
     */
    public static void switchAccount(Context context, String userAccount) {
        if (ImConfig.isDebugMode(context)) {
            SdkConfig.setTestMode(true);
            SdkConfig.setLogRawParams(false);
            SdkConfig.setLogParams(false);
            SdkConfig.setLogEnabled(true);
            TraceLog.setLevel(2);
        } else {
            SdkConfig.setTestMode(false);
            SdkConfig.setLogRawParams(false);
            SdkConfig.setLogParams(false);
            SdkConfig.setLogEnabled(false);
            TraceLog.setLevel(6);
        }

        //空判断
        if (userAccount == null) {
            userAccount = "";
        }

        //防止重复切换
        if (userAccount.equals(currentUserAccount)) {
            return;
        }

        // The old value is kept only to decide below whether stored detail may be restored.
        String previousAccount = currentUserAccount;
        currentUserAccount = userAccount;
        AppLog.logInfo(userAccount);

        NetworkManager.setSessionId(userAccount);

        //切换im库
        MdmConfigLoader.getInstance().setAccount(userAccount);
        ImFileManager.getInstance().setUserId(userAccount);
        // One database per account: account "abc" opens "RxMsgabc", and an empty account opens
        // "RxMsg".
        DatabaseManager.getInstance().openDb("RxMsg" + userAccount);

        //切换计步器
        StepManager.getInstance().setAccount(userAccount);

        //重新读取用户详细信息
        if (!TextUtils.isEmpty(userAccount) && TextUtils.isEmpty(previousAccount)) {
            // Detail is restored only from preferences, with no network request. The
            // "USER_DETAIL_INFO" key is the same for every account, so a switch from another
            // signed-in account restores nothing.
            String userDetail = PreferenceUtil.getString(context, "USER_DETAIL_INFO");
            if (!TextUtils.isEmpty(userDetail)) {
                setUserDetail(context, EvdalixUserDetail.fromJson(userDetail));
            } else {
                setUserDetail(context, null);
            }
        } else {
            // Sign-out and direct account-to-account switches clear the detail, and
            // setUserDetail(null) also blanks the stored JSON.
            setUserDetail(context, null);
        }
    }

    /**
     * The account is written to preferences before the switch, so restoreUserName finds it again.
     */
    public static void saveUserName(Context context, String account) {
        PreferenceUtils.putString(context, "USER_NAME", account);
        switchAccount(context, account);
    }

    public static void restoreUserName(Context context) {
        String account = PreferenceUtils.getString(context, "USER_NAME");
        // A missing stored name becomes "", which switches to the signed-out state.
        if (account == null) {
            account = "";
        }
        switchAccount(context, account);
    }

    public static LoginUserInfo getUserProfile() {
        return userProfile;
    }

    public static void setUserProfile(Context context, LoginUserInfo info) {
        userProfile = info;
    }

    public static EvdalixUserDetail getUserDetail() {
        return userDetail;
    }

    /**
     * A non-null detail also saves the company name and mobile number through AccountStore and
     * stores itself as JSON; null blanks only the JSON entry.
     */
    public static void setUserDetail(Context context, EvdalixUserDetail info) {
        userDetail = info;
        if (info != null) {
            AccountStore.saveOrganFullName(context, info.getCompanyFullName());
            AccountStore.saveTel(context, info.getMobile());
            PreferenceUtil.putString(context, "USER_DETAIL_INFO", info.toJson());
        } else {
            PreferenceUtil.putString(context, "USER_DETAIL_INFO", "");
        }
    }

    public static String getUserId() {
        // Returns "" when no profile is set, so callers such as the contact sync send an empty id.
        return userProfile != null ? userProfile.getUserID() : "";
    }

    public static String getUserName() {
        return userProfile != null ? userProfile.getUserCname() : "";
    }

    public static String getMobileNumber() {
        if (userDetail != null) {
            // Mobile and phone are swapped by environment: in the test environment this returns
            // getMobile, otherwise getPhone. getPhoneNumber does the reverse.
            return AppConfig.isTestEnvironment ? userDetail.getMobile() : userDetail.getPhone();
        }
        return "";
    }

    public static String getPhoneNumber() {
        if (userDetail != null) {
            return AppConfig.isTestEnvironment ? userDetail.getPhone() : userDetail.getMobile();
        }
        return "";
    }

    public static void saveIamSession(Context context, String session) {
        try {
            PreferenceUtil.putString(context, "USER_IAM_SESSIONID_INFO", session);
            // The cookie value is "IAM_SESSION=" followed by the raw session.
            String sessionCookie = "IAM_SESSION=" + session;
            // 保存原生的cookie
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(ServerConfig.loginUrl, sessionCookie);

            com.tencent.smtt.sdk.CookieManager tbsCookieManager = com.tencent.smtt.sdk.CookieManager.getInstance();
            tbsCookieManager.setAcceptCookie(true);
            tbsCookieManager.setCookie(ServerConfig.loginUrl, sessionCookie);

            // API 21 and newer flush each manager directly; older versions sync through
            // CookieSyncManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.flush();
                tbsCookieManager.flush();
            } else {
                CookieSyncManager.getInstance().sync();
                com.tencent.smtt.sdk.CookieSyncManager.getInstance().sync();
            }
        } catch (Exception e) {
            // Errors are only printed. The preference write comes first, so it stays even if
            // setting a cookie throws.
            e.printStackTrace();
        }
    }

    public static String getIamSession(Context context) {
        return PreferenceUtil.getString(context, "USER_IAM_SESSIONID_INFO");
    }
}
