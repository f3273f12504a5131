/*
 * Login request for the ADCheckV2 service: builds the parameter XML from the fields set on
 * LoginRequest and turns the service's error codes into localized messages.
 */
package com.evdalix.ekinglink.session;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.api.XmlHelper;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.javabean.LoginUserInfo;
import com.evdalix.net.util.AppInfoProvider;
import com.im.cache.ImConfig;

/**
 * AD用户域登录。
 */
public class AdCheckLoginRequest extends LoginRequest {
    @Override
    public String buildRequestXml() {
        // The inner Params element is passed through XmlHelper.encode and then wrapped in a plain
        // Parameters element. Fields still null are concatenated as the text "null". Device id,
        // app id and device type come from app-wide providers, not from the request.
        return "<Parameters>" + XmlHelper.encode("<Params><account>@lt;![CDATA[" + account
                + "]]@gt;</account><password>@lt;![CDATA[" + password + "]]@gt;</password><key>" + key + "</key><deviceNo>"
                + AppInfoProvider.getInstance().getDeviceId(MainApplication.getInstance()) + "</deviceNo><appId>" + ImConfig.appId
                + "</appId><deviceType>" + ImConfig.deviceType.getCode() + "</deviceType><ticket>" + ticket + "</ticket><loginType>" + loginType
                + "</loginType></Params>") + "</Parameters>";
    }

    @Override
    public String mapErrorMessage(LoginUserInfo loginUserInfo) {
        // Starts from the server's message, which is returned unchanged for any code not listed
        // below.
        String errorMsg = loginUserInfo.getErrorMsg();
        String errorCode = loginUserInfo.getErrorCode();
        // errorCode must not be null, because a switch on a null String throws
        // NullPointerException. Codes -1, 3 and 7 share one try-later message.
        switch (errorCode) {
            case "-2":
                errorMsg = MainApplication.getInstance().getString(R.string.login_errmsg_otherpalce);
                break;
            case "4":
                errorMsg = MainApplication.getInstance().getString(R.string.login_errmsg_password_null);
                break;
            case "1":
                errorMsg = MainApplication.getInstance().getString(R.string.login_errmsg_account_null);
                break;
            case "5":
                errorMsg = MainApplication.getInstance().getString(R.string.login_errmsg_char_error);
                break;
            case "6":
                errorMsg = MainApplication.getInstance().getString(R.string.login_errmsg_userinfo_error);
                break;
            case "2":
                errorMsg = MainApplication.getInstance().getString(R.string.login_errmsg_iam_param_error);
                break;
            case "-1":
            case "3":
            case "7":
                errorMsg = MainApplication.getInstance().getString(R.string.login_check_fail_try_later);
                break;
        }
        return errorMsg;
    }

    @Override
    public String getServiceName() {
        return "ADCheckV2";
    }
}
