package com.evdalix.ekinglink.base;

import android.util.Base64;

/**
 * Base64 for parameters carried in URLs and QR codes: encoded on one line, decoded with or
 * without line breaks.
 */
public class Base64Util {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
