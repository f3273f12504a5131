/*
 * Holds the details of a logged-in user as plain fields with one getter and setter each: identity,
 * post, level and organisation, a few key strings, an error code and message, and a
 * forced-location flag. It extends BaseSerializable and has no logic of its own, so each value is
 * exactly what its setter was last given.
 */
package com.evdalix.ekinglink.javabean;

import com.evdalix.ekinglink.base.BaseSerializable;

public class LoginUserInfo extends BaseSerializable {

    /**
     * Defaults to false until set, and is read through isForceLocation rather than a get-prefixed
     * accessor.
     */
    private boolean ForceLocation;

    //----------用户信息----------
    /**
     * 用户ID
     */
    private String UserID;
    /**
     * 用户英文名
     */
    private String UserEname;
    /**
     * 用户中文名
     */
    private String UserCname;
    /**
     * 岗位id
     */
    private String PostID;
    /**
     * 岗位名
     */
    private String Position;
    /**
     * 职级
     */
    private String Level;
    /**
     * 机构ID
     */
    private String OrganID;
    /**
     * 机构名
     */
    private String OrganName;
    /**
     * 机构排序
     */
    private String OrganOrder;
    /**
     * Sex, Sig, Key and SHA1key are plain strings that are not formatted or validated here; their
     * setters store whatever reference they receive, null included.
     */
    private String Sex;
    private String Sig;
    private String Key;
    private String SHA1key;

    /**
     * Stored and returned unchanged, like every other field; nothing in this class derives one key
     * from another.
     */
    private String PasswordKey;
    /**
     * 错误码
     */
    private String ErrorCode;
    /**
     * 错误信息
     */
    private String ErrorMsg;

    /**
     * UserAccountKey, QyyToken and AndroidSignMd5 are also plain pass-through strings with no
     * defaults, so they read null until set.
     */
    private String UserAccountKey;
    private String QyyToken;
    private String AndroidSignMd5;

    /**
     * Each accessor pair reads or writes one field directly with no checks, so null and empty
     * values pass through unchanged.
     */
    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public String getUserEname() {
        return UserEname;
    }

    public void setUserEname(String userEname) {
        UserEname = userEname;
    }

    public String getUserCname() {
        return UserCname;
    }

    public void setUserCname(String userCname) {
        UserCname = userCname;
    }

    public String getPostID() {
        return PostID;
    }

    public void setPostID(String postID) {
        PostID = postID;
    }

    public String getPosition() {
        return Position;
    }

    public void setPosition(String position) {
        Position = position;
    }

    public String getLevel() {
        return Level;
    }

    public void setLevel(String level) {
        Level = level;
    }

    public String getOrganID() {
        return OrganID;
    }

    public void setOrganID(String organID) {
        OrganID = organID;
    }

    public String getOrganName() {
        return OrganName;
    }

    public void setOrganName(String organName) {
        OrganName = organName;
    }

    public String getOrganOrder() {
        return OrganOrder;
    }

    public void setOrganOrder(String organOrder) {
        OrganOrder = organOrder;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public String getSig() {
        return Sig;
    }

    public void setSig(String sig) {
        Sig = sig;
    }

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }

    public String getSHA1key() {
        return SHA1key;
    }

    /**
     * The parameter has the same name as the field, so this. is needed here, unlike the other
     * setters, whose capitalized field names differ from their parameters.
     */
    public void setSHA1key(String SHA1key) {
        this.SHA1key = SHA1key;
    }

    public String getPasswordKey() {
        return PasswordKey;
    }

    public void setPasswordKey(String passwordKey) {
        PasswordKey = passwordKey;
    }

    public String getErrorCode() {
        return ErrorCode;
    }

    public void setErrorCode(String errorCode) {
        ErrorCode = errorCode;
    }

    public String getErrorMsg() {
        return ErrorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        ErrorMsg = errorMsg;
    }

    public String getUserAccountKey() {
        return UserAccountKey;
    }

    public void setUserAccountKey(String userAccountKey) {
        UserAccountKey = userAccountKey;
    }

    public String getQyyToken() {
        return QyyToken;
    }

    public void setQyyToken(String qyyToken) {
        QyyToken = qyyToken;
    }

    public String getAndroidSignMd5() {
        return AndroidSignMd5;
    }

    public void setAndroidSignMd5(String androidSignMd5) {
        AndroidSignMd5 = androidSignMd5;
    }

    /**
     * The boolean getter uses the is prefix, following the JavaBeans convention for boolean
     * properties.
     */
    public boolean isForceLocation() {
        return ForceLocation;
    }

    public void setForceLocation(boolean forceLocation) {
        ForceLocation = forceLocation;
    }
}
