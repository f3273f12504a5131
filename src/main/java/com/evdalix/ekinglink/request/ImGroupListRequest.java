/*
 * Parses a chat-group list reply into ChatGroupSetting entries. Each GroupInfo appends a new
 * entry, and the GroupID and IsSecrecy texts that follow fill it through current.
 */
package com.evdalix.ekinglink.request;

import android.content.Context;

import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.evtavia.javabean.ChatGroupSetting;

import java.util.ArrayList;

public class ImGroupListRequest extends XmlListRequest<ChatGroupSetting> {

    public ImGroupListRequest(Context context, SoapRequest soapRequest) {
        super(soapRequest, context);
    }

    @Override
    protected ListElementHandler getHandler() {
        return new ListElementHandler() {
            @Override
            public void onStartElement(String name) {
                if (name.equals("GroupList")) {
                    // GroupList resets list and must come before any GroupInfo, which appends to
                    // it.
                    list = new ArrayList<>();
                } else if (name.equals("GroupInfo")) {
                    current = new ChatGroupSetting();
                    list.add(current);
                } else if (name.equalsIgnoreCase("GroupID")) {
                    current.setGroupId(nextTextOrEmpty(parser));

                } else if (name.equals("IsSecrecy")) {
                    try {
                        String json = nextTextOrEmpty(parser);
                        // Boolean.parseBoolean gives true only for "true" in any letter case.
                        // Texts such as "1", "yes" or an empty string give false.
                        current.setSecrecy(Boolean.parseBoolean(json));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onEndElement(String name) {

            }
        };
    }
}
