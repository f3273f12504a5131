package com.drabera.sdk.core.utils.security;

import com.drabera.sdk.core.thirdparty.apache.Base64;

/**
 * Entry point of the SDK's crypto over Md5, Aes128/Aes256 and Rsa.
 */
public class SecurityManager {

    public static String md5(String data) {
        try {
            return Md5.encrypt(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * AES with the given key; keyLen 256 uses Aes256, anything else Aes128.
     */
    public static byte[] encryptByAes(String key, String text, int keyLen) throws Exception {
        if (keyLen == 256) {
            return Aes256.encrypt(key, text);
        }
        return Aes128.encrypt(key, text);
    }

    /**
     * RSA with a public key given as Base64 X.509 text; data is encrypted as UTF-8.
     */
    public static byte[] encryptByRsa(String publicKeyBase64, String data) throws Exception {
        Rsa rsa = new Rsa();
        return rsa.encrypt(rsa.loadPublicKey(publicKeyBase64), data.getBytes("UTF-8"));
    }

    public static String encryptByBase64ToString(byte[] data) {
        return Base64.encodeBase64String(data);
    }
}
