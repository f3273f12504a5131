/*
 * Strips a string down to dial-pad characters: digits, "*", "+" and "#"; "+86 (138) 1234" gives
 * "+861381234", and null gives an empty string.
 */
package com.evdalix.ekinglink.widget;

public class DialNumberUtils {

    public static CharSequence filterDialChars(CharSequence chars) {
        StringBuilder phone = new StringBuilder();
        if (chars != null) {
            int len = chars.length();
            for (int i = 0; i < len; i++) {
                String keyChar = String.valueOf(chars.charAt(i));
                //电话拨号
                if (keyChar.matches("[0-9]") || keyChar.equals("*") || keyChar.equals("+") || keyChar.equals("#")) {
                    phone.append(keyChar);
                }
            }
            return phone;
        }
        return "";
    }
}
