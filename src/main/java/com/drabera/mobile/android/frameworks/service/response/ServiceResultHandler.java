/*
 * Turns the text body of a business service call into a success or an error that is handed to the
 * request listener. The raw body is first matched against error sentinels and then unwrapped from
 * an XML string element. The unwrapped text is checked for a failing ResultCode, and its
 * EncodeResult payload is decrypted using the app config from the http implementation. The
 * decrypted text gets a second ResultCode check, and only if it passes is it delivered as success.
 * Every path ends in exactly one deliverError or deliverSuccess call.
 */
package com.drabera.mobile.android.frameworks.service.response;

import android.text.TextUtils;

import com.evdalix.android.ekingutils.TraceLog;
import com.evdalix.net.callback.RequestListener;
import com.evdalix.net.callback.TextResponseCallback;
import com.evdalix.net.log.RequestLogger;
import com.evdalix.net.util.DeviceUtils;
import com.drabera.mobile.android.frameworks.service.httpimpl.GKHttpImpl;
import com.drabera.mobile.android.frameworks.service.parser.RequestBuilder;
import com.drabera.mobile.android.frameworks.service.util.LanguageConstants;
import com.drabera.mobile.android.frameworks.service.util.ServiceSettings;

/**
 * 业务服务回调类
 *
 */
public class ServiceResultHandler extends TextResponseCallback {

    /**
     * Supplies the ServiceSettings, which pick the message language and are passed to decryption.
     */
    private GKHttpImpl httpImpl;

    public ServiceResultHandler(GKHttpImpl httpImpl, RequestListener requestListener) {
        super(requestListener);
        this.httpImpl = httpImpl;
    }

