package com.evdalix.ekinglink.pn.biz.beans;

import java.io.Serializable;

/**
 * One article shown by ACT_PublicNumberMsgViewer (passed as its extra): its page, the public
 * number it comes from, and whether it is a message (true) or the public number's own page.
 */
public class PublicNumberMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private String url;
    private String publicNumId;
    private String content;
    private String title;
    private String picUrl;
    private String account;
    private String time;
    private boolean msg;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPublicNumId() {
        return publicNumId;
    }

    public void setPublicNumId(String publicNumId) {
        this.publicNumId = publicNumId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isMsg() {
        return msg;
    }

    public void setMsg(boolean msg) {
        this.msg = msg;
    }
}
