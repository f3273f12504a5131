/*
 * Holds one announcement and decides whether to show it. The two time setters parse their text
 * into epoch milliseconds, and shouldShow checks a saved announcement id and then compares those
 * milliseconds with the current time. Both times must therefore parse before shouldShow can return
 * true. Equality and hashing use only the id.
 */
package com.evdalix.ekinglink.javabean;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.ekinglink.util.PreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 公告实体类
 */
public class Announcement {
    /**
     * The only field used by equals and hashCode, and the value compared with the saved id in
     * shouldShow.
     */
    private String id;
    //标题
    private String title;
    //文件下载地址
    private String url;
    //发布人
    private String publisher;
    //内容
    private String content;
    //开始时间，格式 “2016-01-01 00:00:00”
    private String startTime;
    //结束时间，格式 “2016-01-01 00:00:00”
    private String endTime;

    /**
     * Epoch milliseconds from the last time string that parsed. Both stay 0 until a parse
     * succeeds, and while endMillis is 0 shouldShow never returns true.
     */
    private long startMillis;
    private long endMillis;

    // 时间格式化类
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
        // On a null or malformed string the exception is caught and printed. startTime still takes
        // the new text, while startMillis keeps its previous value. Parsing uses the device's
        // default time zone.
        try {
            Date date = dateFormat.parse(this.startTime);
            startMillis = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
        try {
            Date date = dateFormat.parse(this.endTime);
            endMillis = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否显示给用户看：
     * 已保存的公告id与本公告相同时不显示，否则仅在起止时间之间显示。
     */
    public boolean shouldShow(Context context) {
        String savedId = PreferenceUtil.getString(context, "ANNOUNCEMENT_ID_KEY");
        // A null or empty saved id never hides the announcement, and a matching id hides it
        // whatever the time.
        if (!TextUtils.isEmpty(savedId) && savedId.equals(getId())) {
            return false;
        }

        // 取当前时间的long值
        long currMillis = System.currentTimeMillis();
        // Both bounds are inclusive, so with start 00:00:00 and end 23:59:59 on one day it shows
        // at either of those exact moments.
        if (currMillis >= startMillis && currMillis <= endMillis) {
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Announcement that = (Announcement) o;

        return id != null ? id.equals(that.id) : that.id == null;

    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
