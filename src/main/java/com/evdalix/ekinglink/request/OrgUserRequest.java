package com.evdalix.ekinglink.request;

import android.content.Context;

import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.UserRequestFactory;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.evdalix.ekinglink.javabean.EvdalixOrgUser;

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
                } else if ("UserID".equals(nodeName)) {
                    current.setUserID(nextTextOrEmpty(parser));
                } else if ("UserAccount".equals(nodeName)) {
                    current.setUserAccount(nextTextOrEmpty(parser));
                } else if ("UserName".equals(nodeName)) {
                    current.setUserName(nextTextOrEmpty(parser));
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
                }
            }

            @Override
            public void onEndElement(String tag) {
            }
        };
    }
}
