package com.evdalix.ekinglink.request;

import android.content.Context;

import com.evdalix.ekinglink.api.UserRequestFactory;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.evdalix.ekinglink.javabean.EvdalixUserDetail;

/**
 * Detail of one colleague and his relation to the current user (GetPersonalRelationshipInfo,
 * Account = current user, OtherAccount = account). Reply: UserInfo{UserID, UserAccount, UserName,
 * Sex, OrgName, OrgFullName, CompanyID, PositionID, PositionName, FaceUrl, Email, Phone, Mobile,
 * IsMainJob, Level, Timestamp, UserRelation, NickName, OfficeAddress, Birthday, PersonalHomepage,
 * Encrypted_Account, IsInstalledDouDou}. current stays null when no UserInfo comes back.
 */
public class UserDetailRequest extends XmlListRequest<EvdalixUserDetail> {

    public UserDetailRequest(Context context, String account) {
        super(UserRequestFactory.getPersonalRelationship(context, account), context);
    }

    @Override
    protected ListElementHandler getHandler() {
        return new ListElementHandler() {
            @Override
            public void onStartElement(String n) {
                if ("UserInfo".equals(n)) {
                    current = new EvdalixUserDetail();
                } else if (current == null) {
                    return;
                } else if ("UserID".equals(n)) {
                    current.setUserID(nextTextOrEmpty(parser));
                } else if ("UserAccount".equals(n)) {
                    current.setUserAccount(nextTextOrEmpty(parser));
                } else if ("UserName".equals(n)) {
                    current.setUserName(nextTextOrEmpty(parser));
                } else if ("Sex".equals(n)) {
                    current.setSex(nextTextOrEmpty(parser));
                } else if ("OrgName".equals(n)) {
                    current.setCompany(nextTextOrEmpty(parser));
                } else if ("OrgFullName".equals(n)) {
                    current.setCompanyFullName(nextTextOrEmpty(parser));
                } else if ("CompanyID".equals(n)) {
                    current.setCompanyID(nextTextOrEmpty(parser));
                } else if ("PositionID".equals(n)) {
                    current.setPositionID(nextTextOrEmpty(parser));
                } else if ("PositionName".equals(n)) {
                    current.setPositionName(nextTextOrEmpty(parser));
                } else if ("FaceUrl".equals(n)) {
                    current.setFaceUrl(nextTextOrEmpty(parser));
                } else if ("Email".equals(n)) {
                    current.setEmail(nextTextOrEmpty(parser));
                } else if ("Phone".equals(n)) {
                    current.setPhone(nextTextOrEmpty(parser));
                } else if ("Mobile".equals(n)) {
                    current.setMobile(nextTextOrEmpty(parser));
                } else if ("IsMainJob".equals(n)) {
                    current.setIsMainJob(nextTextOrEmpty(parser));
                } else if ("Level".equals(n)) {
                    current.setLevel(nextTextOrEmpty(parser));
                } else if ("Timestamp".equals(n)) {
                    current.setTimestamp(nextTextOrEmpty(parser));
                } else if ("UserRelation".equals(n)) {
                    current.setUserRelation(nextTextOrEmpty(parser));
                } else if ("NickName".equals(n)) {
                    current.setNickName(nextTextOrEmpty(parser));
                } else if ("OfficeAddress".equals(n)) {
                    current.setOfficeAddress(nextTextOrEmpty(parser));
                } else if ("Birthday".equals(n)) {
                    current.setBirthday(nextTextOrEmpty(parser));
                } else if ("PersonalHomepage".equals(n)) {
                    current.setPersonalHomepage(nextTextOrEmpty(parser));
                } else if ("Encrypted_Account".equals(n)) {
                    current.setEncrypted_Account(nextTextOrEmpty(parser));
                } else if ("IsInstalledDouDou".equals(n)) {
                    current.setIsInstalledDouDou(nextTextOrEmpty(parser));
                }
            }

            @Override
            public void onEndElement(String tag) {
            }
        };
    }
}
