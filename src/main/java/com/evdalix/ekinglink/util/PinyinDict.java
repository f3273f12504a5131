package com.evdalix.ekinglink.util;

import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Pinyin of Chinese characters, for sorting and indexing names. Characters are transliterated by
 * the platform's ICU (Han-Latin, tones removed) and cached. A text splits into tokens: a run of
 * Latin letters and digits (type 1), one Chinese character (type 2, its pinyin) or any other
 * character (type 3, the character itself). Pinyin and Latin text are upper case.
 */
public class PinyinDict {

    public static final int LATIN = 1;
    public static final int PINYIN = 2;
    public static final int UNKNOWN = 3;

    public static class PinyinResult {
        public int type;
        public String source;
        public String pinyin;

        PinyinResult(int type, String source, String pinyin) {
            this.type = type;
            this.source = source;
            this.pinyin = pinyin;
        }
    }

    private static PinyinDict instance;

    private final HashMap<Character, String> cache = new HashMap<Character, String>();
    private Object transliterator;

    public static synchronized PinyinDict getInstance() {
        if (instance == null) {
            instance = new PinyinDict();
        }
        return instance;
    }

    /**
     * Pinyin of one character ("" if it has none); loads the transliteration on first use.
     */
    public synchronized String loadChar(char c) {
        String cached = cache.get(c);
        if (cached != null) {
            return cached;
        }
        String pinyin = "";
        if (isHan(c) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                if (transliterator == null) {
                    transliterator = android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII");
                }
                pinyin = ((android.icu.text.Transliterator) transliterator).transliterate(String.valueOf(c))
                        .trim().toUpperCase(Locale.US);
                if (pinyin.length() > 0 && isHan(pinyin.charAt(0))) {
                    pinyin = "";
                }
            } catch (Throwable e) {
                pinyin = "";
            }
        }
        cache.put(c, pinyin);
        return pinyin;
    }

    public PinyinResult getToken(char c) {
        String s = String.valueOf(c);
        if (isLatin(c)) {
            return new PinyinResult(LATIN, s, s.toUpperCase(Locale.US));
        }
        if (isHan(c)) {
            String pinyin = loadChar(c);
            if (pinyin.length() > 0) {
                return new PinyinResult(PINYIN, s, pinyin);
            }
        }
        return new PinyinResult(UNKNOWN, s, s);
    }

    public ArrayList<PinyinResult> getTokens(String text) {
        ArrayList<PinyinResult> tokens = new ArrayList<PinyinResult>();
        StringBuilder latin = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (isLatin(c)) {
                latin.append(c);
                continue;
            }
            if (latin.length() > 0) {
                tokens.add(new PinyinResult(LATIN, latin.toString(), latin.toString().toUpperCase(Locale.US)));
                latin.setLength(0);
            }
            if (c == ' ') {
                continue;
            }
            tokens.add(getToken(c));
        }
        if (latin.length() > 0) {
            tokens.add(new PinyinResult(LATIN, latin.toString(), latin.toString().toUpperCase(Locale.US)));
        }
        return tokens;
    }

    private static boolean isLatin(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
    }

    private static boolean isHan(char c) {
        return c >= '\u4e00' && c <= '\u9fa5';
    }
}
