/*
 * Wraps an AES-with-Base64 crypto utility and normalizes the password into a 32-character key
 * before each encrypt or decrypt.
 */
package com.evdalix.net.crypto;

import android.text.TextUtils;

import com.android.eking.ekingcrypto.EkingCryptoUtils;

public class AesHelper {

    /**
     * 将密钥补齐或截断为32位，空密钥或默认密钥返回空字符串
     */
    private static String padKey(String key) {
        if (TextUtils.isEmpty(key) || TextUtils.equals("default_pwd", key)) {
            return "";
        }

        int keyLength = 32;

        StringBuffer sBuffer = new StringBuffer(keyLength);
        sBuffer.append(key);

        while (sBuffer.length() < keyLength) {
            sBuffer.append("0");
        }

        if (sBuffer.length() > keyLength) {
            sBuffer.setLength(keyLength);
        }

        return sBuffer.toString();
    }


    public static String encryptWithKey(String dataStr, String pwd) {
        // An empty password or empty data skips encryption and returns the input unchanged, null
        // included. A null result from the utility becomes an empty string.
        if (!TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(dataStr)) {
            String result = EkingCryptoUtils.Companion.getInstance().encodeAESWithBase64(dataStr, padKey(pwd));
            if (result == null) {
                result = "";
            }
            return result;
        } else {
            return dataStr;
        }
    }

    public static String decryptWithKey(String dataStr, String pwd) {
        if (!TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(dataStr)) {
            // Uses the same pass-through rule as encryption: with no password or no data, the
            // input is returned as is.
            String result = EkingCryptoUtils.Companion.getInstance().decodeAESWithBase64(dataStr, padKey(pwd));
            if (result == null) {
                result = "";
            }
            return result;
        } else {
            return dataStr;
        }
    }

    public static String encrypt(String dataStr, String pwd) {
        return encryptWithKey(dataStr, pwd);
    }

    public static String decrypt(String dataStr, String pwd) {
        return decryptWithKey(dataStr, pwd);
    }


}
