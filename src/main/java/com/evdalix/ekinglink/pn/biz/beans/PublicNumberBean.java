/*
 * Holds one public number's record, both as a row of the xUtils table PublicNumberBean keyed by
 * PublicNumID and as a Serializable value. Flags for subscription, authorization, message receipt
 * and pinning are stored as "1"/"0" strings, and the boolean accessors treat only "1" as true, so
 * null or any other value reads as false. New instances start with ReceivedMsg "1", SetTop "0",
 * VNoState "0" and TypeClass "1". compareTo sorts by a pinyin index string built from the name and
 * cached in a transient field. equals and hashCode cover all sixteen persisted fields but leave
 * out that cache.
 */
package com.evdalix.ekinglink.pn.biz.beans;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.evdalix.ekinglink.util.PinyinIndexUtil;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "PublicNumberBean")
@Keep
public class PublicNumberBean implements Serializable, Comparable<PublicNumberBean> {
    /**
     * isId makes this the table's primary key, so two beans with the same PublicNumID map to the
     * same row.
     */
    @Column(name = "PublicNumID", isId = true)
    @Keep
    private String PublicNumID;
    @Column(name = "PublicNumName")
    @Keep
    private String PublicNumName;
    @Column(name = "LoginAccount")
    @Keep
    private String LoginAccount;
    @Column(name = "PicUrl")
    @Keep
    private String PicUrl;
    @Column(name = "AccountMain" )
    @Keep
    private String AccountMain;
    @Column(name = "Description")
    @Keep
    private String Description;
    @Column(name = "Mobile")
    @Keep
    private String Mobile;
    @Column(name = "Type")
    @Keep
    private String Type;
    /**
     * Caches the result of PinyinIndexUtil.getIndexLetter for PublicNumName; null means it has not
     * been computed yet. Being transient, it is not serialized and starts null again after Java
     * deserialization.
     */
    private transient String _compareString;
    /**
     * 是否已关注
     *
     */
    @Column(name = "IsSubscribe")
    @Keep
    private String IsSubscribe;
    /**
     * 是否已认证
     *
     */
    @Column(name = "IsAuthorization")
    @Keep
    private String IsAuthorization;
    /**
     * 发送地址端账户
     *
     */
    @Column(name = "SendAccount")
    @Keep
    private String SendAccount;
    /**
     * 负责人
     *
     */
    @Column(name = "Principal")
    @Keep
    private String Principal;
    /**
     * 是否接收公众号消息
     *
     */
    @Column(name = "ReceivedMsg")
    @Keep
    private String ReceivedMsg = "1";
    /**
     * 是否置顶
     *
     */
    @Column(name = "SetTop")
    @Keep
    private String SetTop = "0";
    /**
     * VIP公众号标识
     *
     */
    @Column(name = "VNoState")
    @Keep
    private String VNoState = "0";//0:正常公众号，1、2：VIP公众号

    /**
     * 公众号分类
     *
     */
    @Column(name = "TypeClass")
    @Keep
    private String TypeClass = "1";

    public String getPublicNumID() {
        return PublicNumID;
    }

    public void setPublicNumID(String publicNumID) {
        PublicNumID = publicNumID;
    }

    public String getPublicNumName() {
        return PublicNumName;
    }

    public void setPublicNumName(String publicNumName) {
        PublicNumName = publicNumName;
        // Clears the cached sort key so the next compareTo recomputes it from the new name; any
        // other path that changes PublicNumName would leave a stale key.
        _compareString = null;
    }

    public String getLoginAccount() {
        return LoginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        LoginAccount = loginAccount;
    }

    public String getPicUrl() {
        return PicUrl;
    }

    public void setPicUrl(String picUrl) {
        PicUrl = picUrl;
    }

