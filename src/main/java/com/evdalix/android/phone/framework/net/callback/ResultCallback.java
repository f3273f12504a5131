/*
 * Turns a raw response body into a RequestLogger and reports success or error to the inherited
 * listener. Transport markers and empty bodies become errors at once. Otherwise the body is
 * unescaped, the string element's content is cut out and decrypted with the keys of the request's
 * route, and the result is judged by its ReturnCode, where only "0" counts as success.
 */
package com.evdalix.android.phone.framework.net.callback;

import android.text.TextUtils;

import com.evdalix.android.phone.framework.net.httpimpl.HNAHttpImpl;
import com.evdalix.android.phone.framework.net.request.RequestXmlUtil;
import com.evdalix.net.callback.RequestListener;
import com.evdalix.net.callback.TextResponseCallback;
import com.evdalix.net.log.RequestLogger;
import com.evdalix.net.util.DeviceUtils;

/**
 * HNA框架专用回调
 */
public class ResultCallback extends TextResponseCallback {

    private HNAHttpImpl httpImpl;

    public ResultCallback(HNAHttpImpl httpImpl, RequestListener listener) {
        super(listener);
        this.httpImpl = httpImpl;
    }

    @Override
    public void onBody(String responseBody) {
        // 将返回的String封装为RequestLogger
        RequestLogger requestLogger = new RequestLogger();
        requestLogger.setResponse(responseBody);
        // An empty body is checked first so the string comparisons below never see null.
        if (TextUtils.isEmpty(responseBody)) {
            requestLogger.setErrorCode("ERROR_INTERFACE_RESULT_NULL");
            requestLogger.setErrorMessage("业务接口无返回数据");
            listener.deliverError(requestLogger);
            return;
        }
        // 网络连接失败
        if (responseBody.equals("ERROR_INVOKE_CONNECT") ||
                responseBody.equals("ERROR_INVOKE_SOCKET")) {
            requestLogger.setErrorCode("ERROR_INVOKE_CONNECT");
            requestLogger.setErrorMessage("您的网速不太给力噢!");
            listener.deliverError(requestLogger);
        } else if (responseBody.startsWith("ERROR_INTERFACE")) {
            requestLogger.setErrorCode("ERROR_INTERFACE");
            // The message is the second line of the body: a body of "ERROR_INTERFACE\nTimeout"
            // gives the message "Timeout".
            requestLogger.setErrorMessage(responseBody.split("\n")[1]);// ERROR_INTERFACE\n错误信息
            listener.deliverError(requestLogger);
        } else {
            // String手动解码后提取内部元素
            String decodeXml = DeviceUtils.unescapeXml(responseBody);
            // 截取string节点的内容
            String str = DeviceUtils.extractTagBetween(decodeXml, "string xmlns=\"http://tempuri.org/\"", "string");
            if (TextUtils.isEmpty(str)) {
                requestLogger.setErrorCode("ERROR_INTERFACE_RESULT_NULL");
                requestLogger.setErrorMessage("业务接口无返回数据");
                listener.deliverError(requestLogger);
                return;
            }
            // 解密Response
            str = RequestXmlUtil.decryptPayload(this.listener.getHttpClient().getContext(), this.httpImpl.getNetConfig(), this.listener.getRequest().getMethodName(), str);
            // decryptPayload returns empty for a missing Init result, an unknown algorithm, a
            // literal "null" or any exception, all reported here as UN_KNOW.
            if (TextUtils.isEmpty(str)) {
                requestLogger.setErrorCode("UN_KNOW");
                requestLogger.setErrorMessage("未知错误");
                listener.deliverError(requestLogger);
            } else {
                requestLogger.setResponse(str);
                // 检查ReturnCode是否为0
                String errorCode = DeviceUtils.extractTag(str, "ReturnCode");
                String errorMsg = DeviceUtils.extractTag(str, "ReturnMsg");
                // Missing tags fall back to UN_KNOW and its message, so a decrypted payload
                // without a ReturnCode is always treated as an error.
                if (errorCode == null) errorCode = "UN_KNOW";
                if (errorMsg == null) errorMsg = "未知错误";
                if ("0".equals(errorCode)) {
                    // Success carries the whole decrypted XML as params, which HNANetWorkUtil
                    // passes to onMessage.
                    requestLogger.setParams(str);
                    listener.deliverSuccess(requestLogger);
                } else {
                    requestLogger.setErrorCode(errorCode);
                    requestLogger.setErrorMessage(errorMsg);
                    listener.deliverError(requestLogger);
                }
            }
        }
    }
}
