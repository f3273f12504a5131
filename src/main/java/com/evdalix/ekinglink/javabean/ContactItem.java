/*
 * Models one phone contact for sorted lists. It is built either from a bare id or from a tamir7
 * contacts-library Contact, whose numbers are copied without duplicates. Identity is the numeric
 * user id alone, and getSortName supplies the display name for sorting.
 */
package com.evdalix.ekinglink.javabean;

import java.util.ArrayList;
import java.util.List;

public class ContactItem extends BaseContact {
    private long userId;
    private String userName;
    /**
     * Starts empty, so getFirstUserNumber returns an empty string rather than failing for a
     * contact with no numbers.
     */
    private List<String> userNumberList = new ArrayList<>();
    private String photoUri;
    private boolean isHasRecord = false;

    public ContactItem(long userId) {
        this.userId = userId;
    }

    /**
     * Contacts built here are flagged as having a record, while the id-only constructor leaves the
     * flag false.
     */
    public ContactItem(com.github.tamir7.contacts.Contact personContact) {
        this.setUserId(personContact.getId());
        this.setUserName(personContact.getDisplayName());
        List<com.github.tamir7.contacts.PhoneNumber> phones = personContact.getPhoneNumbers();
        if (phones != null) {
            for (com.github.tamir7.contacts.PhoneNumber phoneUtils : phones) {
                this.addUserNumber(phoneUtils.getNumber());
            }
        }
        this.setPhotoUri(personContact.getPhotoUri());
        this.setIsHasRecord(true);

    }

    public long getUserId() {
        return userId;
    }

    /**
     * Takes a boxed Long that is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String getSortName() {
        return userName;
    }

    public String getFirstUserNumber() {
        if (userNumberList.size() > 0) {
            return userNumberList.get(0);
        } else {
            return "";
        }
    }

    /**
     * Duplicates are skipped only on an exact string match, so "123" and "1 23" are both kept. The
     * check is linear in the list size.
     */
    public void addUserNumber(String number) {
        if (!userNumberList.contains(number)) {
            userNumberList.add(number);
        }
    }

    public List<String> getUserNumberList() {
        return userNumberList;
    }

    /**
     * Replaces the list itself, and its entries are not de-duplicated; only later addUserNumber
     * calls check for duplicates.
     */
    public void setUserNumberList(List<String> userNumberList) {
        this.userNumberList = userNumberList;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public boolean isHasRecord() {
        return isHasRecord;
    }

    public void setIsHasRecord(boolean isHasRecord) {
        this.isHasRecord = isHasRecord;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContactItem that = (ContactItem) o;

        return userId == that.userId;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves, which keeps it
        // consistent with equals on userId.
        return (int) (userId ^ (userId >>> 32));
    }
}
