/*
 * Static factories that each build one SOAP request for the app catalogue service: featured,
 * ranked and per-kind app lists, app details, ad lists, and adding or removing an app for an
 * account. Every method passes an action name with parallel arrays of parameter names and values
 * to RequestBuilder.buildRequest. The two arrays must therefore stay the same length and in
 * matching order.
 */
package com.evdalix.ekinglink.api;

import android.content.Context;

import com.evdalix.ekinglink.util.UserSession;

public class AppApi {

    /**
     * startIndex and pageSize are passed through as strings without checks, and the service
     * parameter is spelled PageSize.
     */
    public static SoapRequest getExcellentAppList(Context context, String userAccount, String startIndex, String pageSize) {
        return RequestBuilder.buildRequest(
                context,
                "getExcellentAppList",
                new String[]{"userAccount", "startIndex", "PageSize"},
                new String[]{userAccount, startIndex, pageSize});
    }

    /**
     * The name and value arrays are both empty, so the request carries only the action
     * getKindList.
     */
    public static SoapRequest getKindList(Context context) {
        return RequestBuilder.buildRequest(
                context,
                "getKindList",
                new String[]{},
                new String[]{});
    }

    /**
     * The public_id argument is sent under the parameter name kindID, not as an app id.
     */
    public static SoapRequest getKindListById(Context context, String userAccount, String public_id, String startIndex,
                                              String pageSize) {
        return RequestBuilder.buildRequest(
                context,
                "getKindListByID",
                new String[]{"userAccount", "kindID", "startIndex", "PageSize"},
                new String[]{userAccount, public_id, startIndex, pageSize});
    }

    public static SoapRequest getRankAppList(Context context, String userAccount, String startIndex, String pageSize) {
        return RequestBuilder.buildRequest(
                context,
                "getRankAppList",
                new String[]{"userAccount", "startIndex", "PageSize"},
                new String[]{userAccount, startIndex, pageSize});
    }

    /**
     * public_id is sent as AppID, the same name that addApp and delApp use.
     */
    public static SoapRequest getDetailByAppId(Context context, String public_id) {
        return RequestBuilder.buildRequest(context, "getDetailByAppID", new String[]{"AppID"}, new String[]{public_id});
    }

    public static SoapRequest addApp(Context context, String userAccount, String public_id) {
        return RequestBuilder.buildRequest(context, "AddApp", new String[]{"userAccount", "AppID"}, new String[]{userAccount, public_id});
    }

    public static SoapRequest delApp(Context context, String userAccount, String public_id) {
        return RequestBuilder.buildRequest(context, "DelApp", new String[]{"userAccount", "AppID"}, new String[]{userAccount, public_id});

    }

    /**
     * The account is read from UserSession when the method runs rather than taken as an argument,
     * as it also is in getAppByIdAndAccount.
     */
    public static SoapRequest getAdListByAccount(Context context) {
        return RequestBuilder.buildRequest(context, "GetADListByAccount", new String[]{"account"}, new String[]{UserSession.getCurrentUserAccount()});
    }

    public static SoapRequest getAppByIdAndAccount(Context context, String appId) {
        return RequestBuilder.buildRequest(
                context,
                "GetAppByIdAndAccount",
                new String[]{"account", "appId"},
                new String[]{UserSession.getCurrentUserAccount(), appId});
    }

    /**
     * The single appId string goes out as appIdList exactly as given, with no splitting or joining
     * here.
     */
    public static SoapRequest getDetailListByAppIds(Context context, String appId) {
        return RequestBuilder.buildRequest(context, "GetDetailListByAppIds", new String[]{"appIdList"}, new String[]{appId});

    }

}
