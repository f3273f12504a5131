/*
 * Serializable data holder, extending NativeLightApp, for one module's listing details. It holds
 * id, logo, name, tags, category, author, version, remark, url, description, size, creation time
 * and screenshot list. Every value is text or a list of text; nothing is parsed here.
 */
package com.evdalix.ekinglink.lightapp.javabean;

import java.io.Serializable;
import java.util.List;

public class ExtendedMoudleBean extends NativeLightApp implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * This id is a field of its own. It is separate from any id held by the NativeLightApp
     * superclass.
     */
    private String id;

    private String logo;

    private String name;

    private List<String> tags;

    private String category;

    private String author;

    private String version;

    /**
     * Has a setter but no getter in this class.
     */
    private String remark;

    private String url;

    /**
     * Starts as "1" for every new instance until setSelectedState changes it.
     */
    private String selectedState = "1";

    /** The account's right to the app ("" or "1" = may open it). */
    private String authority;

    private String appDesc;

    /**
     * Kept as given, without unit conversion.
     */
    private String versionSize;

    private String versionDesc;

    /**
     * Kept as a string; no date parsing happens in this class.
     */
    private String verCreateTime;

    /**
     * Held as a list of strings. getPrintScreens and getTags return the stored lists themselves,
     * so callers that modify them change this bean.
     */
    private List<String> printScreens;

    public ExtendedMoudleBean() {
        super();
    }

    public String getSelectedState() {
        return selectedState;
    }

    public void setSelectedState(String selectedState) {
        this.selectedState = selectedState;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public String getAuthority() {
        return authority;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public void setAppDesc(String appDesc) {
        this.appDesc = appDesc;
    }

    public String getVersionSize() {
        return versionSize;
    }

    public void setVersionSize(String versionSize) {
        this.versionSize = versionSize;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public void setVersionDesc(String versionDesc) {
        this.versionDesc = versionDesc;
    }

    public String getVerCreateTime() {
        return verCreateTime;
    }

    public void setVerCreateTime(String verCreateTime) {
        this.verCreateTime = verCreateTime;
    }

    public List<String> getPrintScreens() {
        return printScreens;
    }

    public void setPrintScreens(List<String> printScreens) {
        this.printScreens = printScreens;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
