package com.evdalix.ekinglink.request;

import android.content.Context;

import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.UserRequestFactory;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.evdalix.ekinglink.javabean.EvdalixOrgUser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

/**
 * Colleague list of GetUserListByOrganID / GetUserListByInfo. Reply: UserList{User|HnaColleague{
 * UserID, UserAccount, UserName, OrgName, OrgFullName, PositionID, FaceUrl, PositionName, Email,
 * Phone, Mobile, IsMainJob, Level}*}, the same user elements as GetOrganAndUserRequest.
 */
public class OrgUserRequest extends XmlListRequest<EvdalixOrgUser> {

    public OrgUserRequest(SoapRequest request, Context context) {
        super(request, context);
    }

    /**
     * Users of one organisation, filtered by keyword, one page.
     */
    public OrgUserRequest(Context context, String organId, String keyWord, String pageIndex, String pageCount) {
        this(UserRequestFactory.getUserListByOrg(context, keyWord, organId, pageIndex, pageCount), context);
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
                    current = new EvdalixOrgUser();
                    list.add(current);
                } else if (current == null) {
                    return;
                } else {
                    readUserElement(current, nodeName, parser);
                }
            }

            @Override
            public void onEndElement(String tag) {
            }
        };
    }

    /**
     * Reads the user element named nodeName that every user list shares (UserID, UserAccount, UserName, OrgName,
     * OrgFullName, PositionID, FaceUrl, PositionName, Email, Phone, Mobile, IsMainJob, Level) into user.
     */
    static void readUserElement(EvdalixOrgUser user, String nodeName, XmlPullParser parser) {
        if ("UserID".equals(nodeName)) {
            user.setUserID(nextTextOrEmpty(parser));
        } else if ("UserAccount".equals(nodeName)) {
            user.setUserAccount(nextTextOrEmpty(parser));
        } else if ("UserName".equals(nodeName)) {
            user.setUserName(nextTextOrEmpty(parser));
        } else if ("OrgName".equals(nodeName)) {
            user.setCompany(nextTextOrEmpty(parser));
        } else if ("OrgFullName".equals(nodeName)) {
            user.setCompanyFullName(nextTextOrEmpty(parser));
        } else if ("PositionID".equals(nodeName)) {
            user.setPositionID(nextTextOrEmpty(parser));
        } else if ("FaceUrl".equals(nodeName)) {
            user.setFaceUrl(nextTextOrEmpty(parser));
        } else if ("PositionName".equals(nodeName)) {
            user.setPositionName(nextTextOrEmpty(parser));
        } else if ("Email".equals(nodeName)) {
            user.setEmail(nextTextOrEmpty(parser));
        } else if ("Phone".equals(nodeName)) {
            user.setPhone(nextTextOrEmpty(parser));
        } else if ("Mobile".equals(nodeName)) {
            user.setMobile(nextTextOrEmpty(parser));
        } else if ("IsMainJob".equals(nodeName)) {
            user.setIsMainJob(nextTextOrEmpty(parser));
        } else if ("Level".equals(nodeName)) {
            user.setLevel(nextTextOrEmpty(parser));
        }
    }
}
