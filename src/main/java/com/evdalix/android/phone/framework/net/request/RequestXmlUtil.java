/*
 * Builds the request fields and the <Params> XML for the routes, and encrypts or decrypts
 * payloads. The route name picks the keys: "Init" uses the key config from NetConfig.getAppKey,
 * whose stored key is first decrypted with AesHelper. Every other route uses the keys and
 * algorithm names saved from the Init result in netConfig. Algorithms are chosen by name, 3DES or
 * AES ignoring case, and any other name yields an empty string.
 */
package com.evdalix.android.phone.framework.net.request;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.net.crypto.AesHelper;
import com.evdalix.net.crypto.DesEdeCipher;
import com.evdalix.net.request.EncryptedParam;
import com.evdalix.android.phone.framework.net.config.NetConfig;
import com.evdalix.android.phone.framework.net.model.RequestInfo;
import com.evdalix.net.util.AppInfoProvider;
import com.evdalix.net.util.DeviceUtils;
import com.evdalix.net.util.EncryptionConfig;

import java.util.List;
import java.util.UUID;

/**
 * 请求参数的构建与加解密
 */
public class RequestXmlUtil {

    /**
     * 构建RequestFields
     */
    public static RequestFields buildFields(Context context,
                                            NetConfig netConfig,
                                            AppInfoProvider infoProvider,
                                            String routeName,
                                            String responseType,
                                            String originalParams) {
        RequestFields requestParams = new RequestFields();
        // 如果是init, 则使用UUID作为sessionId
        String sessionId;
        // Init gets a new random UUID as its session id; other routes reuse the id from the stored
        // Init result, or empty if there is none.
        if ("Init".equals(routeName)) {
            sessionId = UUID.randomUUID().toString();
        } else {
            RequestInfo initInfo = netConfig.getInitInfo();
            sessionId = initInfo == null ? "" : initInfo.getSessionId();
        }
        // The session id is always encrypted with the Init keys, whatever the route, and an empty
        // id gives an empty <SessionID></SessionID> header.
        requestParams.setWsHeader("<SessionID>"
                + (TextUtils.isEmpty(sessionId) ? "" : RequestXmlUtil.encryptPayload(context, netConfig, "Init", sessionId))
                + "</SessionID>");
        requestParams.setRouteName(routeName);
        requestParams.setUserAccount(netConfig.getSessionId());
        requestParams.setAppId(infoProvider.getPackageName(context));
        requestParams.setResponseType(responseType);
        String appInfoXml = infoProvider.buildAppInfoXml(context);
        // App info and parameters use the route's own keys, so for a non-Init route before Init
        // they encrypt to empty strings.
        requestParams.setAppInfo(TextUtils.isEmpty(appInfoXml) ? "" : RequestXmlUtil.encryptPayload(context, netConfig, routeName, appInfoXml));
        requestParams.setParameters(
                TextUtils.isEmpty(originalParams)
                        ? ""
                        : RequestXmlUtil.encryptPayload(context, netConfig, routeName, originalParams)
        );
        // 未加密的原始请求参数
        requestParams.setEncryptedParams(TextUtils.isEmpty(originalParams) ? "" : originalParams);
        return requestParams;
    }

    /**
     * Wraps each param as an element named by its key, in list order; keys are never escaped, and
     * values are escaped only when encoded is true. For a=1 and b=2 unencoded this gives
     * <Params><a>1</a><b>2</b></Params>, and a null or empty list gives <Params></Params>.
     */
    public static String buildParamsXml(List<EncryptedParam> params, boolean encoded) {
        StringBuilder paramsBuilder = new StringBuilder("<Params>");
        if ((params != null) && (!params.isEmpty())) {
            for (EncryptedParam p : params) {
                paramsBuilder.append("<").append(p.getKey()).append(">")
                        .append(encoded ? DeviceUtils.escapeXml(p.getValue()) : p.getValue())
                        .append("</").append(p.getKey()).append(">");
            }
        }
        paramsBuilder.append("</Params>");
        return paramsBuilder.toString();
    }

