/*
 * Builds SoapRequest objects for named SOAP methods by pairing a key array with a value array by
 * index. In every builder the method name is also used as the action. The variants differ in the
 * third argument given to addParam and in nesting. One sends the request as is. One nests a
 * serialized inner request in a "Call" request along with the route name and the current account.
 * One puts the inner XML, wrapped by XmlListRequest.wrapCdata, into a single Parameters param. One
 * uses an encode key chosen by the caller.
 */
package com.evdalix.ekinglink.api;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.ekinglink.util.UserSession;

/**
 * SoapRequest 构建器。
 */
public class RequestBuilder {

    /**
     * Each key is paired with the value at the same index, so values needs at least keys.length
     * entries or the loop throws ArrayIndexOutOfBoundsException; any extra values are ignored.
     */
    public static SoapRequest buildRequest(Context context, String methodName, String[] keys,
                                           String[] values) {
        SoapRequest request = new SoapRequest();
        for (int i = 0; i < keys.length; i++) {
            request.addParam(keys[i], values[i], "");
        }
        request.setMethodName(methodName);
        request.setAction(methodName);
        return request;
    }

    /**
     * 构建通过 Route 代理调用的请求
     */
    public static SoapRequest buildRouteRequest(Context context, String methodName, String[] keys,
                                                String[] values) {
        // The inner request is only serialized into the outer one below; it is never returned.
        SoapRequest innerRequest = new SoapRequest();
        for (int i = 0; i < keys.length; i++) {
            innerRequest.addParam(keys[i], values[i], "keyConvert");
        }
        innerRequest.setMethodName(methodName);
        innerRequest.setAction(methodName);

        SoapRequest routeRequest = new SoapRequest();
        // The inner action equals methodName, so the route target is the requested method.
        routeRequest.addParam("RouteName", innerRequest.getAction(), "keyConvert");

        String currentAccount = UserSession.getCurrentUserAccount();
        // A null or empty account is turned into "", so UserAccount always gets a non-null value.
        if (TextUtils.isEmpty(currentAccount)) {
            currentAccount = "";
        }
        routeRequest.addParam("UserAccount", currentAccount, "keyConvert");
        // The outer method and action are fixed to "Call" whatever methodName is; the real method
        // travels only in RouteName and in the escaped XML.
        routeRequest.addParam("Parameters", innerRequest.toEscapedXml(), "keyConvert");
        routeRequest.setMethodName("Call");
        routeRequest.setAction("Call");
        return routeRequest;
    }

    public static SoapRequest buildNoEncodeRequest(Context context, String methodName,
                                                   String[] keys, String[] values) {
        SoapRequest subRequest = new SoapRequest();
        for (int i = 0; i < keys.length; i++) {
            subRequest.addParam(keys[i], values[i], "DEFAULT_NOENCODE_KEY");
        }
        subRequest.setMethodName(methodName);
        subRequest.setAction(methodName);

        SoapRequest request = new SoapRequest();
        // Unlike the route builder, the outer request keeps methodName as its own method and
        // action, and its only param is the CDATA-wrapped inner XML.
        request.addParam("Parameters", XmlListRequest.wrapCdata(subRequest.toInnerXml()),
                "DEFAULT_NOENCODE_KEY");
        request.setMethodName(methodName);
        request.setAction(methodName);
        return request;
    }

    /**
     * 使用指定的编码 key 构建请求
     */
    public static SoapRequest buildEncodedRequest(Context context, String methodName,
                                                  String[] keys, String[] values,
                                                  String encodeKey) {
        // Returns the single-level request; encodeKey is passed unchanged to every param.
        SoapRequest subRequest = new SoapRequest();
        for (int i = 0; i < keys.length; i++) {
            subRequest.addParam(keys[i], values[i], encodeKey);
        }
        subRequest.setMethodName(methodName);
        subRequest.setAction(methodName);
        return subRequest;
    }
}
