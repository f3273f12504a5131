package com.evdalix.ekinglink.request;

import android.content.Context;

import com.evdalix.ekinglink.api.UserRequestFactory;
import com.evdalix.ekinglink.api.XmlListRequest;

/**
 * Account of the colleague with an e-mail address (GetUserAccountByEmail). Reply element
 * UserAccount; current is its text (null when absent).
 */
public class UserAccountRequest extends XmlListRequest<String> {

    public UserAccountRequest(Context context, String email) {
        super(UserRequestFactory.getUserAccountByEmail(context, email), context);
    }

    @Override
    protected ListElementHandler getHandler() {
        return new ListElementHandler() {
            @Override
            public void onStartElement(String name) {
                if ("UserAccount".equals(name)) {
                    current = nextTextOrEmpty(parser);
                }
            }

            @Override
            public void onEndElement(String name) {
            }
        };
    }
}