    public String getAccountMain() {
        return AccountMain;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public boolean hasSubscribed() {
        // Only "1" counts as subscribed; null, "0" or any other string gives false.
        return "1".equals(IsSubscribe);
    }

    public void setSubscribed(boolean isSubscribed) {
        // Writes the canonical "1"/"0" form that hasSubscribed and getIsSubscribe both read.
        IsSubscribe = isSubscribed ? "1" : "0";
    }

    public boolean isAuthorization() {
        return "1".equals(IsAuthorization);
    }

    public String getPrincipal() {
        return Principal;
    }

    public boolean isSessionStick(){
        // Reads the same SetTop field that getSetTop and setSetTop expose as a raw string; only
        // "1" counts as pinned.
        return "1".equals(SetTop);
    }
    public void setSessionStick(boolean sessionStick){
        SetTop = sessionStick ? "1":"0";
    }
    public boolean isReceiveMsg(){
        // Shares the ReceivedMsg field with getReceivedMsg, so the default "1" makes a new bean
        // report true here.
        return "1".equals(ReceivedMsg);
    }
    public void setReceiveMsg(boolean receiveMsg) {
        ReceivedMsg = receiveMsg ? "1" : "0";
    }

    public boolean isVipPN4Me(){
        // Only a VNoState of "2" gives true here.
        return "2".equals(VNoState);
    }

    public boolean isVipPN(){
        // True for "1" or "2"; the default "0", null and any other value give false.
        return "1".equals(VNoState) || isVipPN4Me();
    }

    public void setAccountMain(String accountMain) {
        AccountMain = accountMain;
    }

    public String getIsSubscribe() {
        return IsSubscribe;
    }

    public void setIsSubscribe(String isSubscribe) {
        IsSubscribe = isSubscribe;
    }

    public String getIsAuthorization() {
        return IsAuthorization;
    }

    public void setIsAuthorization(String isAuthorization) {
        IsAuthorization = isAuthorization;
    }

    public String getSendAccount() {
        return SendAccount;
    }

    public void setSendAccount(String sendAccount) {
        SendAccount = sendAccount;
    }

    public void setPrincipal(String principal) {
        Principal = principal;
    }

    public String getReceivedMsg() {
        return ReceivedMsg;
    }

    public void setReceivedMsg(String receivedMsg) {
        ReceivedMsg = receivedMsg;
    }

    public String getSetTop() {
        return SetTop;
    }

    public void setSetTop(String setTop) {
        SetTop = setTop;
    }

    public String getVNoState() {
        // A null VNoState is reported as "" rather than null; the field itself stays null.
        if (VNoState == null){
            return "";
        }
        return VNoState;
    }

    public void setVNoState(String VNoState) {
        this.VNoState = VNoState;
    }

    public String getTypeClass() {
        return TypeClass;
    }

    public void setTypeClass(String typeClass) {
        TypeClass = typeClass;
    }

    /**
     * Returns null when there is no name and otherwise computes the index string once and reuses
     * it until setPublicNumName clears it.
     */
    private String getCompareString(){
        if(PublicNumName == null) return null;
        if(_compareString == null) _compareString = PinyinIndexUtil.getIndexLetter(PublicNumName);
        return _compareString;
    }
    /**
     * Orders beans by their cached index strings with String.compareTo. Beans without a name sort
     * after named ones: a null this against a named other gives 1, a named this against a null
     * other gives -1, and two nulls give 0.
     */
    @Override
    public int compareTo(PublicNumberBean another) {
        String thisCompService = this.getCompareString();
        String anotherCompService = another.getCompareString();
        if(thisCompService == null) return anotherCompService == null ? 0 : 1;
        if(anotherCompService == null) return -1;
        return thisCompService.compareTo(anotherCompService);
    }

    public boolean isServiceNum() {
        // TextUtils.equals handles null safely, so a null TypeClass gives false, and so does the
        // default "1"; only exactly "100" gives true.
        return TextUtils.equals("100", TypeClass);
    }

    /**
     * Two beans are equal only when all sixteen persisted fields match, with a null field matching
     * only null; the transient sort cache is not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PublicNumberBean bean = (PublicNumberBean) o;

        if (PublicNumID != null ? !PublicNumID.equals(bean.PublicNumID) : bean.PublicNumID != null)
            return false;
        if (PublicNumName != null ? !PublicNumName.equals(bean.PublicNumName) : bean.PublicNumName != null)
            return false;
        if (LoginAccount != null ? !LoginAccount.equals(bean.LoginAccount) : bean.LoginAccount != null)
            return false;
        if (PicUrl != null ? !PicUrl.equals(bean.PicUrl) : bean.PicUrl != null) return false;
        if (AccountMain != null ? !AccountMain.equals(bean.AccountMain) : bean.AccountMain != null)
            return false;
        if (Description != null ? !Description.equals(bean.Description) : bean.Description != null)
            return false;
        if (Mobile != null ? !Mobile.equals(bean.Mobile) : bean.Mobile != null) return false;
        if (Type != null ? !Type.equals(bean.Type) : bean.Type != null) return false;
        if (IsSubscribe != null ? !IsSubscribe.equals(bean.IsSubscribe) : bean.IsSubscribe != null)
            return false;
        if (IsAuthorization != null ? !IsAuthorization.equals(bean.IsAuthorization) : bean.IsAuthorization != null)
            return false;
        if (SendAccount != null ? !SendAccount.equals(bean.SendAccount) : bean.SendAccount != null)
            return false;
        if (Principal != null ? !Principal.equals(bean.Principal) : bean.Principal != null)
            return false;
        if (ReceivedMsg != null ? !ReceivedMsg.equals(bean.ReceivedMsg) : bean.ReceivedMsg != null)
            return false;
        if (SetTop != null ? !SetTop.equals(bean.SetTop) : bean.SetTop != null) return false;
        if (VNoState != null ? !VNoState.equals(bean.VNoState) : bean.VNoState != null)
            return false;
        return TypeClass != null ? TypeClass.equals(bean.TypeClass) : bean.TypeClass == null;

    }

    /**
     * Folds the same sixteen fields that equals compares, with null counted as 0 and each step
     * multiplying by 31, so equal beans always get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = PublicNumID != null ? PublicNumID.hashCode() : 0;
        result = 31 * result + (PublicNumName != null ? PublicNumName.hashCode() : 0);
        result = 31 * result + (LoginAccount != null ? LoginAccount.hashCode() : 0);
        result = 31 * result + (PicUrl != null ? PicUrl.hashCode() : 0);
        result = 31 * result + (AccountMain != null ? AccountMain.hashCode() : 0);
        result = 31 * result + (Description != null ? Description.hashCode() : 0);
        result = 31 * result + (Mobile != null ? Mobile.hashCode() : 0);
        result = 31 * result + (Type != null ? Type.hashCode() : 0);
        result = 31 * result + (IsSubscribe != null ? IsSubscribe.hashCode() : 0);
        result = 31 * result + (IsAuthorization != null ? IsAuthorization.hashCode() : 0);
        result = 31 * result + (SendAccount != null ? SendAccount.hashCode() : 0);
        result = 31 * result + (Principal != null ? Principal.hashCode() : 0);
        result = 31 * result + (ReceivedMsg != null ? ReceivedMsg.hashCode() : 0);
        result = 31 * result + (SetTop != null ? SetTop.hashCode() : 0);
        result = 31 * result + (VNoState != null ? VNoState.hashCode() : 0);
        result = 31 * result + (TypeClass != null ? TypeClass.hashCode() : 0);
        return result;
    }
}
