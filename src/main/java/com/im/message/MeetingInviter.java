/*
 * Sends one meeting's member invitations to the server as the InviteMtMembers NetRequest and
 * reports the outcome to an InviteCallback. Callers chain the setters, then call inviteMembers.
 * The members are serialized into an XML MemberList, passed through wrapCdata and sent with the
 * meeting id and the current account. MeetingResultParser reads the reply, and its result code
 * chooses between success and one of two failure messages.
 */
package com.im.message;

import android.text.TextUtils;

import com.evdalix.android.phone.framework.net.NetRequest;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.meeting.data.NamedItem;
import com.evdalix.ekinglink.meeting.parser.MeetingResultParser;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.net.callback.MessageListener;
import com.evdalix.net.util.DeviceUtils;
import com.im.cache.ImConfig;
import com.evtavia.javabean.EKMeetMember;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMeetingManager;

import java.util.List;

public class MeetingInviter {
    private String meetingId;
    private ECMeetingManager.ECMeetingType meetingType;
    private List<EKMeetMember> members;
    private InviteCallback callback;

    public MeetingInviter setCallback(InviteCallback callback){
        this.callback = callback;
        return this;
    }
    public MeetingInviter setMeetingId(String id){
        this.meetingId = id;
        return this;
    }
    public MeetingInviter setMeetingType(ECMeetingManager.ECMeetingType type){
        this.meetingType = type;
        return this;
    }
    public MeetingInviter setMembers(List<EKMeetMember> members){
        this.members = members;
        return this;
    }

    /**
     * With no members it reports success at once with the meeting id and sends no request. When no
     * callback is set, every outcome is dropped.
     */
    public void inviteMembers(){
        if(members == null || members.size() <= 0){
            if(callback != null){
                callback.onSuccess(meetingId);
            }
            return;
        }
        StringBuilder xmlContent;
        // For example, two members give <MemberList>, then each member's toXml output in list
        // order, then </MemberList>.
        xmlContent = new StringBuilder("<MemberList>");
        for ( EKMeetMember member:members) {
            xmlContent.append(member.toXml());
        }
        xmlContent.append("</MemberList>");
        // Parameter names and values are matched by their position in the two arrays.
        String[] params = new String[]{"MtId","MemberXml","OpAccount"};
        String[] values = new String[]{ meetingId, DeviceUtils.wrapCdata(xmlContent.toString()), UserSession.getCurrentUserAccount()};
        NetRequest.create("InviteMtMembers")
                .addParams(params, values)
                .execute(MainApplication.getInstance(), false, new MessageListener() {
                    @Override
                    public void onMessage(String net_result) {
                        // An empty reply counts as a failure and gets the generic message.
                        if(!TextUtils.isEmpty(net_result)) {
                            MeetingResultParser resultParser = new MeetingResultParser(MainApplication.getInstance(), new SoapRequest());
                            resultParser.parse(net_result);
                            // Code "0" means success, and a null item or any code other than "0"
                            // or "2" gives the generic failure.
                            NamedItem item = resultParser.current;
                            if (item != null && item.getId().equals("0")) {  //正常无报错
                                if (callback != null) {
                                    callback.onSuccess(meetingId);
                                }
                            } else if (item != null && item.getId().equals("2")) {
                                // Code "2" gets its own message, formatted with the item's title.
                                if (callback != null) {
                                    callback.onFailure(null, ImConfig.getAppContext().getString(R.string.mt_invite_fail_samenphone, item.getTitle()));
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailure(null, MainApplication.getInstance().getString(R.string.mt_invite_fail));
                                }
                            }
                        }else{
                            if (callback != null) {
                                callback.onFailure(null, MainApplication.getInstance().getString(R.string.mt_invite_fail));
                            }
                        }
                    }

                    @Override
                    public void onEvent(String error_code, String title, String message) {
                        if (callback != null) {
                            callback.onFailure(null, MainApplication.getInstance().getString(R.string.mt_invite_fail));
                        }
                    }
                });
    }


    /**
     * Every failure reported by this class passes a null ECError, so only the message carries
     * information.
     */
    public interface InviteCallback{
        void onSuccess(String mtId);
        void onFailure(ECError error, String message);
    }
}
