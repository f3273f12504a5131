package com.evdalix.ekinglink.base;

import java.security.MessageDigest;

public class HashUtil {

    /**
     * SHA-1 of the UTF-8 text as lowercase hex, "" if the digest fails.
     */
    public static String sha1(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
