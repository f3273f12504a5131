/*
 * Represents an organisation member, with xUtils @Column annotations mapping most fields to
 * database columns, and derives display strings from the company full name. That full name is read
 * as segments joined by "-". The company is the first segment, the department is everything after
 * the first "-", and the last department is the final segment. Each such method can take an
 * explicit full name that overrides the stored one when non-empty.
 */
package com.evdalix.ekinglink.javabean;

import android.text.TextUtils;

import com.evdalix.ekinglink.base.Logger2;

import java.io.Serializable;

import org.xutils.db.annotation.Column;

public class EvdalixOrgUser extends BaseContact implements Serializable {
    private static final long serialVersionUID = 1L;

    // 数据库字段
    @Column(name = "Company")
    protected String Company = "";
    @Column(name = "CompanyFullName")
    protected String CompanyFullName = "";
    @Column(name = "UserAccount")
    protected String UserAccount;
    @Column(name = "UserName")
    protected String UserName;
    @Column(name = "UserId")
    protected String UserId;
    @Column(name = "Level")
    protected String Level = "";
    @Column(name = "FaceUrl")
    protected String FaceUrl;
    @Column(name = "PositionName")
    protected String PositionName;
    @Column(name = "Email")
    protected String Email = "";
    @Column(name = "Phone")
    protected String Phone;
    @Column(name = "Mobile")
    protected String Mobile;

    protected String PositionID = "";

    // 是否主岗位，默认 "true"
    protected String IsMainJob= "true";


    /**
     * Reads and writes the UserId field; the accessor names spell it "UserID" while the column is
     * "UserId".
     */
    public String getUserID() {
        return UserId;
    }

    public void setUserID(String UserID) {
        this.UserId = UserID;
    }

    public String getCompany() {
        return Company;
    }

    public void setCompany(String company) {
        Company = company;
    }

    public String getCompanyFullName() {
        return CompanyFullName;
    }

    public void setCompanyFullName(String companyFullName) {
        CompanyFullName = companyFullName;
    }


    public String getUserAccount() {
        return UserAccount;
    }

    public void setUserAccount(String UserAccount) {
        this.UserAccount = UserAccount;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String UserName) {
        this.UserName = UserName;
    }


    public String getIsMainJob() {
        return IsMainJob;
    }

    public void setIsMainJob(String isMainJob) {
        IsMainJob = isMainJob;
    }

    public String getLevel() {
        return Level;
    }

    public void setLevel(String level) {
        Level = level;
    }

    public String getFaceUrl() {
        return FaceUrl;
    }

    public void setFaceUrl(String FaceUrl) {
        this.FaceUrl = FaceUrl;
    }

    public String getPositionName() {
        return PositionName;
    }

    public void setPositionName(String PositionName) {
        this.PositionName = PositionName;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String Email) {
        this.Email = Email;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String Phone) {
        this.Phone = Phone;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String Mobile) {
        this.Mobile = Mobile;
    }

    public String getPositionID() {
        return PositionID;
    }

    public void setPositionID(String PositionID) {
        this.PositionID = PositionID;
    }


    @Override
    public String getSortName() {
        return getUserName();
    }

    /**
     * Never returns null, because a missing full name becomes an empty string.
     */
    public String getDisplayOrganName() {
        String organName = getCompanyFullName();
        if (organName == null) {
            organName = "";
        }
        return organName;
    }

    public String getDisplayPositionName() {
        String position = "";
        position = getPositionName();
        if (!TextUtils.isEmpty("") && !"".equals("无"))
            position += "-";
        // A null position becomes empty and a non-empty one is bracketed, so "Manager" yields
        // "[Manager]" and no position yields "".
        if (position == null) {
            position = "";
        }
        if (!TextUtils.isEmpty(position)) {
            position = "[" + position + "]";
        }
        return position;
    }

    public String getDisplayComppany() {
        return getDisplayComppany("");
    }

    /**
     * Returns the text before the first "-", so "Co-Sales-East" gives "Co", and a name with no "-"
     * comes back whole. With an empty argument and a null stored full name it returns null.
     */
    public String getDisplayComppany(String compFullName) {
        String orgList = "";
        if (TextUtils.isEmpty(compFullName)) {
            orgList = getCompanyFullName();
        } else {
            orgList = compFullName;
        }

        if (!TextUtils.isEmpty(orgList)) {
            try {
                String[] list = orgList.split("-");
                orgList = list[0];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return orgList;
    }

    /**
     * 获取展示用的部门名称（全称中第一个 "-" 之后的部分）
     */
    public String getDisplayDept() {
        return getDisplayDept("");
    }

    public String getDisplayDept(String compFullName) {
        return getDisplayDept(compFullName, "");
    }

    /**
     * Returns the text after the first "-", so "Co-Sales-East" gives "Sales-East". Without a "-",
     * indexOf is -1 and the whole string is kept. When no full name is available it returns
     * orgName if that is non-empty, and otherwise an empty string.
     */
    public String getDisplayDept(String compFullName, String orgName) {
        String orgList = "";
        String dept = orgName;
        if (TextUtils.isEmpty(compFullName)) {
            orgList = getCompanyFullName();
        } else {
            orgList = compFullName;
        }

        if (!TextUtils.isEmpty(orgList)) {
            try {
                dept = orgList.substring(orgList.indexOf("-")+1);
            } catch (Exception e) {
                Logger2.error(e.getMessage());
                dept = "";
            }
        } else if (TextUtils.isEmpty(orgName)) {
            dept = "";
        }

        return dept;
    }

    /**
     * 获取显示用的公司+职位
     */
    public String getDisplayOrgPositionName() {
        String company = getCompany();
        String position = getPositionName();

        String result = "";
        // Joins with "-" only when both parts are non-empty. Otherwise nulls become empty and the
        // parts are concatenated, so company "Co" with no position gives "Co".
        if (!TextUtils.isEmpty(company) && !TextUtils.isEmpty(position)) {
            result = company + "-" + position;
        } else {
            if (company == null) {
                company = "";
            }
            if (position == null) {
                position = "";
            }
            result = company + position;
        }
        return result;
    }

    /**
     * Works like getDisplayDept but falls back to getCompany() instead of an empty string, then
     * keeps only the last "-" segment. For "Co-Sales-East" the first step gives "Sales-East" and
     * the result is "East". Split drops trailing empty strings, so "Co-Sales-" gives "Sales".
     */
    public String getLastDisplayDept(String compFullName, String orgName) {
        String orgList = "";
        String dept = orgName;
        if (TextUtils.isEmpty(compFullName)) {
            orgList = getCompanyFullName();
        } else {
            orgList = compFullName;
        }

        if (!TextUtils.isEmpty(orgList)) {
            try {
                dept = orgList.substring(orgList.indexOf("-")+1);
            } catch (Exception e) {
                Logger2.error(e.getMessage());
                dept = getCompany();
            }
        } else if (TextUtils.isEmpty(orgName)) {
            dept = getCompany();
        }

        // Null must be replaced here, because the split call below would throw
        // NullPointerException on it.
        if (dept == null) {
            dept = "";
        }
        String[] list = dept.split("-");
        if (list != null && list.length > 0) {
            dept = list[list.length-1];
        }

        return dept;
    }

    /**
     * Valid only when the user account is non-null and non-empty; no other field is checked.
     */
    public boolean validate() {
        if (TextUtils.isEmpty(getUserAccount())) {
            return false;
        } else {
            return true;
        }
    }

}
