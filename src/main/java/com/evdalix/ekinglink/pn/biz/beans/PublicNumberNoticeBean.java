/*
 * Carries one public-number notice read from a response, with fields named after the source keys
 * and kept from shrinking so they can be filled by name. The getters expose the stored text, and
 * getCTimeMillis turns the cTime text into epoch milliseconds.
 */
package com.evdalix.ekinglink.pn.biz.beans;

import android.support.annotation.Keep;

import java.text.SimpleDateFormat;

public class PublicNumberNoticeBean {
    @Keep
    private String Id;
    @Keep
    private String uName;
    @Keep
    private String cTime;
    @Keep
    private String title;
    @Keep
    private String avatar;
    @Keep
    private String picurl;
    @Keep
    private String twId;
    @Keep
    private String summary;
    @Keep
    private String content;
    @Keep
    private String pageUrl;
    @Keep
    private String tipMsg;

    public String getUName() {
        return uName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCTime() {
        return cTime;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public String getPicUrl() {
        return picurl;
    }

    public String getTipMsg() {
        return tipMsg;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    /**
     * Falls back to the device clock at call time when cTime is missing or matches no pattern, so
     * in that case the result changes between calls.
     */
    public long getCTimeMillis() {
        return parseTimeMillis(getCTime(), System.currentTimeMillis());
    }

    /**
     * Same pattern search as the message helper but trying the zero-padded dash form first; the
     * first pattern that parses wins, in the default time zone, and a null value falls through to
     * defaultValue.
     */
    private static long parseTimeMillis(String value, long defaultValue) {
        String[] formats = new String[]{
                "yyyy-MM-dd HH:mm:ss",
                "yyyy/M/d HH:mm:ss",
                "yyyy-M-d HH:mm:ss",
                "yyyy/MM/dd HH:mm:ss"
        };
        for (String pattern : formats) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
                return dateFormat.parse(value).getTime();
            } catch (Throwable e) {
                // ignore format.parse exception
            }
        }
        return defaultValue;
    }


}
