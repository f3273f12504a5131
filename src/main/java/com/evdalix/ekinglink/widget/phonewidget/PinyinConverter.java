package com.evdalix.ekinglink.widget.phonewidget;

import com.evdalix.ekinglink.util.PinyinDict;

/**
 * Pinyin of names for sorting and search keys: a Chinese character gives its pinyin, a Latin
 * letter or digit itself (upper case), any other character nothing.
 */
public class PinyinConverter {

    private static PinyinConverter instance;

    public static synchronized PinyinConverter getInstance() {
        if (instance == null) {
            instance = new PinyinConverter();
        }
        return instance;
    }

    public String toPinyin(char c) {
        PinyinDict.PinyinResult token = PinyinDict.getInstance().getToken(c);
        return token.type == PinyinDict.UNKNOWN ? "" : token.pinyin;
    }

    public String toPinyin(String text) {
        StringBuilder sb = new StringBuilder();
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                sb.append(toPinyin(text.charAt(i)));
            }
        }
        return sb.toString();
    }
}