    @Override
    public void onBody(String body) {
        // The raw body is stored first, so any error raised before decryption carries the original
        // text.
        RequestLogger requestLogger = new RequestLogger();
        requestLogger.setResponse(body);
        if (TextUtils.isEmpty(body)) {
            requestLogger.setErrorCode("ERROR_INTERFACE_RESULT_NULL");
            requestLogger.setErrorMessage("业务接口无返回数据");
            listener.deliverError(requestLogger);
        } else if (body.equals("ERROR_INVOKE_CONNECT")) {
            requestLogger.setErrorCode("ERROR_INVOKE_CONNECT");
            requestLogger.setErrorMessage("您的网速不太给力噢!");
            listener.deliverError(requestLogger);
        } else if (body.equals("ERROR_INVOKE_SOCKET")) {
            requestLogger.setErrorCode("ERROR_INVOKE_CONNECT");
            requestLogger.setErrorMessage("您的网速不太给力噢!");
            listener.deliverError(requestLogger);
        } else if (body.startsWith("ERROR_INTERFACE")) {
            requestLogger.setErrorCode("ERROR_INTERFACE");
            requestLogger.setErrorMessage("接口异常");
            listener.deliverError(requestLogger);
        } else {
            // 服务外层返回的是xml
            body = DeviceUtils.unescapeXml(body);
            final String START_TAG = "string xmlns=\"http://tempuri.org/\"";
            final String END_TAG = "string";
            // Takes the text inside the outer string element; a missing or empty element is
            // treated as no data.
            String tempBody = DeviceUtils.extractTagBetween(body, START_TAG, END_TAG);
            if (TextUtils.isEmpty(tempBody)) {
                requestLogger.setErrorCode("ERROR_INTERFACE_RESULT_NULL");
                requestLogger.setErrorMessage("业务接口无返回数据");
                listener.deliverError(requestLogger);
                return;
            }

            body = tempBody;
            ServiceSettings httpOptions = httpImpl.getAppConfig();
            final String RESULT_CODE = "ResultCode";
            final String RESULT_MESSAGE_CN = "MessageCN";
            final String RESULT_MESSAGE_EN = "MessageEN";
            String result_code = DeviceUtils.extractTag(body, RESULT_CODE);
            // The CN tag is chosen when the configured language equals LanguageConstants.chinese,
            // ignoring case; otherwise the EN tag is used.
            String result_message = DeviceUtils.extractTag(body,
                    httpOptions.getLanguage().equalsIgnoreCase(LanguageConstants.chinese) ? RESULT_MESSAGE_CN : RESULT_MESSAGE_EN);
            // The outer envelope can already carry a failure. A non-empty code other than 0,
            // Suc-A-001-0001 or Success is an error, while a missing code lets processing go on to
            // the encrypted payload. For example, ResultCode 1001 with MessageEN Timeout on an
            // English config delivers error 1001 with message Timeout.
            if (!TextUtils.isEmpty(result_code) && !"0".equals(result_code) && !"Suc-A-001-0001".equals(result_code) && !"Success".equals(result_code)) {
                if (result_message == null) {
                    result_message = "未知错误";
                }
                if (result_code == null) {
                    requestLogger.setErrorCode("UN_KNOW");
                } else {
                    requestLogger.setErrorCode(result_code);
                }

                requestLogger.setErrorMessage(result_message);
                listener.deliverError(requestLogger);

                // The detail text only goes to the trace log, after the listener has already been
                // told; it never reaches the listener.
                final String ERROR_MESSAGE = "DetailCN";
                final String ERROR_MESSAGE_EN = "DetailEN";
                String message = DeviceUtils.extractTag(body,
                        httpOptions.getLanguage().equalsIgnoreCase(LanguageConstants.chinese) ? ERROR_MESSAGE : ERROR_MESSAGE_EN);

                TraceLog.error(message);
                return;
            }

            final String RESULT_ENCRYPT_DATA = "EncodeResult";
            // The business result arrives encrypted in EncodeResult; without it there is nothing
            // to decrypt.
            String sEncryptData = DeviceUtils.extractTag(body, RESULT_ENCRYPT_DATA);
            if (TextUtils.isEmpty(sEncryptData)) {
                requestLogger.setErrorCode("ERROR_INTERFACE_RESULT_NULL");
                requestLogger.setErrorMessage("业务接口无返回数据");
                listener.deliverError(requestLogger);
                return;
            }

            // Decryption needs the Android context of the listener's http client plus the app
            // config; an empty result is reported as an unknown error.
            body = RequestBuilder.decryptResponse(listener.getHttpClient().getContext(), httpImpl.getAppConfig(), sEncryptData);
            if (TextUtils.isEmpty(body)) {
                requestLogger.setErrorCode("UN_KNOW");
                requestLogger.setErrorMessage("未知错误");
                listener.deliverError(requestLogger);
                return;
            }
            // From here on the logger holds the decrypted text, so both success and error
            // deliveries carry it instead of the envelope.
            requestLogger.setResponse(body);
            result_code = DeviceUtils.extractTag(body, RESULT_CODE);
            result_message = DeviceUtils.extractTag(body,
                    httpOptions.getLanguage().equalsIgnoreCase(LanguageConstants.chinese) ? RESULT_MESSAGE_CN : RESULT_MESSAGE_EN);
            // This is the exact negation of the envelope check, so a decrypted body without a
            // ResultCode counts as success and is passed whole as params.
            if (TextUtils.isEmpty(result_code) || "0".equals(result_code) || "Suc-A-001-0001".equals(result_code) || "Success".equals(result_code)) {
                requestLogger.setParams(body);
                listener.deliverSuccess(requestLogger);
            } else {
                if (result_message == null) {
                    result_message = "未知错误";
                }
                if (result_code == null) {
                    requestLogger.setErrorCode("UN_KNOW");
                } else {
                    requestLogger.setErrorCode(result_code);
                }

                requestLogger.setErrorMessage(result_message);
                listener.deliverError(requestLogger);

                final String ERROR_MESSAGE = "DetailCN";
                final String ERROR_MESSAGE_EN = "DetailEN";
                String message = DeviceUtils.extractTag(body,
                        httpOptions.getLanguage().equalsIgnoreCase(LanguageConstants.chinese) ? ERROR_MESSAGE : ERROR_MESSAGE_EN);

                TraceLog.error(message);
            }
        }
    }


}
