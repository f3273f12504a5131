package com.evdalix.ekinglink.request;

import android.content.Context;

import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.evtavia.javabean.ChatContact;

import java.util.ArrayList;

/**
 * One page of the user's friends (GetUserRelationList). Reply: UserList{User{UserID, UserAccount,
 * UserName, Sex, OrgName, OrgFullName, PositionID, FaceUrl, PositionName, Email, Phone, Mobile,
 * IsMainJob, Level, Timestamp}*}.
 */
public class UserRelationRequest extends XmlListRequest<ChatContact> {

    public UserRelationRequest(SoapRequest request, Context context, boolean showErrorToast) {
        super(request, context);
        this.showErrorToast = showErrorToast;
    }

    @Override
    protected ListElementHandler getHandler() {
        return new ListElementHandler() {
            @Override
            public void onStartElement(String nodeName) {
                if ("UserList".equals(nodeName)) {
                    list = new ArrayList<>();
                } else if ("HnaColleague".equals(nodeName) || "User".equals(nodeName)) {
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    current = new ChatContact();
                    list.add(current);
                } else if (current == null) {
                    return;
                } else if ("UserID".equals(nodeName)) {
                    current.setUserID(nextTextOrEmpty(parser));
                } else if ("UserAccount".equals(nodeName)) {
                    current.setUserAccount(nextTextOrEmpty(parser));
                } else if ("UserName".equals(nodeName)) {
                    current.setUserName(nextTextOrEmpty(parser));
                } else if ("Sex".equals(nodeName)) {
                    current.setSex(nextTextOrEmpty(parser));
                } else if ("OrgName".equals(nodeName)) {
                    current.setCompany(nextTextOrEmpty(parser));
                } else if ("OrgFullName".equals(nodeName)) {
                    current.setCompanyFullName(nextTextOrEmpty(parser));
                } else if ("PositionID".equals(nodeName)) {
                    current.setPositionID(nextTextOrEmpty(parser));
                } else if ("FaceUrl".equals(nodeName)) {
                    current.setFaceUrl(nextTextOrEmpty(parser));
                } else if ("PositionName".equals(nodeName)) {
                    current.setPositionName(nextTextOrEmpty(parser));
                } else if ("Email".equals(nodeName)) {
                    current.setEmail(nextTextOrEmpty(parser));
                } else if ("Phone".equals(nodeName)) {
                    current.setPhone(nextTextOrEmpty(parser));
                } else if ("Mobile".equals(nodeName)) {
                    current.setMobile(nextTextOrEmpty(parser));
                } else if ("IsMainJob".equals(nodeName)) {
                    current.setIsMainJob(nextTextOrEmpty(parser));
                } else if ("Level".equals(nodeName)) {
                    current.setLevel(nextTextOrEmpty(parser));
                } else if ("Timestamp".equals(nodeName)) {
                    current.setTimestamp(nextTextOrEmpty(parser));
                }
            }

            @Override
            public void onEndElement(String tag) {
            }
        };
    }
}
