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
            public void onStartElement(String name) {
                if ("UserInfo".equals(name)) {
                    current = new EvdalixUserDetail();
                } else if (current == null) {
                    return;
                } else if ("UserID".equals(name)) {
                    current.setUserID(nextTextOrEmpty(parser));
                } else if ("UserAccount".equals(name)) {
                    current.setUserAccount(nextTextOrEmpty(parser));
                } else if ("UserName".equals(name)) {
                    current.setUserName(nextTextOrEmpty(parser));
                } else if ("Sex".equals(name)) {
                    current.setSex(nextTextOrEmpty(parser));
                } else if ("OrgName".equals(name)) {
                    current.setCompany(nextTextOrEmpty(parser));
                } else if ("OrgFullName".equals(name)) {
                    current.setCompanyFullName(nextTextOrEmpty(parser));
                } else if ("CompanyID".equals(name)) {
                    current.setCompanyID(nextTextOrEmpty(parser));
                } else if ("PositionID".equals(name)) {
                    current.setPositionID(nextTextOrEmpty(parser));
                } else if ("PositionName".equals(name)) {
                    current.setPositionName(nextTextOrEmpty(parser));
                } else if ("FaceUrl".equals(name)) {
                    current.setFaceUrl(nextTextOrEmpty(parser));
                } else if ("Email".equals(name)) {
                    current.setEmail(nextTextOrEmpty(parser));
                } else if ("Phone".equals(name)) {
                    current.setPhone(nextTextOrEmpty(parser));
                } else if ("Mobile".equals(name)) {
                    current.setMobile(nextTextOrEmpty(parser));
                } else if ("IsMainJob".equals(name)) {
                    current.setIsMainJob(nextTextOrEmpty(parser));
                } else if ("Level".equals(name)) {
                    current.setLevel(nextTextOrEmpty(parser));
                } else if ("Timestamp".equals(name)) {
                    current.setTimestamp(nextTextOrEmpty(parser));
                } else if ("UserRelation".equals(name)) {
                    current.setUserRelation(nextTextOrEmpty(parser));
                } else if ("NickName".equals(name)) {
                    current.setNickName(nextTextOrEmpty(parser));
                } else if ("OfficeAddress".equals(name)) {
                    current.setOfficeAddress(nextTextOrEmpty(parser));
                } else if ("Birthday".equals(name)) {
                    current.setBirthday(nextTextOrEmpty(parser));
                } else if ("PersonalHomepage".equals(name)) {
                    current.setPersonalHomepage(nextTextOrEmpty(parser));
                } else if ("Encrypted_Account".equals(name)) {
                    current.setEncrypted_Account(nextTextOrEmpty(parser));
                } else if ("IsInstalledDouDou".equals(name)) {
                    current.setIsInstalledDouDou(nextTextOrEmpty(parser));
                }
            }

            @Override
            public void onEndElement(String tag) {
            }
        };
    }
}
