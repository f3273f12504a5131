/*
 * Holds six string fields about a file; only id and time have getters, so name, code, url and
 * remark can be set here but not read back through this class.
 */
package com.drabera.file.javabean;

public class FileInfoBean {

    private String id;
    private String name;
    private String code;
    private String time;
    private String url;
    private String remark;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
