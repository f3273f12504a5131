/*
 * Builds and protects the request data exchanged with the service. buildParams fills a
 * RequestParams2 from the settings, the app info provider and the caller's action and parameter
 * string, encrypting the parameters through buildEncryptedParams; decryptResponse reverses the
 * process for a reply. Both read an EncryptionConfig from the settings, decrypt the stored key
 * with AesHelper, then pick a cipher by the config's mode string in encryptWithMode or
 * decryptWithMode. buildParamsXml is a separate helper that renders key/value pairs as a Params
 * XML fragment.
 */
package com.drabera.mobile.android.frameworks.service.parser;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.net.crypto.AesHelper;
import com.evdalix.net.crypto.DesEdeCipher;
import com.evdalix.net.request.EncryptedParam;
import com.evdalix.net.util.AppInfoProvider;
import com.evdalix.net.util.DeviceUtils;
import com.evdalix.net.util.EncryptionConfig;
import com.drabera.mobile.android.frameworks.service.util.ServiceSettings;

import java.util.List;
import java.util.UUID;

public class RequestBuilder {

    public static RequestParams2 buildParams(Context context, ServiceSettings settings, AppInfoProvider appInfoProvider, String action, String params) {
        RequestParams2 wrapper = new RequestParams2();
        // WSHeader
        if (settings.isMdmEnabled()) {
            // A new random session id is made on each call, so each request carries its own;
            // without MDM the header stays empty and WebRequest adds no WSHeader.
            String sessionID = UUID.randomUUID().toString();
            wrapper.setWsHeader("<SessionID>" + sessionID + "</SessionID>");
        }
        wrapper.setAction(action);
        wrapper.setAppVersion(settings.getAppId());
        wrapper.setAppId(appInfoProvider.getPackageName(context));
        wrapper.setAppVersion(appInfoProvider.getAppVersion(context));
        wrapper.setDevId(appInfoProvider.getDeviceId(context));
        wrapper.setAccount(settings.getAccount());
        // A null or empty params string leaves both parameter fields empty and skips encryption
        // entirely; otherwise the cipher text is what gets posted and the plain text is kept for
        // WebRequest.getParams.
        wrapper.setEncryptedParams(TextUtils.isEmpty(params) ? "" : buildEncryptedParams(context, settings, action, params));
        wrapper.setPlainParams(TextUtils.isEmpty(params) ? "" : params);
        return wrapper;
    }

    /**
     * Renders each pair as <key>value</key> inside a Params element, in list order; escape applies
     * DeviceUtils.escapeXml to values only, never to keys. A null or empty list gives
     * <Params></Params>, and the single pair (id, 7) without escaping gives
     * <Params><id>7</id></Params>.
     */
    public static String buildParamsXml(List<EncryptedParam> list, boolean escape) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("<Params>");
        if (list != null && !list.isEmpty()) {
            for (EncryptedParam wrapper : list) {
                stringBuffer.append("<").
                        append(wrapper.getKey()).
                        append(">").
                        append(escape ? DeviceUtils.escapeXml(wrapper.getValue()) : wrapper.getValue()).
                        append("</").
                        append(wrapper.getKey()).
                        append(">");
            }
        }
        stringBuffer.append("</Params>");
        return stringBuffer.toString();
    }

    /**
     * The stored public key is itself encrypted and is decrypted with AesHelper before use; an
     * empty stored key is passed on as empty. Any exception, including a failing config read or
     * key decrypt, is printed and yields an empty string instead of propagating.
     */
    public static String buildEncryptedParams(Context context, ServiceSettings settings, String action, String params) {
        String encryptedParams = "";
        try {
            EncryptionConfig config = settings.getConfig(context);
            String key = TextUtils.isEmpty(config.getPublicKey1()) ? "" : AesHelper.decrypt(config.getPublicKey1(), "default_pwd");
            encryptedParams = encryptWithMode(config.getReqEncryptType(), key, params);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedParams;
    }

    /**
     * Chooses the cipher by mode: the blank mode uses DesEdeCipher, whose failures become an empty
     * result, and AES in any letter case uses AesHelper with the plain text first and the key
     * second. Any other mode returns an empty string, and a null mode throws, which
     * buildEncryptedParams catches.
     */
    private static String encryptWithMode(String mode, String encryptedKey, String plainContent) {
        String encryptedContent = "";
        if (mode.equalsIgnoreCase("")) {
            try {
                encryptedContent = DesEdeCipher.encrypt(encryptedKey, plainContent);
            } catch (Exception e) {
                e.printStackTrace();
                encryptedContent = "";
            }
        } else if (mode.equalsIgnoreCase("AES")) {
            //AES
            encryptedContent = AesHelper.encrypt(plainContent, encryptedKey);
        }
        return encryptedContent;
    }

    /**
     * Mirrors buildEncryptedParams with the private key and the response mode. An empty or null
     * result, or the literal text null in any case, becomes an empty string, and any exception is
     * printed and also gives an empty string, so callers never receive null.
     */
    public static String decryptResponse(Context context, ServiceSettings settings, String params) {
        try {
            EncryptionConfig config = settings.getConfig(context);
            String key = TextUtils.isEmpty(config.getPrivateKey1()) ? "" : AesHelper.decrypt(config.getPrivateKey1(), "default_pwd");
            String responseRawXml = decryptWithMode(config.getRespEncryptType(), key, params);
            return TextUtils.isEmpty(responseRawXml) || responseRawXml.equalsIgnoreCase("null") ? "" : responseRawXml;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same mode choice as encryptWithMode; unlike the DES branch, an AES failure is not caught
     * here and reaches the handler in decryptResponse.
     */
    private static String decryptWithMode(String mode, String decryptedKey, String cipher) {
        String decryptedContent = "";
        if (mode.equalsIgnoreCase("")) {
            try {
                decryptedContent = DesEdeCipher.decrypt(decryptedKey, cipher);
            } catch (Exception e) {
                e.printStackTrace();
                // A DES failure is turned into a fixed ReturnCode/ReturnMsg fragment with code
                // ERROR_KEY, so decryptResponse hands back this error reply rather than an empty
                // string.
                decryptedContent = "<ReturnCode>ERROR_KEY</ReturnCode><ReturnMsg>密钥异常</ReturnMsg>";
            }
        } else if (mode.equalsIgnoreCase("AES")) {
            //AES
            decryptedContent = AesHelper.decrypt(cipher, decryptedKey);
        }
        return decryptedContent;
    }
}