    /**
     * 加密实现(根据type做不同算法的加密)
     */
    private static String encryptWithAlgorithm(String algorithm, String seed, String data) {
        String encryptStr = "";
        // A null algorithm throws here, outside the inner try, and encryptPayload's catch turns it
        // into an empty result.
        if (algorithm.equalsIgnoreCase("3DES")) {
            try {
                // The seed is the first argument to DesEdeCipher.encrypt but the second to
                // AesHelper.encrypt.
                encryptStr = DesEdeCipher.encrypt(seed, data);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        } else if (algorithm.equalsIgnoreCase("AES")) {
            encryptStr = AesHelper.encrypt(data, seed);
        }
        return encryptStr;
    }

    /**
     * 根据routeName选择密钥与算法加密
     */
    public static String encryptPayload(Context context, NetConfig netConfig, String routeName, String payload) {
        String result = "";
        try {
            // 判断routeName的类型
            if ("Init".equals(routeName)) {
                EncryptionConfig appKey = netConfig.getAppKey(context);
                // The stored key is itself AES-encrypted and is decrypted before use; an empty
                // stored key leaves the seed empty.
                String defaultPwd = TextUtils.isEmpty(appKey.getPublicKey1())
                        ? ""
                        : AesHelper.decrypt(appKey.getPublicKey1(), "default_pwd");
                // 从配置内获取加密算法
                result = RequestXmlUtil.encryptWithAlgorithm(appKey.getReqEncryptType(), defaultPwd, payload);
            } else {
                RequestInfo reqInfo = netConfig.getInitInfo();
                // Without an Init result there are no session keys, so the payload encrypts to an
                // empty string.
                if (reqInfo == null) return "";
                String secret = reqInfo.getC2sKey();
                // 从Init返回的信息内获取加密方式
                result = RequestXmlUtil.encryptWithAlgorithm(reqInfo.getC2sType(), secret, payload);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 解密实现(根据type做不同算法的解密)
     */
    private static String decryptWithAlgorithm(String algorithm, String seed, String data) {
        String decryptStr = "";
        if (algorithm.equalsIgnoreCase("3DES")) {
            try {
                decryptStr = DesEdeCipher.decrypt(seed, data);
            } catch (Exception e) {
                e.printStackTrace();
                // A 3DES failure returns an XML reply with ReturnCode ERROR_KEY, so ResultCallback
                // reports code ERROR_KEY instead of UN_KNOW.
                return "<ReturnCode>ERROR_KEY</ReturnCode><ReturnMsg>密钥异常</ReturnMsg>";
            }
        } else if (algorithm.equalsIgnoreCase("AES")) {
            decryptStr = AesHelper.decrypt(data, seed);
        }
        return decryptStr;
    }

    /**
     * 根据routeName选择密钥与算法解密
     */
    public static String decryptPayload(Context context, NetConfig netConfig, String routeName, String payload) {
        String result;
        try {
            // 判断routeName的类型
            if ("Init".equals(routeName)) {
                // Responses to Init are decrypted with the config's private key and
                // respEncryptType, paired with the public key and reqEncryptType used to encrypt.
                EncryptionConfig appKey = netConfig.getAppKey(context);
                String defaultPwd = TextUtils.isEmpty(appKey.getPrivateKey1())
                        ? ""
                        : AesHelper.decrypt(appKey.getPrivateKey1(), "default_pwd");
                // 从配置内获取解密算法
                result = RequestXmlUtil.decryptWithAlgorithm(appKey.getRespEncryptType(), defaultPwd, payload);
            } else {
                RequestInfo reqInfo = netConfig.getInitInfo();
                if (reqInfo == null) return "";
                String key = reqInfo.getS2cKey();
                result = RequestXmlUtil.decryptWithAlgorithm(reqInfo.getS2cType(), key, payload);
            }
            // An empty result or the text "null" in any letter case becomes empty, which
            // ResultCallback reports as UN_KNOW.
            if (TextUtils.isEmpty(result) || result.equalsIgnoreCase("null")) {
                return "";
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
