/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the digest as lowercase hex. MD5 gives
 * 16 bytes, so the result is always 32 characters long.
 */
package com.drabera.sdk.core.utils.security;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class Md5 {
    public static String encrypt(String data) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        return digest(data, "md5");
    }

    private static String digest(String data, String algorithm) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // A null or blank algorithm name falls back to md5, so digest never passes an empty name
        // to MessageDigest.getInstance.
        if (algorithm == null || "".equals(algorithm.trim())) {
            algorithm = "md5";
        }

        MessageDigest md = MessageDigest.getInstance(algorithm);
        md.update(data.getBytes("UTF8"));
        return toHex(md.digest());
    }

    private static String toHex(byte[] array) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < array.length; ++i) {
            // Setting bit 0x100 forces three hex digits, so substring(1, 3) keeps two digits with
            // the leading zero. For example, byte 0x0A becomes 0x10A, which is "10a" and then
            // "0a".
            sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
        }
        return sb.toString();
    }
}
