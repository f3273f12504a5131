/*
 * Builds EKMeeting objects, each with its member list, from an XML meeting-info reply. The base
 * class feeds each opening tag to onStartElement. Each Meeting tag starts a new entry in the
 * shared list, and later tags fill whichever meeting and member were opened most recently. Codes
 * in the reply are converted to SDK enums, booleans, numeric contact types and epoch milliseconds.
 */
package com.evdalix.ekinglink.meeting.parser;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.api.XmlListRequest;
import com.evdalix.ekinglink.meeting.data.MeetingStatus;
import com.evtavia.javabean.EKMeetMember;
import com.evtavia.javabean.EKMeeting;
import com.yuntongxun.ecsdk.ECMeetingManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 会议信息解析
 */
public class MeetingInfoParser extends XmlListRequest<EKMeeting>
{

/**
 * Parses StartTime and EndTime in the device's default time zone, for example "2020-01-02
 * 09:30:00".
 */
private SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Holds the member most recently opened by a MemberInfo tag. The Member* tags write into it,
     * so they must follow a MemberInfo tag.
     */
    private EKMeetMember currentMember=null;

    public MeetingInfoParser(Context context, SoapRequest request)
    {
        super(request, context);
        // Gives the handler a target before the first Meeting tag. Anything written to it is not
        // in the list until a Meeting tag replaces it.
        current=new EKMeeting();
    }

    @Override
    protected ListElementHandler getHandler()
    {
        return new ListElementHandler()
        {

            @Override
            public void onStartElement(String name)
            {
                // Each Meeting tag creates the list on first use and appends a new EKMeeting. That
                // meeting becomes the target for the fields parsed after it.
                if (name.equals("Meeting"))
                {
                    if (list == null)
                    {
                        list = new ArrayList<EKMeeting>();
                    }
                    current = new EKMeeting();
                    list.add(current);
                } else if (name.equals("MtId"))
                {
                    current.setMeetingId(nextTextOrEmpty(parser));
                } else if (name.equalsIgnoreCase("ConfId"))
                {
                    // Only ConfId is matched without regard to case. Every other tag name must
                    // match exactly.
                    current.setConfId(nextTextOrEmpty(parser));
                } else if (name.equals("MtType"))
                {
                    // A type of "2" means a video meeting. Any other text, including an empty
                    // element, means voice.
                    if("2".equals(nextTextOrEmpty(parser))){
                        current.setMeetingType(ECMeetingManager.ECMeetingType.MEETING_MULTI_VIDEO);
                    }else{
                        current.setMeetingType(ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE);
                    }
                } else if (name.equals("MtTitle"))
                {
                    current.setTitle(nextTextOrEmpty(parser));
                } else if (name.equals("MtDetail"))
                {
                    current.setDescription(nextTextOrEmpty(parser));
                } else if (name.equals("MtCreator"))
                {
                    current.setCreator(nextTextOrEmpty(parser));
                } else if (name.equals("IsImmediate"))
                {
                    //是否立即开始
                    current.setInstantFlag(nextTextOrEmpty(parser));
                } else if (name.equals("MtGroupID"))
                {
                    //讨论组参会人员的讨论组ID
                    current.setGroupId(nextTextOrEmpty(parser));
                } else if (name.equals("MtState"))
                {
                    //会议状态
                    current.setKind(MeetingStatus.fromString(nextTextOrEmpty(parser)));
                } else if (name.equals("TTSState"))
                {
                    //"0" 以外的值都视为开启
                    String value=nextTextOrEmpty(parser);
                    // An empty TTSState also turns auto-connect on.
                    current.setAutoConnect(!TextUtils.equals("0",value));
                } else if (name.equals("StartTime"))
                {
                    try {
                        String ct= nextTextOrEmpty(parser);
                        // If the text is empty or unparsable, parse throws and the catch sets the
                        // current time instead. EndTime below does the same.
                        current.setStartTime(dateFormat.parse(ct).getTime());
                    }catch (Exception e){
                        current.setStartTime(System.currentTimeMillis());

                    }
                }else if (name.equals("EndTime"))
                {
                    try {
                        String ct= nextTextOrEmpty(parser);
                        current.setEndTime(dateFormat.parse(ct).getTime());
                    }catch (Exception e){
                        current.setEndTime(System.currentTimeMillis());
                    }
                }else if (name.equals("MemberList"))
                {
                    // Clears the meeting's existing members, so a second MemberList in the same
                    // meeting replaces the first rather than adding to it.
                    current.getMembers().clear();
                }else if (name.equals("MemberInfo"))
                {
                    // Appends the new member to the current meeting, not to the top-level list.
                    currentMember=new EKMeetMember();
                    current.getMembers().add(currentMember);
                }else if (name.equals("MemberAccount"))
                {
                    currentMember.setAccount(nextTextOrEmpty(parser));
                }else if (name.equals("MemberPhone"))
                {
                    currentMember.setUserPhone(nextTextOrEmpty(parser));
                }else if (name.equals("MemberType"))
                {
                    // MemberType "2" becomes contact type 1, and any other value becomes 0.
                    if("2".equals(nextTextOrEmpty(parser))){
                        currentMember.setContactType(1);
                    }else{
                        currentMember.setContactType(0);
                    }
                }else if (name.equals("MemberName"))
                {
                    currentMember.setDisplayName(nextTextOrEmpty(parser));
                }else if (name.equals("FactPhone"))
                {
                    currentMember.setFactPhone(nextTextOrEmpty(parser));
                }else if (name.equals("MuteState"))
                {
                    String sly=nextTextOrEmpty(parser);
                    // MuteState "1" means muted, so speaking is turned off. Any other value,
                    // including empty, allows speaking.
                    currentMember.setSpeakOpt(!TextUtils.equals("1",sly));
                }
            }

            @Override
            public void onEndElement(String name)
            {

            }
        };
    }

}
