/*
 * Row of the xUtils table lastcontacts recording a recent contact: account, display name, whether
 * it is an app user or a phone contact, and a contact time. Constructors fill it from a chat
 * contact, a message or plain strings, each choosing the type. For phone contacts
 * getOrCreatePhoneUser looks up and caches the matching ContactItem, which lives only in memory.
 */
package com.evtavia.javabean;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.ekinglink.base.BaseSerializable;
import com.evdalix.ekinglink.javabean.ContactItem;
import com.evdalix.ekinglink.util.ContactManager;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 最新联系人列表
 *
 */
@Table(name = "lastcontacts")
public class LastContact extends BaseSerializable {

    public static final int CONTACT_TYPE_USER = 0;
    public static final int CONTACT_TYPE_PHONE = 1;

    /**
     * Generated by the database, so no constructor sets it.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;

    @Column(name = "UserAccount")
    private String UserAccount;

    @Column(name = "UserName")
    private String UserName;

    @Column(name = "contactType", property = "DEFAULT 0")
    private int contactType = CONTACT_TYPE_USER;

    @Column(name = "contacttime", property = "DEFAULT 0")
    private long contacttime = 0;

    private ContactItem phoneUser;

    public LastContact() {
    }

    public LastContact(ChatContact chatContact) {
        this.setUserAccount(chatContact.getUserAccount());
        this.setUserName(chatContact.getUserName());
        this.setContactType(CONTACT_TYPE_USER);
    }

    /**
     * Uses the partner id as the account and leaves the name null.
     */
    public LastContact(ImMessage message) {
        this.setUserAccount(message.getPartnerId());
        this.setContactType(CONTACT_TYPE_USER);
    }
    /**
     * This two-argument form always marks a phone contact; the three-argument form lets the caller
     * pick the type.
     */
    public LastContact(String account,String userName) {
        this.UserAccount = account;
        this.UserName = userName;
        this.setContactType(CONTACT_TYPE_PHONE);
    }

    public LastContact(String account, String userName, int contactType) {
        this.UserAccount = account;
        this.UserName = userName;
        this.contactType = contactType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserAccount() {
        return UserAccount;
    }

    public void setUserAccount(String userAccount) {
        UserAccount = userAccount;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public int getContactType() {
        return contactType;
    }

    public void setContactType(int contactType) {
        this.contactType = contactType;
    }

    public long getContacttime() {
        return contacttime;
    }

    public void setContacttime(long contacttime) {
        this.contacttime = contacttime;
    }

    public ContactItem getPhoneUser() {
        return phoneUser;
    }

    public void setPhoneUser(ContactItem phoneUser) {
        this.phoneUser = phoneUser;
    }

    public ContactItem getOrCreatePhoneUser(Context context) {
        // Searches only for a phone contact with no cached item and a non-null context; a failed
        // search leaves null, so the next call searches again.
        if (phoneUser == null && getContactType()== CONTACT_TYPE_PHONE && context != null) {
            phoneUser = ContactManager.getInstance().findContact(context, getUserAccount(), getUserName());
            // A found contact with an empty name shows the account instead, e.g. name "" with
            // account 12345 becomes name 12345.
            if(phoneUser!=null && TextUtils.isEmpty(phoneUser.getUserName())){
                phoneUser.setUserName(getUserAccount());
            }
        }
        return phoneUser;
    }
}
