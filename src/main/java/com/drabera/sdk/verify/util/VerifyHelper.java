package com.drabera.sdk.verify.util;

public class VerifyHelper {

    /**
     * Masks the middle of a phone number: 13812345678 becomes 138****5678. Numbers shorter than
     * eight digits are returned unchanged.
     */
    public static String getSecretPhone(String phone) {
        if (phone == null || phone.length() < 8) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }
}
