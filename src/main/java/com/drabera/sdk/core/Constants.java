/*
 * Shared string keys, intent action names and message codes used across the SDK, plus two mutable
 * static callback slots.
 */
package com.drabera.sdk.core;

import com.drabera.sdk.core.async.AbstractAsyncCallback;

public class Constants {

    public static final String RESULT_SUCCESS = "success";
    public static final String RESULT_CANCEL = "cancel";

    /**
     * The sdkTicket and accountName values equal the literal preference keys that CommonApi
     * writes; if either changes, keep the two in step.
     */
    public static final String SDK_TICKET = "sdkTicket";
    public static final String SDK_SESSIONID = "sessionId";
    public static final String ACCOUNTNAME = "accountName";
    public static final String ARG_USERRESULTBEAN = "UserResultBean";
    public static final String ARG_VERIFY_BUNDLE = "VerifyBundle";

    /**
     * These codes only need to differ from each other for whatever receives them to tell disable
     * from enable.
     */
    public static final int MSG_DISABLEBUTTON = 0x101;
    public static final int MSG_ENABLEBUTTON = 0x102;

    public static final String TYPE_SSO = "SSO";
    public static final String TYPE_MFA = "MFA";

    /**
     * The result and verify strings extend this base action with a suffix, so all four actions
     * stay distinct.
     */
    public static final String ACTION_LOGIN = "com.jingantech.sdk.sso";
    public static final String ACTION_LOGIN_RESULT = "com.jingantech.sdk.sso.result";

    public static final String ACTION_LOGIN_VERIFY = "com.jingantech.sdk.sso.verify";
    public static final String ACTION_LOGIN_VERIFY_RESULT = "com.jingantech.sdk.sso.verify.result";

    public static final String KEY_TOKEN = "token";
    public static final String KEY_CODE = "code";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_PACKAGE_NAME = "packageName";
    public static final String KEY_LOGIN_TYPE = "loginType";
    public static final String KEY_API_KEY = "apiKey";
    public static final String KEY_SSO_VERIFY_METHOD = "mfaMethod";
    public static final String KEY_SSO_USERNAME = "userName";

    public static final String PACKAGE_NAME = "com.jingantech.iam.mfa.android.app";

    public static final int SSOVERSIONCODE_THRESHOLD = 409;

    /**
     * Both slots are static, raw-typed and shared across the process. The last assignment wins,
     * and a stored callback stays referenced until it is replaced.
     */
    public static AbstractAsyncCallback loginCallback;
    public static AbstractAsyncCallback ssoLoginCallback;

    public static final String FRG_SMS = "SMSVerifyFragment";
    public static final String FRG_SSO = "SsoVerifyFragment";
}
