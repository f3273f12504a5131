/*
 * Holds a user's profile. Contact fields live in a wrapped ChatContact and are reached through
 * forwarding accessors, while nickname, office address, birthday, homepage, encrypted account and
 * the install flag are kept here. toJson and fromJson convert the whole object with Gson, which
 * reads and writes fields by name, so the nested contact appears under the key mChatContact.
 */
package com.evdalix.ekinglink.javabean;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evtavia.javabean.ChatContact;

import java.io.Serializable;

/**
 * @Description 用户详情
 */

public class EvdalixUserDetail implements Serializable {

    /**
     * Created in the constructor. Every forwarding accessor below dereferences it, so it must not
     * be null. Java serialization of this object also writes it, which requires ChatContact to be
     * serializable.
     */
    private ChatContact mChatContact;
    /**
     * 昵称
     */
    private String NickName;

    /**
     * 办公室地址
     */
    private String OfficeAddress;

    /**
     * 出生日期
     */
    private String Birthday;

    /**
     * 个人主页
     */
    private String PersonalHomepage;

    /**
     * 加密后的账号
     */
    private String Encrypted_Account;

    /**
     * 是否安装豆豆
     */
    private String IsInstalledDouDou;

    /**
     * Starts every string empty except Encrypted_Account, which stays null until set.
     */
    public EvdalixUserDetail() {
        mChatContact = new ChatContact();
        NickName = "";
        OfficeAddress = "";
        Birthday = "";
        PersonalHomepage = "";

        IsInstalledDouDou = "";
    }

    /**
     * Returns the wrapped object itself, so changes made through it show in this object's getters.
     */
    public ChatContact getChatContact() {
        return mChatContact;
    }

    /**
     * 是否安装豆豆，"1" 表示已安装
     */
    public String getIsInstalledDouDou() {
        return IsInstalledDouDou;
    }

    public void setIsInstalledDouDou(String isInstalledDouDou) {
        IsInstalledDouDou = isInstalledDouDou;
    }

    public boolean isInstalledDouDou() {
        // Only the exact string "1" counts as installed; null, empty or any other value gives
        // false.
        if ("1".equals(IsInstalledDouDou)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns an empty string rather than throwing if Gson fails.
     */
    public String toJson() {
        String result = "";
        try {
            Gson gson = new Gson();
            result = gson.toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null when the text is not valid JSON, and also for null or empty input, which Gson
     * maps to null. Gson uses the no-argument constructor, so keys missing from the JSON keep the
     * constructor's defaults. Only JsonSyntaxException is caught; other Gson exceptions propagate.
     */
    public static EvdalixUserDetail fromJson(String param) {
        EvdalixUserDetail result = null;
        try {
            Gson g = new Gson();
            result = g.fromJson(param, EvdalixUserDetail.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public String getOfficeAddress() {
        return OfficeAddress;
    }

    public void setOfficeAddress(String officeAddress) {
        OfficeAddress = officeAddress;
    }

    public String getBirthday() {
        return Birthday;
    }

    public void setBirthday(String birthday) {
        Birthday = birthday;
    }

    public String getPersonalHomepage() {
        return PersonalHomepage;
    }

    public void setPersonalHomepage(String personalHomepage) {
        PersonalHomepage = personalHomepage;
    }

    public String getEncrypted_Account() {
        return Encrypted_Account;
    }

    public void setEncrypted_Account(String encrypted_Account) {
        Encrypted_Account = encrypted_Account;
    }

    /* ChatContact */
    public int getId() {
        return mChatContact.getId();
    }

    public void setId(int id) {
        mChatContact.setId(id);
    }

    public String getSex() {
        return mChatContact.getSex();
    }

    public void setSex(String sex) {
        mChatContact.setSex(sex);
    }

    public String getTimestamp() {
        return mChatContact.getTimestamp();
    }

    public void setTimestamp(String timestamp) {
        mChatContact.setTimestamp(timestamp);
    }

    public String getCompanyID() {
        return mChatContact.getCompanyID();
    }

    public void setCompanyID(String companyID) {
        mChatContact.setCompanyID(companyID);
    }

    public String getUserRelation() {
        return mChatContact.getUserRelation();
    }

    public void setUserRelation(String userRelation) {
        mChatContact.setUserRelation(userRelation);
    }

    public String getUserID() {
        return mChatContact.getUserID();
    }

    public void setUserID(String UserID) {
        mChatContact.setUserID(UserID);
    }

    public String getCompany() {
        return mChatContact.getCompany();
    }

    public void setCompany(String company) {
        mChatContact.setCompany(company);
    }

    public String getCompanyFullName() {
        return mChatContact.getCompanyFullName();
    }

    public void setCompanyFullName(String companyFullName) {
        mChatContact.setCompanyFullName(companyFullName);
    }

    public String getUserAccount() {
        return mChatContact.getUserAccount();
    }

    public void setUserAccount(String UserAccount) {
        mChatContact.setUserAccount(UserAccount);
    }

    public String getUserName() {
        return mChatContact.getUserName();
    }

    public void setUserName(String UserName) {
        mChatContact.setUserName(UserName);
    }

    public String getIsMainJob() {
        return mChatContact.getIsMainJob();
    }

    public void setIsMainJob(String isMainJob) {
        mChatContact.setIsMainJob(isMainJob);
    }

    public String getLevel() {
        return mChatContact.getLevel();
    }

    public void setLevel(String level) {
        mChatContact.setLevel(level);
    }

    public String getFaceUrl() {
        return mChatContact.getFaceUrl();
    }

    public void setFaceUrl(String FaceUrl) {
        mChatContact.setFaceUrl(FaceUrl);
    }

    public String getPositionName() {
        return mChatContact.getPositionName();
    }

    public void setPositionName(String PositionName) {
        mChatContact.setPositionName(PositionName);
    }

    public String getEmail() {
        return mChatContact.getEmail();
    }

    public void setEmail(String Email) {
        mChatContact.setEmail(Email);
    }

    public String getPhone() {
        return mChatContact.getPhone();
    }

    public void setPhone(String Phone) {
        mChatContact.setPhone(Phone);
    }

    public String getMobile() {
        return mChatContact.getMobile();
    }

    public void setMobile(String Mobile) {
        mChatContact.setMobile(Mobile);
    }

    public String getPositionID() {
        return mChatContact.getPositionID();
    }

    public void setPositionID(String PositionID) {
        mChatContact.setPositionID(PositionID);
    }


    /**
     * These display helpers compute their strings inside ChatContact; this class adds no logic of
     * its own.
     */
    public String getDisplayComppany() {
        return mChatContact.getDisplayComppany();
    }

    public String getDisplayComppany(String compFullName) {
        return mChatContact.getDisplayComppany(compFullName);
    }

    public String getDisplayDept(String compFullName, String orgName) {
        return mChatContact.getDisplayDept(compFullName, orgName);
    }

    public String getLastDisplayDept(String compFullName, String orgName) {
        return mChatContact.getLastDisplayDept(compFullName, orgName);
    }

}
