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
                } else if ("Sex".equals(nodeName)) {
                    current.setSex(nextTextOrEmpty(parser));
                } else if ("Timestamp".equals(nodeName)) {
                    current.setTimestamp(nextTextOrEmpty(parser));
                } else {
                    OrgUserRequest.readUserElement(current, nodeName, parser);
                }
            }

            @Override
            public void onEndElement(String tag) {
            }
        };
    }
}
