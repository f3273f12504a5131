/*
 * Turns names into uppercase pinyin strings and sort labels for alphabetical index grouping, using
 * token lists and single-character lookups from the shared PinyinDict instance. getIndexLabel
 * builds on getPinyin, and getIndexLetter is getIndexLabel with noEng set to true.
 */
package com.evdalix.ekinglink.util;

import android.text.TextUtils;

import java.util.ArrayList;

public class PinyinIndexUtil {

    public static String getPinyin(String str) {
        if (str == null) {
            return null;
        }

        PinyinDict dict = PinyinDict.getInstance();
        ArrayList<PinyinDict.PinyinResult> result = dict.getTokens(str);

        StringBuilder out = new StringBuilder();
        for (PinyinDict.PinyinResult res : result) {
            // tokens of type 3 are appended without a separating space
            if (res.type != 3 && out.length() > 0) {
                out.append(" ");
            }
            out.append(res.pinyin);
        }
        // Uppercasing makes the A–Z test in getIndexLabel valid. For example, tokens "zhang" and
        // "san" become "ZHANG SAN".
        return out.toString().toUpperCase();
    }

    public static String getIndexLabel(String name, boolean noEng) {
        if (name == null) {
            return null;
        }

        String pinyin = getPinyin(name);
        if (!TextUtils.isEmpty(pinyin)) {
            char ch = pinyin.charAt(0);
            if (ch < 'A' || ch > 'Z') {
                // A first character outside A–Z becomes '[' or '@'. In ASCII, '[' sorts just after
                // 'Z' and '@' just before 'A', so such names group at the end or at the start.
                ch = noEng ? '[' : '@';
            }

            // The label is the key character followed by the full pinyin, e.g. "ZZHANG SAN". If
            // the pinyin is empty, "" is returned.
            return ch + pinyin;
        }

        return "";
    }

    public static String getIndexLetter(String name) {
        return getIndexLabel(name, true);
    }

    /**
     * 获取拼音第一个字母
     *
     * @return 无拼音时，返回＃
     */
    public static char getFirstLetter(String name) {
        if (name == null || name.length() == 0) {
            return '#';
        }
        char c = name.charAt(0);
        PinyinDict dict = PinyinDict.getInstance();
        PinyinDict.PinyinResult res = dict.getToken(c);
        String py = res.pinyin;
        if (py.length() == 0) {
            return '#';
        }

        // Only the first character of the name's first token decides the result; lowercase or
        // non-letter pinyin yields '#'.
        c = py.charAt(0);
        if (c >= 'A' && c <= 'Z') {
            return Character.toUpperCase(c);
        }

        return '#';
    }
}
