/*
 * Plain holder of an attachment's ID, name, type and operate date, all strings and all filled
 * through setters; the no-argument constructor is what FileAttachmtBean$$Parcelable uses to
 * rebuild one.
 */
package com.drabera.file.javabean;

import android.support.annotation.Keep;

@Keep
public class FileAttachmtBean {

    private String AttachmtID;
    private String AttachmtName;
    private String Type;

    public FileAttachmtBean() {
    }

    private String OperateDate;

    public String getAttachmtID() {
        return AttachmtID;
    }

    public void setAttachmtID(String attachmtID) {
        AttachmtID = attachmtID;
    }

    public String getAttachmtName() {
        return AttachmtName;
    }

    public void setAttachmtName(String attachmtName) {
        AttachmtName = attachmtName;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getOperateDate() {
        return OperateDate;
    }

    public void setOperateDate(String operateDate) {
        OperateDate = operateDate;
    }
}
