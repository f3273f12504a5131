/*
 * Row type for the xUtils table organInfo holding an organization with boolean flags, a tag and
 * sort fields. getOrg converts a FileOrgInfo into this form. equals and hashCode compare all ten
 * stored fields, so instances behave as values in sets and maps only while those fields stay
 * unchanged.
 */
package com.drabera.file.javabean;

import com.evdalix.ekinglink.base.BaseSerializable;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "organInfo")
public class OrganInfo extends BaseSerializable implements Serializable {
    // 数据库主键
    @Column(isId = true, name = "id")
    public int id;
    @Column(name = "tagID")
    private String tagID;
    @Column(name = "organID")
    private String organID;
    @Column(name = "organName")
    private String organName;
    @Column(name = "shortOrganName")
    private String shortOrganName;
    @Column(name = "sortNo")
    private int sortNo;
    /**
     * getOrg sets this to true for every organization it converts.
     */
    @Column(name = "isAttent")
    private boolean isAttent;
    @Column(name = "isStatic")
    private boolean isStatic;
    @Column(name = "orgIndex")
    private int orgIndex;
    // 机构分类的名称
    @Column(name = "tagName")
    private String tagName;

    public boolean isAttent() {
        return isAttent;
    }

    public void setAttent(boolean isAttent) {
        this.isAttent = isAttent;
    }

    public int getSortNo() {
        return sortNo;
    }

    public void setSortNo(int orderNum) {
        this.sortNo = orderNum;
    }

    public String getShortOrganName() {
        return shortOrganName;
    }

    public void setShortOrganName(String shortOrganName) {
        this.shortOrganName = shortOrganName;
    }

    public String getOrganName() {
        return organName;
    }

    public void setOrganName(String organName) {
        this.organName = organName;
    }

    public String getOrganID() {
        return organID;
    }

    public void setOrganID(String organCode) {
        this.organID = organCode;
    }

    public String getTagID() {
        return tagID;
    }

    public void setTagID(String tagID) {
        this.tagID = tagID;
    }

    public boolean isStatic() {
        return isStatic;
    }

    public void setStatic(boolean aStatic) {
        isStatic = aStatic;
    }

    public static OrganInfo getOrg(FileOrgInfo o, int orderNum) {
        OrganInfo res = new OrganInfo();
        res.setTagID(o.getOrganGroupID());
        res.setOrganID(o.getOrgId());
        res.setOrganName(o.getOrganName());
        res.setShortOrganName(o.getShortOrganName());
        // orderNum becomes sortNo; the source's orgIndex is not carried over.
        res.setSortNo(orderNum);
        res.setAttent(true);
        try {
            // Static only when isStatic is "true" ignoring case and orgType is not exactly "care".
            // A null isStatic, or a null orgType with isStatic "true", throws
            // NullPointerException, which the catch turns into false. Example: isStatic "TRUE"
            // with orgType "care" gives false.
            res.setStatic(o.getIsStatic().equalsIgnoreCase("true") && !o.getOrgType().equals("care"));
        } catch (Exception e) {
            res.setStatic(false); // 默认为false
        }
        return res;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public int getOrgIndex() {
        return orgIndex;
    }

    public void setOrgIndex(int orgIndex) {
        this.orgIndex = orgIndex;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OrganInfo that = (OrganInfo) o;
        // The database id takes part too, so the same organization stored under two different ids
        // compares unequal.
        if (id != that.id) return false;
        if (sortNo != that.sortNo) return false;
        if (isAttent != that.isAttent) return false;
        if (isStatic != that.isStatic) return false;
        if (orgIndex != that.orgIndex) return false;
        // Null-safe comparisons: two nulls are equal, while null against non-null is not.
        if (tagID != null ? !tagID.equals(that.tagID) : that.tagID != null) return false;
        if (tagName != null ? !tagName.equals(that.tagName) : that.tagName != null)
            return false;
        if (organID != null ? !organID.equals(that.organID) : that.organID != null)
            return false;
        if (organName != null ? !organName.equals(that.organName) : that.organName != null)
            return false;
        return shortOrganName != null ? shortOrganName.equals(that.shortOrganName) : that.shortOrganName == null;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, combined with the usual 31 multiplier, so equal
        // instances hash equally; changing any field after insertion into a HashSet or HashMap
        // leaves the instance in the wrong bucket.
        int result = id;
        result = 31 * result + (tagID != null ? tagID.hashCode() : 0);
        result = 31 * result + (tagName != null ? tagName.hashCode() : 0);
        result = 31 * result + (organID != null ? organID.hashCode() : 0);
        result = 31 * result + (organName != null ? organName.hashCode() : 0);
        result = 31 * result + (shortOrganName != null ? shortOrganName.hashCode() : 0);
        result = 31 * result + sortNo;
        result = 31 * result + (isAttent ? 1 : 0);
        result = 31 * result + (isStatic ? 1 : 0);
        result = 31 * result + orgIndex;
        return result;
    }
}
