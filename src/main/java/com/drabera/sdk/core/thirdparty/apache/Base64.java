package com.drabera.sdk.core.thirdparty.apache;

/**
 * The two Base64 operations of the SDK's crypto: decoding skips line breaks and other characters
 * outside the alphabet, encoding gives one line without breaks.
 */
public class Base64 {

    public static byte[] decodeBase64(String base64) {
        return java.util.Base64.getMimeDecoder().decode(base64);
    }

    public static String encodeBase64String(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
