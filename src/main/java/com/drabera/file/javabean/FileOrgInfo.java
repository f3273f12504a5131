/*
 * Row type for the xUtils table fileOrg describing one organization, with flags such as isStatic
 * and orgType kept as strings and an id generated by the database. OrganInfo.getOrg converts these
 * into OrganInfo, reading organGroupID as the tag ID and combining isStatic with orgType into one
 * boolean.
 */
package com.drabera.file.javabean;

import com.evdalix.ekinglink.base.BaseSerializable;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "fileOrg")
public class FileOrgInfo extends BaseSerializable implements Serializable {
    // 自动增长的id，为数据库里唯一标识，非ResID
    @Column(isId = true, autoGen = true, name = "id")
    public int id;
    @Column(name = "orgId")
    private String orgId;
    @Column(name = "organName")
    private String organName;
    /**
     * Kept as text; getOrg treats only a case-insensitive "true" as static, and a null value leads
     * to false there.
     */
    @Column(name = "isStatic")
    private String isStatic;
    @Column(name = "orgTypeName")
    private String orgTypeName;
    /**
     * The exact value "care" makes getOrg mark the organization non-static even when isStatic is
     * "true"; a null orgType also ends up as false.
     */
    @Column(name = "orgType")
    private String orgType;
    /**
     * Becomes the tagID of the OrganInfo built by getOrg.
     */
    @Column(name = "organGroupID")
    private String organGroupID;
    @Column(name = "orgIndex")
    public int orgIndex = 0;
    @Column(name = "shortOrganName")
    private String shortOrganName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrgIndex() {
        return orgIndex;
    }

    public void setOrgIndex(int index) {
        this.orgIndex = index;
    }

    public String getOrgTypeName() {
        return orgTypeName;
    }

    public void setOrgTypeName(String orgTypeName) {
        this.orgTypeName = orgTypeName;
    }

    public String getOrgId() {
        return orgId;
    }

    /**
     * Whatever the parameter is called, the value goes into orgId.
     */
    public void setOrgId(String orgCode) {
        this.orgId = orgCode;
    }

    public String getOrgType() {
        return orgType;
    }

    public void setOrgType(String orgType) {
        this.orgType = orgType;
    }

    public String getOrganGroupID() {
        return organGroupID;
    }

    /**
     * Whatever the parameter is called, the value goes into organGroupID.
     */
    public void setOrganGroupID(String organCode) {
        this.organGroupID = organCode;
    }

    public String getOrganName() {
        return organName;
    }

    public void setOrganName(String organName) {
        this.organName = organName;
    }

    public String getShortOrganName() {
        return shortOrganName;
    }

    public void setShortOrganName(String shortOrganName) {
        this.shortOrganName = shortOrganName;
    }

    public String getIsStatic() {
        return isStatic;
    }

    public void setIsStatic(String isStatic) {
        this.isStatic = isStatic;
    }

}
