/*
 * Parses an XML reply into a flat list of EKMeetMember entries, one per MemberInfo element. The
 * base class calls onStartElement for each opening tag. The handler appends members to the shared
 * list and fills the newest one from the tags that follow, converting type, creator and mute codes
 * into the member's fields.
 */
package com.evdalix.ekinglink.meeting.parser;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.evtavia.javabean.EKMeetMember;
import com.yuntongxun.ecsdk.meeting.ECMeetingMember;

import java.util.ArrayList;

/**
 * 会议成员解析
 */
public class MeetingMemberParser extends XmlListRequest<EKMeetMember>
{

    public MeetingMemberParser(Context context, SoapRequest request)
    {
        super(request, context);
    }

    @Override
    protected ListElementHandler getHandler()
    {
        return new ListElementHandler()
        {

            @Override
            public void onStartElement(String name)
            {
                // MemberList creates the list or empties it. If a reply holds several MemberList
                // blocks, only the members of the last one remain.
                if (name.equals("MemberList"))
                {
                    if (list == null)
                    {
                        list = new ArrayList<EKMeetMember>();
                    } else {
                        list.clear();
                    }
                } else if (name.equals("MemberInfo"))
                {
                    // This relies on a MemberList tag coming first, because that is the only place
                    // the list is created.
                    current = new EKMeetMember();
                    list.add(current);
                } else if (name.equals("MemberAccount"))
                {
                    current.setAccount(nextTextOrEmpty(parser));
                } else if (name.equals("MemberPhone"))
                {
                    current.setUserPhone(nextTextOrEmpty(parser));
                } else if (name.equals("MemberType"))
                {
                    // MemberType "2" maps to contact type 1, and everything else maps to 0.
                    if("2".equals(nextTextOrEmpty(parser))){
                        current.setContactType(1);
                    }else{
                        current.setContactType(0);
                    }
                } else if (name.equals("MemberName"))
                {
                    current.setDisplayName(nextTextOrEmpty(parser));
                } else if (name.equals("FactPhone"))
                {
                    current.setFactPhone(nextTextOrEmpty(parser));
                }else if (name.equals("IsCreator"))
                {
                    String value=nextTextOrEmpty(parser);
                    // Only "1" marks the sponsor. Any other value, including empty, makes the
                    // member a participant.
                    current.setUserType("1".equals(value)? ECMeetingMember.Type.SPONSOR : ECMeetingMember.Type.PARTICIPANT);
                }else if (name.equals("MuteState"))
                {
                    String syl=nextTextOrEmpty(parser);
                    // "1" means muted, so speaking is turned off. Any other value leaves speaking
                    // allowed.
                    current.setSpeakOpt(!TextUtils.equals("1",syl));
                }

            }

            @Override
            public void onEndElement(String name)
            {
            }
        };


    }

}
