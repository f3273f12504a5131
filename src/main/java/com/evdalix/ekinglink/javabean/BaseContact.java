package com.evdalix.ekinglink.javabean;

import android.text.TextUtils;

import com.evdalix.ekinglink.widget.phonewidget.PinyinConverter;

import java.io.Serializable;

/**
 * Base of every contact kind (colleague, phone-book entry, call record). Holds the pinyin forms of
 * getSortName() used for sorting, the letter index and keypad (T9) search; the NotNull getters
 * build them on first use.
 */
public abstract class BaseContact implements Serializable {
    private static final long serialVersionUID = 1L;

    /** upper-case pinyin of the whole name, e.g. "ZHANGSAN" */
    private String pinyin;
    /** first letter of each character, e.g. "ZS" */
    private String pinyinFirst;
    /** each character's pinyin followed by "*", e.g. "ZHANG*SAN*" */
    private String pinyinListStr;
    /** keypad digits of pinyin, e.g. "94264726" */
    private String nameNum;
    /** keypad digits of pinyinFirst, e.g. "97" */
    private String nameFirstNum;

    public abstract String getSortName();

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getPinyinFirst() {
        return pinyinFirst;
    }

    public void setPinyinFirst(String pinyinFirst) {
        this.pinyinFirst = pinyinFirst;
    }

    public String getPinyinListStr() {
        return pinyinListStr;
    }

    public void setPinyinListStr(String pinyinListStr) {
        this.pinyinListStr = pinyinListStr;
    }

    public String getNameNum() {
        return nameNum;
    }

    public void setNameNum(String nameNum) {
        this.nameNum = nameNum;
    }

    public String getNameFirstNum() {
        return nameFirstNum;
    }

    public void setNameFirstNum(String nameFirstNum) {
        this.nameFirstNum = nameFirstNum;
    }

    /**
     * Fills pinyin, pinyinFirst and pinyinListStr from the sort name. Characters without pinyin
     * (digits, symbols) are kept as they are, upper-cased.
     */
    private void buildPinyin() {
        String name = getSortName();
        StringBuilder full = new StringBuilder();
        StringBuilder first = new StringBuilder();
        StringBuilder list = new StringBuilder();
        if (!TextUtils.isEmpty(name)) {
            for (int i = 0; i < name.length(); i++) {
                char c = name.charAt(i);
                String py = PinyinConverter.getInstance().toPinyin(c);
                if (TextUtils.isEmpty(py)) {
                    py = String.valueOf(c);
                }
                py = py.toUpperCase();
                full.append(py);
                first.append(py.charAt(0));
                list.append(py).append("*");
            }
        }
        pinyin = full.toString();
        pinyinFirst = first.toString();
        pinyinListStr = list.toString();
    }

    public String getPinyinListNotNull() {
        if (TextUtils.isEmpty(pinyinListStr)) {
            buildPinyin();
        }
        return pinyinListStr;
    }

    /**
     * First letter A-Z of the name's pinyin, or "#".
     */
    public String getFirstLetterNotNull() {
        if (TextUtils.isEmpty(pinyin)) {
            buildPinyin();
        }
        if (!TextUtils.isEmpty(pinyin)) {
            char c = pinyin.charAt(0);
            if (c >= 'A' && c <= 'Z') {
                return String.valueOf(c);
            }
        }
        return "#";
    }

    public String getNameNumNotNull() {
        if (TextUtils.isEmpty(nameNum)) {
            if (TextUtils.isEmpty(pinyin)) {
                buildPinyin();
            }
            nameNum = toKeypadDigits(pinyin);
        }
        return nameNum;
    }

    public String getNameFirstNumNotNull() {
        if (TextUtils.isEmpty(nameFirstNum)) {
            if (TextUtils.isEmpty(pinyinFirst)) {
                buildPinyin();
            }
            nameFirstNum = toKeypadDigits(pinyinFirst);
        }
        return nameFirstNum;
    }

    /**
     * Letters to phone keypad digits (ABC=2 ... WXYZ=9); digits stay, anything else is dropped.
     */
    private static String toKeypadDigits(String text) {
        if (text == null) {
            return "";
        }
        final String keys = "22233344455566677778889999";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = Character.toUpperCase(text.charAt(i));
            if (c >= 'A' && c <= 'Z') {
                sb.append(keys.charAt(c - 'A'));
            } else if (c >= '0' && c <= '9') {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
