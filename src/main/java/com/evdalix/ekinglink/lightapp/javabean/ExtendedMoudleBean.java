package com.evdalix.ekinglink.lightapp.javabean;

import java.io.Serializable;
import java.util.List;

public class ExtendedMoudleBean extends NativeLightApp implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String logo;

    private String name;

    private List<String> tags;

    private String category;

    private String author;

    private String version;

    private String remark;

    private String url;

    private String selectedState = "1";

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

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
