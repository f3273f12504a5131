/*
 * Serializable record of one module's details, stored entirely as strings, numeric-looking values
 * such as rating, row and sort included. Most fields have only setters. Only url, type, icon and
 * rating can be read back through this class.
 */
package com.evdalix.ekinglink.lightapp.javabean;

import java.io.Serializable;

public class MoudleDetailBean implements Serializable{
    private static final long serialVersionUID = 1L;
    private String code;
    private String title;
    private String subtitle;
    private String url;
    private String description;
    private String type;
    private String icon;
    private String remark;
    private String kindId;
    /**
     * Held as text; nothing here converts it to a number.
     */
    private String rating;
    private String row;
    private String userAccount;
    private String sort;
    private String createTime;
    private String excellent;


    public void setCode(String code){
        this.code = code;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(String type) {
        this.type = type;
    }


    public String getType() {
        return type;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setRemark(String remark){
        this.remark=remark;
    }

    public String getIcon() {
        return icon;
    }

    public void setKindId(String kindId) {
        this.kindId = kindId;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setRow(String row) {
        this.row = row;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setExcellent(String excellent) {
        this.excellent = excellent;
    }
}
